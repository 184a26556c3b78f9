/*
 * Replacement for the ElbeLor ad SDK's VAST creative, as VideoAd reads it: a <Creative>'s id and
 * sequence (0 when missing or not a number).
 */
package com.elbelor.sdk.ad.vast;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class Creative {
    public String id;
    public int sequence;

    public Creative(Node node, XPath xPath) throws XPathExpressionException {
        id = xPath.evaluate("@id", node);
        try {
            sequence = Integer.parseInt(xPath.evaluate("@sequence", node).trim());
        } catch (NumberFormatException e) {
            sequence = 0;
        }
    }
}

/*
 * Replacement for the ElbeLor ad SDK's VAST tracking entry: an event and the URI to call when it
 * happens. Read from a <Tracking event="..." id="...">URI</Tracking>; an event it does not know is
 * Unknown, and an entry without a URI can't be read.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class Tracking {
    public enum Event {
        Impression, ViewableImpression, Start, FirstQuartile, Midpoint, ThirdQuartile, Complete, Skip, Unknown
    }

    public Event event;
    public String id;
    public String uri;

    public Tracking(Event event, String id, String uri) {
        this.event = event;
        this.id = id;
        this.uri = uri;
    }

    public Tracking(Node node, XPath xPath) throws XPathExpressionException, Impression.ImpressionParseException {
        this(Event.Unknown, xPath.evaluate("@id", node), node.getTextContent().trim());
        String name = xPath.evaluate("@event", node);
        for (Event known : Event.values()) {
            if (known.name().equalsIgnoreCase(name)) event = known;
        }
        if (uri.length() == 0) throw new Impression.ImpressionParseException("Tracking without a URI: " + name);
    }
}

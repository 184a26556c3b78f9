/*
 * Parses one VAST 3.0 InLine ad with the JDK DOM parser and XPath and checks what VideoAd reads
 * from the Ad node. read builds the document around a fragment the caller places inside
 * CustomTracking, so each test varies only the extension tracking. The first test traces the plain
 * fields, the impression, the grouping of creatives and the extension attributes. The second shows
 * that an empty tracking URI makes construction throw.
 */
package com.elbelor.sdk.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.elbelor.sdk.ad.Impression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    /**
     * The same XPath object finds the Ad node and is then passed to VideoAd, which reads its
     * fields through it.
     */
    private final XPath xPath = XPathFactory.newInstance().newXPath();

    private VideoAd read(String extension) throws Exception {
        // The creatives are out of order: c2 and c3 share sequence 2 and c1 has sequence 1. The
        // asserts below show that creativeList groups them by sequence and puts the sequence-1
        // group first.
        String vast = "<VAST version='3.0'><Ad id='a1' sequence='2'><InLine><AdSystem version='4'>Elbe</AdSystem>"
                + "<AdTitle>Spring</AdTitle><Impression id='i1'> http://t/imp </Impression><Error>http://t/err</Error>"
                + "<Creatives><Creative id='c2' sequence='2'/><Creative id='c1' sequence='1'/><Creative id='c3' sequence='2'/></Creatives>"
                + "<Extensions><Extension type='elbelor'><CustomTracking>" + extension + "</CustomTracking>"
                + "<Brand color='red'>Acme</Brand></Extension></Extensions></InLine></Ad></VAST>";
        Node ad = (Node) xPath.evaluate("/VAST/Ad", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(vast.getBytes("UTF-8"))), XPathConstants.NODE);
        return new VideoAd(ad, xPath);
    }

    @Test
    public void readsAnInLineAd() throws Exception {
        // The 'dance' event is not kept. Only start ends up in customTrackings, which therefore
        // has size 1.
        VideoAd ad = read("<Tracking event='start'>http://t/start</Tracking><Tracking event='dance'>http://t/x</Tracking>");

        assertEquals("a1", ad.id);
        assertFalse(ad.isWrapper);
        assertEquals(2, ad.sequence);
        assertEquals("Spring", ad.adTitle);
        assertEquals("4", ad.adSystemVersion);
        assertEquals(Tracking.Event.Impression, ad.impressionTracking.event);
        // The impression text has spaces around it in the XML, so this equality shows the URI is
        // trimmed.
        assertEquals("http://t/imp", ad.impressionTracking.uri);
        assertEquals("i1", ad.impressionTracking.id);
        assertEquals(2, ad.creativeList.size());
        assertEquals("c1", ad.creativeList.get(0).iterator().next().id);
        assertEquals(2, ad.creativeList.get(1).size());
        assertEquals(1, ad.customTrackings.size());
        assertEquals("http://t/start", ad.customTrackings.get(Tracking.Event.Start).uri);
        assertEquals("Acme", ad.extensionAttributes.get("Brand"));
        // An element's text is keyed by the element name, and an attribute's value by
        // element/attribute.
        assertEquals("red", ad.extensionAttributes.get("Brand/color"));
    }

    @Test
    public void trackingWithoutAUriIsAParseError() throws Exception {
        try {
            // A tracking body made only of whitespace counts as having no URI, so the VideoAd
            // constructor throws ImpressionParseException and fail is never reached.
            read("<Tracking event='start'> </Tracking>");
            fail();
        } catch (Impression.ImpressionParseException expected) {
        }
    }
}

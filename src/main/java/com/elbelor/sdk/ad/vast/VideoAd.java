/*
 * Builds one ad from a VAST Ad element by running XPath queries relative to that element. The
 * first InLine or Wrapper child sets isWrapper and is the context for every later query. Common
 * fields, impressions, creatives, pricing and the elbelor extension are therefore read the same
 * way for both kinds; only the survey link (InLine) or the ad tag link (Wrapper) differs.
 * Creatives may be sorted by sequence and are then grouped into sets of equal sequence. Two
 * VideoAd objects are equal when their id attributes match.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VideoAd {
    //Common - InLine / Wrapper
    @NonNull
    public String id;
    public boolean isWrapper;
    public int sequence;

    public String advertiserName;
    public String adSystemVersion;
    public String adSystemName;
    public String adTitle;
    public String adDescription;

    public Tracking impressionTracking;
    public Tracking viewableImpressionTracking;

    public String errorUri;

    /**
     * Creatives in the order the constructor leaves them, with each set holding creatives of one
     * sequence value; a set is only ever filled from consecutive creatives in that order.
     */
    public List<Set<Creative>> creativeList;

    public String pricingModel;
    public String pricingCurrency;
    public String adTagUri;

    //For custom tracking
    public Map<Tracking.Event, Tracking> customTrackings;

    public String surveyUri;

    /**
     * Keys are an element name for its text, or "element/attribute" for each attribute of that
     * element.
     */
    public Map<String, String> extensionAttributes;

    @Nullable
    public List<VideoAd> wrapperEntries;

    /**
     * Reads everything eagerly, so any XPath failure or failure in a nested Creative or Tracking
     * parse aborts the whole ad.
     */
    public VideoAd(Node domNode, XPath xPath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException, Impression.ImpressionParseException {
        Node node;
        id = xPath.evaluate("@id", domNode);
        node = (Node) xPath.evaluate("InLine|Wrapper", domNode, XPathConstants.NODE);
        isWrapper = "Wrapper".equals(node.getNodeName());
        try {
            // A missing or non-numeric sequence attribute makes parseInt throw, and sequence falls
            // back to 0.
            sequence = Integer.parseInt(xPath.evaluate("@sequence", domNode));
        } catch (NumberFormatException e){
            sequence = 0;
        }
        advertiserName = xPath.evaluate("Advertiser", node);
        adSystemVersion = xPath.evaluate("AdSystem/@version", node);
        adSystemName = xPath.evaluate("AdSystem", node);
        adTitle = xPath.evaluate("AdTitle", node);
        adDescription = xPath.evaluate("Description", node);

        // Evaluating a path as a string returns the text of the first matching element only, so
        // any later Impression elements are ignored.
        String impressionUri = xPath.evaluate("Impression", node);
        String impressionId = xPath.evaluate("Impression/@id", node);
        String viewableImpressionUri = xPath.evaluate("ViewableImpression/Viewable", node);
        String viewableImpressionId = xPath.evaluate("ViewableImpression/Viewable/@id", node);

        // Trimming first means a whitespace-only URI fails the isNotEmpty check below, so no
        // Tracking is built and the field stays null.
        if(impressionUri != null){
            impressionUri = impressionUri.trim();
        }
        if(viewableImpressionUri != null){
            viewableImpressionUri = viewableImpressionUri.trim();
        }

        //Impression & Viewable Impression Tracking
        if (StringUtils.isNotEmpty(impressionUri)) {
            impressionTracking = new Tracking(Tracking.Event.Impression, impressionId, impressionUri);
        }
        if (StringUtils.isNotEmpty(viewableImpressionUri)) {
            viewableImpressionTracking = new Tracking(Tracking.Event.ViewableImpression, viewableImpressionId, viewableImpressionUri);
        }

        //Error Url
        errorUri = xPath.evaluate("Error", node);

        //CREATIVES
        //order by sequence
        List<Creative> creatives = new ArrayList<>();
        NodeList creativeElems = (NodeList) xPath.evaluate("Creatives/Creative", node, XPathConstants.NODESET);
        // Set as soon as any creative has a sequence of 0 or less; in that case the document order
        // is kept and no sorting happens.
        boolean allSeqZero = false;
        for (int i = 0; i < creativeElems.getLength(); i++) {
            Node creativeElem = creativeElems.item(i);
            Creative creative = new Creative(creativeElem, xPath);
            creatives.add(creative);

            if(creative.sequence <= 0){
                allSeqZero = true;
            }
        }
        if(!allSeqZero){
            // Collections.sort is stable, so creatives with equal sequence keep their document
            // order, e.g. sequences 2,1,2 become 1,2,2.
            Collections.sort(creatives, new Comparator<Creative>() {
                @Override
                public int compare(Creative o1, Creative o2) {
                    if(o1.sequence < o2.sequence){
                        return -1;
                    } else if(o1.sequence > o2.sequence){
                        return 1;
                    }
                    return 0;
                }
            });
        }

        //set creative into creativeList, creatives with same sequence are in the same set
        creativeList = new ArrayList<>();
        // Compares each creative with one member of the last set, since every member of a set
        // shares its sequence; a change of sequence opens a new set. Sorted 1,2,2 gives
        // [{1},{2,2}], while unsorted 0,1,0 gives three sets.
        for(Creative creative : creatives){
            Set<Creative> creativeSet;
            if(creativeList.isEmpty()){
                creativeSet = new HashSet<>();
                creativeList.add(creativeSet);
            } else {
                int lastSetIdx = creativeList.size() - 1;
                creativeSet = creativeList.get(lastSetIdx);
                if(!creativeSet.isEmpty()){
                    Iterator<Creative> iterator = creativeSet.iterator();
                    Creative firstCreativeInSet = iterator.next();
                    if(firstCreativeInSet.sequence != creative.sequence){
                        creativeSet = new HashSet<>();
                        creativeList.add(creativeSet);
                    }
                }
            }
            creativeSet.add(creative);
        }

        if (!isWrapper) {
            //InLine
            surveyUri = xPath.evaluate("Survey", node);
        } else {
            //Wrapper
            adTagUri = xPath.evaluate("VASTAdTagURI", node);
        }

        pricingModel = xPath.evaluate("Pricing/@model", node);
        pricingCurrency = xPath.evaluate("Pricing/@currency", node);

        customTrackings = new HashMap<>();
        // Only the elbelor extension is read. A later Tracking with the same event replaces an
        // earlier one.
        NodeList customTrackingEl = (NodeList) xPath.evaluate("Extensions/Extension[@type='elbelor']/CustomTracking/Tracking", node , XPathConstants.NODESET);
        for(int i = 0; i < customTrackingEl.getLength(); i++){
            Node trackingNode = customTrackingEl.item(i);
            Tracking tracking = new Tracking(trackingNode, xPath);
            //Ignore custom tracking that are not supported
            if(tracking.event != Tracking.Event.Unknown){
                customTrackings.put(tracking.event, tracking);
            }
        }


        extensionAttributes = new HashMap<>();
        NodeList extensionElems = (NodeList) xPath.evaluate("Extensions/Extension[@type='elbelor']/*", node, XPathConstants.NODESET);
        if(extensionElems != null) {
            for(int i = 0; i < extensionElems.getLength(); i++){
                Node extensionNode = extensionElems.item(i);
                // CustomTracking children were already read into customTrackings above.
                if(StringUtils.isSameIgnoreCase(extensionNode.getNodeName(), "CustomTracking")){
                    continue;
                }
                // getTextContent includes the text of descendants, and a later element with the
                // same name overwrites the earlier value.
                if(StringUtils.isNotEmpty(extensionNode.getTextContent())){
                    extensionAttributes.put(extensionNode.getNodeName(), extensionNode.getTextContent());
                }
                //No Attribute
                if(extensionNode.getAttributes() == null || extensionNode.getAttributes().getLength() <= 0){
                    continue;
                }
                int extensionAttributesCount = extensionNode.getAttributes().getLength();
                for(int j = 0 ; j < extensionAttributesCount; j++){
                    Node attribute = extensionNode.getAttributes().item(j);
                    // For example, an element Skip with attribute offset="5" and text yes gives
                    // "Skip" → "yes" and "Skip/offset" → "5".
                    String key = extensionNode.getNodeName() + "/" + attribute.getNodeName();
                    String value = attribute.getNodeValue();
                    extensionAttributes.put(key, value);
                }
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        // Equality uses id only, which matches hashCode below; a null argument fails instanceof
        // and returns false.
        if(!(o instanceof VideoAd)){
            return false;
        }
        VideoAd otherVideoAd = (VideoAd) o;
        return id.equals(otherVideoAd.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

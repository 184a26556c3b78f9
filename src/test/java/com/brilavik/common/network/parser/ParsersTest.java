/*
 * Checks that each JSON response parser fills its data objects. It feeds a literal JSON text to a
 * parser and compares the text of the result with expected fragments. Every case goes through
 * parse: it turns single quotes into double quotes, runs doParser on the UTF-8 bytes and returns
 * getResult's toString. Each assertion therefore depends on the exact field order and spelling
 * those toString methods produce. The SSP cases show that error code '0' lets the ad fields be
 * read, while error code -700 leaves them out.
 */
package com.brilavik.common.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavik.common.network.data.DataNTSSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Single quotes let the JSON sit in Java literals without escapes. The replace turns every '
     * into " first, so no test value can contain an apostrophe. doParser gets null as its first
     * argument and must return true, or the test fails before getResult is read.
     */
    private static String parse(ParserNTCommon parser, String json) throws Exception {
        assertTrue(parser.doParser(null, new ByteArrayInputStream(json.replace('\'', '"').getBytes("UTF-8"))));
        return parser.getResult().toString();
    }

    @Test
    public void eachShapeFillsItsDataClasses() throws Exception {
        // One ad entry is shared by the banner, interstitial and end-ad documents. Keys it omits,
        // such as cmp_no and ad_group_no, come out as empty values in the banner's toString.
        String ad = "{'ad_no':'11','img_path':'http://a/b.png','landing_url':'http://a','click_tracking_api':'http://t'}";
        String banner = parse(new ParserBanner(), "{'adsinfo':{'version':'2','error_code':'0','rotatetime':'30','ad_count':'1','ad':[" + ad + "]}}");
        assertTrue(banner, banner.startsWith("DataNTBanner{version=2, error_code=0, rotatetime=30"));
        assertTrue(banner, banner.contains("ad=[DataBannerAD{cmp_no=, ad_group_no=, ad_no=11, img_path=http://a/b.png"));
        assertTrue(banner, banner.contains("click_tracking_api=http://t"));
        assertTrue(parse(new ParserInterstitial(), "{'adsinfo':{'error_code':'0','ad':[" + ad + "]}}").contains("DataInterAD{"));
        assertTrue(parse(new ParserEnd(), "{'adsinfo':{'error_code':'0','ad':[" + ad + "]}}").contains("DataIEndAD{"));
        assertTrue(parse(new ParserInitInfo(), "{'init_info':{'version':'3','conf_period':'60'}}").contains("conf_period=60"));
        String pkg = parse(new ParserPkgAgList(), "{'pkginfo':{'error_code':'0','section_count':'1','section':[{'section_no':'5','ad':[{'pkg_target':'a.b'}]}]}}");
        assertTrue(pkg, pkg.contains("section=[DataSection{publisher_no=, media_no=, section_no=5, ad_count=, ad=[DataAD{ad_group_no=, pkg_target=a.b"));
        // A VAST-shaped tree written as JSON, with two tracking events, start and skip. The
        // asserts below show that start gets check=true and skip gets check=false, while neither
        // has been sent.
        String movie = parse(new ParserMovie(), "{'vast':{'version':'3.0','ad':[{'id':'m1','inline':{'adsystem':{'version':'1'},"
                + "'creatives':{'creative':{'id':'c1','linear':{'duration':'00:00:15','trackingevents':{'tracking':[{'event':'start'},{'event':'skip'}]},"
                + "'mediafiles':{'mediafile':{'type':'video/mp4','mediafile_src':'http://v.mp4'}}}}}}}]}}");
        assertTrue(movie, movie.contains("id=m1") && movie.contains("adsystem_version=1") && movie.contains("creative_id=c1"));
        assertTrue(movie, movie.contains("{event=start, event_traking=, offset=, check=true, send=false}"));
        assertTrue(movie, movie.contains("{event=skip, event_traking=, offset=, check=false, send=false}"));
        assertTrue(movie, movie.contains("mediafile_src=http://v.mp4"));
        // With error_code '0' the ad fields are read. chk_ssp_click=NO appears in the output even
        // though the input has no such key.
        String ssp = parse(new ParserSSP(), "{'version':'1','error_code':'0','ad_pd_attr':'1','img_path':'http://s.png','bg_color':'#fff'}");
        assertTrue(ssp, ssp.contains("img_path=http://s.png") && ssp.contains("chk_ssp_click=NO") && ssp.contains("bg_color=#fff"));
    }

    @Test
    public void sspWithAnErrorCodeReadsNoAd() throws Exception {
        ParserSSP parser = new ParserSSP();
        // -700 is still kept as the error code, but img_path is not read, so it is missing from
        // toString.
        String ssp = parse(parser, "{'version':'1','error_code':'-700','img_path':'http://s.png'}");

        assertEquals("-700", ((DataNTSSP) parser.getResult()).getError_code());
        assertFalse(ssp, ssp.contains("img_path"));
    }
}

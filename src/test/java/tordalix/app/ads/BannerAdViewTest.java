/*
 * Exercises BannerAdView after the boot. A tap opens the landing page, whose finished load reports
 * the click, and the daily click limit decides whether an ad loads. load attaches a listener that
 * records shown, clicked and failed events as text, then starts loading. AdManager keeps a
 * four-string record per ad, and the second test writes it directly to see how its date and
 * counters change the outcome.
 */
package tordalix.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import standin.server.AdState;
import tordalix.app.libs.network.DeviceInfo;

public class BannerAdViewTest extends AdTest {
    private final ArrayList<String> events = new ArrayList<String>();

    private BannerAdView load(Activity activity) {
        BannerAdView banner = new BannerAdView(activity);
        banner.setListener(new AdViewListener() {
            public void onAdShown2(String adCode, String channelCode) {
                events.add("shown " + adCode);
            }

            public void onAdClicked6(String adCode, String channelCode) {
                events.add("clicked " + adCode);
            }

            public void onAdFailed6() {
                events.add("failed");
            }
        });
        banner.loadAd();
        return banner;
    }

    @Test
    public void tapOpensTheLandingPageWhichReportsTheClick() {
        Activity activity = boot();
        BannerAdView banner = load(activity);
        await(() -> events.contains("shown 101"));
        // A single ACTION_UP at (1,1) is enough to count as the tap; no down event is sent first.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AdState ads = server.state().ads;
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The landing intent carries the URL and a seq of 1. The web activity is then built from
        // that same intent and loads that URL.
        assertEquals("http://localhost/landing/101", intent.getStringExtra("url"));
        assertEquals("1", intent.getStringExtra("seq"));
        Activity page = Robolectric.buildActivity(HandaWebActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://localhost/landing/101", shadowOf(web).getLastLoadedUrl());
        // The WebViewClient's onPageFinished is called directly to finish the load. The click is
        // reported only after this, so the test waits for a successful click record.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/landing/101");
        await(() -> ads.clicks.get(0).success);

        assertEquals(Arrays.asList("shown 101", "clicked 101"), events);
        assertEquals("1", ads.clicks.get(0).adType);
        // Index 3 of the saved record for 101 is 1 after the click.
        assertEquals("1", AdManager.getInstance().loadRecords(page, "101").get(3));
    }

    @Test
    public void adPastItsDailyLimitIsNotShownUntilTheNextDay() {
        // The server gives the first own ad a click limit of 2.
        server.state().ads.ownAds.get(0).clickLimit = 2;
        Activity activity = boot();
        String device = DeviceInfo.getDeviceId(activity);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        AdManager ads = AdManager.getInstance();

        // A record dated today with its last field at 2 has reached the limit of 2, so this load
        // reports failed.
        ads.saveRecords(activity, "101", new ArrayList<String>(Arrays.asList(today, device, "0", "2")));
        load(activity);
        // The same limit under the date 20000101 counts as a past day. The load shows the ad, and
        // the record is reset to today with index 2 going from 100 to 1 and index 3 from 2 to 0.
        ads.saveRecords(activity, "101", new ArrayList<String>(Arrays.asList("20000101", device, "100", "2")));
        load(activity);
        await(() -> events.size() == 2);

        assertEquals(Arrays.asList("failed", "shown 101"), events);
        assertEquals(Arrays.asList(today, device, "1", "0"), ads.loadRecords(activity, "101"));
        assertTrue(!ads.isCapReached(activity, "101"));
    }
}

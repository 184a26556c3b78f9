/*
 * Covers the fallback chains of the banner, the interstitial and the exit popup, passed to the
 * server counters as ad types 1, 2 and 3. Each chain asks the networks in the server's configured
 * order and ends on network 9999, whose display of item 101 the server counts. Progress is read
 * from counters in the server state, which count(list, type, network[, item]) filters, so the
 * tests wait on those counters rather than on views.
 */
package tordalix.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.AdState;

public class AdMediatorTest extends AdTest {
    @Test
    public void bannerFallsBackThroughTheNetworksToTheOwnBanner() {
        Activity activity = boot();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);

        new AdBannerManager(activity).attachBanner(activity, container, "TableListActivity");
        AdState ads = server.state().ads;
        // The display of 101 through 9999 is counted only once the chain has reached that network,
        // so it marks the chain as finished.
        await(() -> ads.count(ads.displays, 1, 9999, 101) == 1);

        // Every network in bannerOrder received exactly one type-1 request, so none was skipped or
        // asked twice.
        for (int network : ads.bannerOrder) assertEquals(1, ads.count(ads.bannerRequests, 1, network));
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        assertTrue(((BannerAdView) container.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void interstitialFallsBackShowsTheOwnAdAndClosingStartsTheCooldown() {
        Activity activity = boot();
        AdsHelper helper = new AdsHelper(activity);
        helper.setAllowRetry(true);

        helper.showInterstitial("TableListActivity");
        // The interstitial comes from the fallback chain asynchronously, so the test waits for the
        // dialog before counting displays.
        await(() -> ShadowDialog.getLatestDialog() instanceof InterstitialDialog);
        AdState ads = server.state().ads;
        assertEquals(1, ads.count(ads.displays, 2, 9999, 101));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        // Closing the dialog ends with debugMode off, and the test waits on that before it checks
        // the cooldown.
        await(() -> !AdManager.getInstance().debugMode);

        assertFalse(AdManager.getInstance().cooldownOver);
        // While the cooldown is not over, this second call sends no new request: network 1 still
        // has only one type-2 request.
        helper.showInterstitial("TableListActivity");
        assertEquals(1, ads.count(ads.bannerRequests, 2, 1));
    }

    @Test
    public void exitPopupShowsTheOwnAdThenStaysOrQuits() {
        Activity activity = boot();
        final List<Integer> ui = new ArrayList<Integer>();
        AdMediator mediator = new AdMediator(activity);
        // The UI handler records each message's what value, so the two clicks can be told apart as
        // 1 and 0.
        mediator.setUiHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ui.add(msg.what);
            }
        });

        mediator.showExitPopup();
        await(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        await(() -> ui.size() == 1);
        mediator.showExitPopup();
        // The latest dialog may still be the one closed above, so the wait also requires that the
        // dialog is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        await(() -> ui.size() == 2);

        // bt_left sent what=1 and bt_right sent what=0. Both popups displayed item 101, so the
        // display count is 2.
        assertEquals(1, (int) ui.get(0));
        assertEquals(0, (int) ui.get(1));
        AdState ads = server.state().ads;
        assertEquals(2, ads.count(ads.displays, 3, 9999, 101));
    }

    @Test
    public void exitPopupStartsOverAfterItsChainRanOut() {
        AdState ads = server.state().ads;
        // With 9999 and the house ads gone, the popup chain can run out without showing anything.
        ads.popupOrder.remove(Integer.valueOf(9999));
        ads.houseAds.clear();
        AdMediator mediator = new AdMediator(boot());
        mediator.setUiHandler(new Handler(Looper.getMainLooper()));
        mediator.showExitPopup();
        // The first call is followed until it has asked network 5. The second call then sends a
        // second request to network 1, so the chain began again from its start instead of staying
        // at its end.
        await(() -> ads.count(ads.bannerRequests, 3, 5) == 1);
        mediator.showExitPopup();
        await(() -> ads.count(ads.bannerRequests, 3, 1) == 2);
    }
}

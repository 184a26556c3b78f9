/*
 * Opens the app-recommendation screen after boot. It checks that the list holds the server's two
 * apps and that the first row shows the server's title. It also checks that the row's install
 * button reports a tap for app 31 and opens the store page of that app's package.
 */
package tordalix.app.ads.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.AdState;
import tordalix.app.ads.AdTest;
import tordalix.app.ads.R;

public class RecommendAppActivityTest extends AdTest {
    @Test
    public void listsTheServersAppsAndReportsATap() {
        boot();
        Activity activity = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.AppRecommlistView1);

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("오늘의 운세", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.findViewById(R.id.btnInstall).performClick();
        AdState ads = server.state().ads;
        // The tap reaches the server asynchronously, so the test waits until exactly one click for
        // app 31 is counted before reading the started activity.
        await(() -> ads.count(ads.recommendClicks, 31) == 1);

        assertEquals("market://details?id=tordalix.mobile.fortune",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

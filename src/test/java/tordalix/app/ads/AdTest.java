package tordalix.app.ads;

import android.app.Activity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import standin.server.ServerTest;

/**
 * Starts each test with a new AdManager (it is a singleton), and boots it against the stand-in
 * server as StartActivity does.
 */
public abstract class AdTest extends ServerTest {
    protected final boolean[] ready = new boolean[1];
    protected final boolean[] failed = new boolean[1];

    @Before
    public void newAdManager() throws Exception {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sends set.stats.device and get.ad.info from a new activity and waits for the listener. */
    protected Activity boot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().setListener(new AdManager.AdListener2() {
            public void onAdReady() {
                ready[0] = true;
            }

            public void onAdFailed() {
                failed[0] = true;
            }
        });
        AdManager.getInstance().reportDeviceStats(activity, "");
        await(() -> ready[0] || failed[0]);
        return activity;
    }
}

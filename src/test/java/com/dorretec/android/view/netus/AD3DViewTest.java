/*
 * Drives the 3D ad view against the server that ServerTest starts and records, in order, what its
 * listener hears. Chargeable callbacks are stored as text and failure codes as numbers. run builds
 * an activity, sets the view's codes and listener, and starts its service. Each test then runs the
 * main looper until the expected count of callbacks has arrived and compares the whole list.
 */
package com.dorretec.android.view.netus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dorretec.android.listner.AdListner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.AdState;
import standin.server.ServerTest;

public class AD3DViewTest extends ServerTest {
    private final List<String> heard = new ArrayList<String>();

    private void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AD3DView view = new AD3DView(activity);
        view.setAdViewCode("pub", "media", "section");
        view.setAdListner(new AdListner() {
            public void onChargeableBannerType(View v, boolean isChargeable) {
                heard.add("chargeable " + isChargeable);
            }

            public void onFailedToReceive(View v, int errorCode) {
                heard.add("" + errorCode);
            }
        });
        view.startService();
    }

    @Test
    public void noAdFromTheServerIsReported() {
        run();
        // With no 3D ad added to the server state, exactly one callback arrives. await idles once
        // more after the condition holds, so comparing the full list would also catch a late
        // second callback.
        await(() -> heard.size() == 1);

        assertEquals(Arrays.asList("-700"), heard);
    }

    @Test
    public void anAdIsDownloadedAndHandedToThePlayer() {
        // The ad is put in the server state before the view starts, so the view's first request
        // already finds it.
        server.state().ads.ads3d.add(new AdState.Ad3D("cube", 0x44AA88, "20991231"));
        run();
        await(() -> heard.size() == 3);

        // The ad is paid and its file was downloaded (0); the stand-in player can't play it (-900).
        assertEquals(Arrays.asList("chargeable true", "0", "-900"), heard);
    }
}

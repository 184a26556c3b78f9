/*
 * Stand-in for the TNK ad SDK's session. It has no ad: preparing an interstitial reports
 * onFailure(-1) (no ad).
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TnkSession {
    public static void prepareInterstitialAd(Activity activity, String placement, final TnkAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(-1);
            }
        });
    }

    public static void showInterstitialAd(Activity activity) {
    }
}

/*
 * Stand-in for the ElbeLor ad SDK's entry point. It has no ads: every request reports adNotFound
 * to its listener on the main thread; the interstitial placement and the exit ad show nothing.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elbelor.sdk.ad.AdRequestOptions;

public class ElbeLor {
    private static final ElbeLor instance = new ElbeLor();

    public static void init(Context context, String clientId, String secret) {
    }

    public static ElbeLor getInstance() {
        return instance;
    }

    public void requestAd(final AdRequestOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                options.getListener().adNotFound();
            }
        });
    }

    public void setInterstitialPlacement(Activity activity, String placement) {
    }

    public void onBackPressed(Activity activity) {
    }
}

/*
 * Stand-in for the Cauly ad SDK's interstitial. It has no ad: a request reports a failure (no
 * fill) to its listener.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
    private CaulyInterstitialAdListener listener;

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setAdInfo(CaulyAdInfo info) {
    }

    public void requestInterstitialAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this, 200, "No fill");
            }
        });
    }

    public void show() {
    }
}

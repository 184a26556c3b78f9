/*
 * Stand-in for the SK planet T ad SDK's interstitial. It has no ad: loading reports
 * onAdFailed(NO_AD).
 */
package com.skplanet.tad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdInterstitial {
    private AdInterstitialListener listener;

    public AdInterstitial(Activity activity) {
    }

    /**
     * This stub ignores client ID, slot, test mode and auto-close, which the T ad SDK applies to
     * its ads.
     */
    public void setClientId(String clientId) {
    }

    public void setSlotNo(int slot) {
    }

    public void setTestMode(boolean testMode) {
    }

    public void setAutoCloseWhenNoInteraction(boolean autoClose) {
    }

    public void setAutoCloseAfterLeaveApplication(boolean autoClose) {
    }

    public void setListener(AdInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(AdRequest.ErrorCode.NO_AD);
            }
        });
    }

    public void showAd() {
    }
}

/*
 * Stand-in for the SK planet T ad SDK's banner view. It has no ad: loading reports
 * onAdFailed(NO_AD).
 */
package com.skplanet.tad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Activity activity) {
        super(activity);
    }

    /**
     * This stub ignores client ID, slot, backfill and test mode, which the T ad SDK applies to its
     * ads.
     */
    public void setClientId(String clientId) {
    }

    public void setSlotNo(int slot) {
    }

    public void setUseBackFill(boolean backFill) {
    }

    public void setTestMode(boolean testMode) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailed(AdRequest.ErrorCode.NO_AD);
            }
        });
    }

    public void destroyAd() {
        listener = null;
    }
}

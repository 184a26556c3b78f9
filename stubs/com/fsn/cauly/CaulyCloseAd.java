/*
 * Stand-in for the Cauly ad SDK's exit (close) ad. It has no ad: a request reports a failure (no
 * fill) to its listener.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyCloseAd {
    private CaulyCloseAdListener listener;

    public void setAdInfo(CaulyAdInfo info) {
    }

    public void setCloseAdListener(CaulyCloseAdListener listener) {
        this.listener = listener;
    }

    public void setButtonText(String left, String right) {
    }

    public void disableBackKey() {
    }

    public void resume(Activity activity) {
    }

    public boolean isModuleLoaded() {
        return true;
    }

    public void request(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveCloseAd(CaulyCloseAd.this, 200, "No fill");
            }
        });
    }

    public void show(Activity activity) {
    }
}

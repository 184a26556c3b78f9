/*
 * Stand-in for the ShallWeAd SDK's banner. It has no ad: starting it reports
 * onShowBannerResult(false).
 */
package com.co.shallwead.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ShallWeAdBanner extends View {
    public interface ShallWeAdBannerListener {
        void onShowBannerResult(boolean shown);
    }

    private ShallWeAdBannerListener listener;

    public ShallWeAdBanner(Context context) {
        super(context);
    }

    public void setShallWeAdBannerListener(ShallWeAdBannerListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onShowBannerResult(false);
            }
        });
    }

    public void setShow(int visibility) {
    }
}

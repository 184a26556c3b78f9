/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's banner view. It has no ad to show: starting it
 * reports -700 (no ad) to its listener, on the main thread.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorretec.android.listner.AdListner;

public class AdView extends View {
    private AdListner listener;

    public AdView(Context context, int type, int animation, int refresh) {
        super(context);
    }

    public void setAdViewCode(String publisher, String media, String section) {
    }

    public void setAdListner(AdListner listener) {
        this.listener = listener;
    }

    public void StartService() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailedToReceive(AdView.this, -700);
            }
        });
    }

    public void isAnimateImageBanner(boolean animate) {
    }

    public void StopService() {
        listener = null;
    }
}

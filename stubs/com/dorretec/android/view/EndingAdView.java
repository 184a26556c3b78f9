/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's exit-popup ad view. It has no ad to show: starting it
 * reports -700 (no ad) to its listener, on the main thread.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorretec.android.listner.AdListner;

public class EndingAdView extends View {
    private AdListner listener;

    public EndingAdView(Context context) {
        super(context);
    }

    public void setAdViewCode(String publisher, String media, String section) {
    }

    public void setAdListner(AdListner listener) {
        this.listener = listener;
    }

    public void startEndingAdView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailedToReceive(EndingAdView.this, -700);
            }
        });
    }
}

/*
 * Stand-in for the ElbeLor ad SDK's ad view. Nothing is ever loaded into it here, as the
 * stand-in SDK finds no ads.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elbelor.sdk.ad.AdDisplayOptions;
import com.elbelor.sdk.ad.vast.VideoAd;

public class VPAdView extends View {
    public VPAdView(Context context) {
        super(context);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public void load(VideoAd ad, AdDisplayOptions options, AdListener listener) {
    }
}

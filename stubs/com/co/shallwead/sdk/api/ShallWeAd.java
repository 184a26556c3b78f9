/*
 * Stand-in for the ShallWeAd SDK's entry point. It has no ad: the interstitial and the exit dialog
 * report a false result (reason 1, no ad) to their listener.
 */
package com.co.shallwead.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class ShallWeAd {
    public interface ShallWeAdListener {
        void onResultInterstitial(boolean result, int reason);

        void onInterstitialClose(int closeType);

        void onResultExitDialog(boolean result, int reason);
    }

    public interface ShallWeAdDialogListener {
        void onDismissSelectedButton(int button);
    }

    public static void initialize(Context context) {
    }

    public static void showInterstitialAdForResult(Context context, final ShallWeAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResultInterstitial(false, 1);
            }
        });
    }

    public static void showExitDialog(Activity activity, final ShallWeAdListener listener,
                                      ShallWeAdDialogListener dialogListener, DialogInterface.OnDismissListener dismissListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResultExitDialog(false, 1);
            }
        });
    }
}

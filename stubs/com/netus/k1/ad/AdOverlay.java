/*
 * Stand-in for the netus k1 3D ad player. There is no 3D player here: opening it reports
 * "Error" / "Play Fail" to its callback on the main thread.
 */
package com.netus.k1.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdOverlay {
    private static final AdOverlay instance = new AdOverlay();

    public static AdOverlay getObject() {
        return instance;
    }

    public void k1OnCreate(Activity activity, final AdCallback callback, Bundle extras) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTrigger("Error", "Play Fail");
            }
        });
    }

    public void k1OnDestory(Activity activity) {
    }
}

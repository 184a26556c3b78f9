/*
 * Stand-in for the GCM client library's registrar (com.google.android.gcm, not served). No
 * registration is made here; onDestroy, which the app calls as its main screen closes, has nothing
 * to let go of.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void onDestroy(Context context) {
    }
}

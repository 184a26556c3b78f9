/*
 * Stand-in for the GCM client library's broadcast receiver (com.google.android.gcm, not served).
 * The push service itself is not rebuilt: this receiver only hands a received push to the app's
 * intent service, <package>.GCMIntentService, the way the library does.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}

/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's location helper: there is no location here, so
 * it finds none.
 */
package com.dorretec.android.network;

import android.content.Context;

public class TraceGPS {
    public static void GetDeviceLocation(Context context, boolean debug) {
    }
}

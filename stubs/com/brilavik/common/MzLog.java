/*
 * Stand-in for the brilavik common SDK's log helper (com.brilavik.common.MzLog): it writes to
 * Android's log when ISLOG is on.
 */
package com.brilavik.common;

import android.util.Log;

public class MzLog {
    public static boolean ISLOG = false;

    public static void ntlog(String message) {
        if (ISLOG) Log.d("MzNetwork", message);
    }

    public static void datalog(String message) {
        if (ISLOG) Log.d("MzData", message);
    }

    public static void d(String message) {
        if (ISLOG) Log.d("Mz", message);
    }

    public static void i(String message) {
        if (ISLOG) Log.i("Mz", message);
    }
}

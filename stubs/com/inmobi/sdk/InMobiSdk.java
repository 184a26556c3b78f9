/*
 * Stand-in for the InMobi ad SDK's entry point.
 */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    public static void init(Context context, String accountId) {
    }
}

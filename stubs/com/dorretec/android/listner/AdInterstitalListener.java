/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's interstitial state listener (3: closed).
 */
package com.dorretec.android.listner;

import android.view.View;

public interface AdInterstitalListener {
    void onInterstitalToReceive(View view, int code);
}

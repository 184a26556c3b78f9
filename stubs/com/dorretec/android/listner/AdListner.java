/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's listener: whether a banner is a paid one, and
 * the result code of a request (0 received; -100 network, -200 server, -700 no ad, ...).
 */
package com.dorretec.android.listner;

import android.view.View;

public interface AdListner {
    void onChargeableBannerType(View view, boolean isChargeable);

    void onFailedToReceive(View view, int errorCode);
}

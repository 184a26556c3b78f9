/*
 * Stand-in for the TNK ad SDK's interstitial listener.
 */
package com.tnkfactory.ad;

public interface TnkAdListener {
    void onLoad();

    void onShow();

    void onFailure(int resultCode);

    void onClose(int statusCode);
}

/*
 * Stand-in for the SK planet T ad SDK's banner listener.
 */
package com.skplanet.tad;

public interface AdListener extends AdInterstitialListener {
    void onAdClicked();

    void onAdExpandClosed();

    void onAdExpanded();

    void onAdResizeClosed();

    void onAdResized();
}

/*
 * Stand-in for the SK planet T ad SDK's interstitial listener.
 */
package com.skplanet.tad;

public interface AdInterstitialListener {
    void onAdWillLoad();

    void onAdPresentScreen();

    void onAdLoaded();

    void onAdLeaveApplication();

    void onAdFailed(AdRequest.ErrorCode errorCode);

    void onAdDismissScreen();
}

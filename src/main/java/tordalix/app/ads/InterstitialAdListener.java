/*
 * Callbacks through which InterstitialAdManager reports failure, load, click and dismissal.
 */
package tordalix.app.ads;

public interface InterstitialAdListener {
	public void onAdFailed2(int errorCode);
	public void onAdLoaded2(String interstitialAdTitle);
	public void onAdClicked2(String interstitialAdTitle);
	public void onAdDismissed2();
}

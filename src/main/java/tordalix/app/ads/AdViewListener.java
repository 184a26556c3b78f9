/*
 * Callbacks BannerAdView fires when its banner is shown, clicked or fails.
 */
package tordalix.app.ads;

public interface AdViewListener {
  public void onAdShown2(String adCode, String channelCode);
  public void onAdClicked6(String adCode, String channelCode);
  public void onAdFailed6();
}

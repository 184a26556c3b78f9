/*
 * Callbacks that DialogAdController fires as its popup ad is shown, clicked, fails or closes.
 */
package tordalix.app.ads;

public interface AdDialogListener {
  public void onAdShown3(String adCode, String channelCode);
  public void onAdClicked7(String adCode, String channelCode);
  public void onAdFailed7();
  public void onAdClosed3();
}

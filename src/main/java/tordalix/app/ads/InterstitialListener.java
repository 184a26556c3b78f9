package tordalix.app.ads;

/**
 * onAdShown fires when the image loads; every showAd call ends in onAdClosed2.
 */
public interface InterstitialListener {	
  //failCode : 광고 로드 실패 : -99 기타 오류
  //			광고 요청 실패 : -1 광고 없음
  //			광고 이미지 로드 실패 : -2
  public void onAdFailed5(int failCode);
  public void onAdShown(String adCode, String channelCode);
  public void onAdClicked5(String adCode, String channelCode);
  public void onAdClosed2();
}

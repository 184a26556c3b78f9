package tordalix.app.ads;

/**
 * Receives BannerAdView2's load, failure and click events. A click fires on every tap release.
 */
public interface BannerAdListener {
	public void onAdLoaded3(String bannerAdTitle);	// 광고 가져오기 성공시 광고 데이터를 파라미터로 전달
	public void onAdClicked3(String bannerAdTitle);	// 광고 클릭시 이벤트 발생
	public void onAdFailed3();						// 광고 가져오기 실패시 이벤트 발생
}

package tordalix.app.ads;

/**
 * Receives PopupAdManager's load, failure, click and dismiss events.
 */
public interface PopupAdListener {
	public void onAdLoaded4(String bannerAdTitle);	// 광고 가져오기 성공시 광고 데이터를 파라미터로 전달
	public void onAdClicked4(String bannerAdTitle);	// 광고 클릭시 이벤트 발생
	public void onAdFailed4();						// 광고 가져오기 실패시 이벤트 발생
	public void onAdDismissed3();					// 광고창 종료후 이벤트 발생
}

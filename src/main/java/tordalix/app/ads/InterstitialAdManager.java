/*
 * Loads and shows one interstitial ad. loadAd picks a random record from AdManager's shared list
 * whose priority has bit 2 set and loads its image through ImageCache on a worker thread. Back on
 * the UI thread, it stores the image and reports onAdLoaded2 or onAdFailed2. showDialog opens an
 * InterstitialAdDialog only after a successful load, and otherwise reports onAdDismissed2 at once.
 * setListener must come first, and the context must be an Activity.
 */
package tordalix.app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;

import tordalix.app.libs.network.ImageCache;

public class InterstitialAdManager {

	public static final int ERROR_NO_AD = -1;
	public static final int ERROR_IMAGE_LOAD = -2;
	public static final int ERROR_EXCEPTION = -99;
	
	/**
	 * Points to the most recently constructed manager.
	 */
	public static InterstitialAdManager instance = null;
	
	Context context;
	Bitmap bitmap;
	
	protected InterstitialAdListener listener = null;
	ImageView imageView;
	int displaySeconds = 20;
	tordalix.app.ads.model.AdConfig selectedAd = null;
	/**
	 * Reset by each loadAd and set only when a bitmap arrives; showDialog checks it.
	 */
	boolean imageLoaded = false;
	
	public InterstitialAdManager(Context context) {
		this.context = context;
		instance = this;
	}
	
	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}
	
	public void setDisplaySeconds(int seconds) {
		this.displaySeconds = seconds;
	}
	
	public void loadAd() {
		
		imageLoaded = false;
		// 전면 광고는 재시도가 없음.
		ArrayList<tordalix.app.ads.model.AdConfig> adRecord = AdManager.getInstance().adStatusRecords;
		
		if (adRecord != null && adRecord.size() > 0) {
			try {				
				selectedAd = null;
				int count = 0;
				// Same capped random draw as the banner, but matching priority bit 2.
				while (selectedAd == null) {
					selectedAd = adRecord.get((int) (Math.random() * adRecord.size()));
					if ((selectedAd.getPriority() & 2) == 2) {
						break;
					}
					selectedAd = null;
					
					if (count > adRecord.size() * 5) {
						break;
					}
					count++;
				}
				
				if (selectedAd == null) {
					listener.onAdLoaded2(selectedAd.getTitle());                             
					return;
				}
				
				// 이미지 로딩하기
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				
				// Final copy, so the worker keeps this pick even if a later loadAd changes
				// selectedAd.
				final tordalix.app.ads.model.AdConfig ad = selectedAd;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// getCampaignId serves as the key passed to ImageCache.
						final Bitmap loaded = ImageCache.loadBitmap(ad.getCampaignId());
						((Activity) context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								bitmap = loaded;
								if (bitmap != null) {

									imageLoaded = true;
									listener.onAdLoaded2(ad.getTitle());
								} else {
									listener.onAdFailed2(ERROR_IMAGE_LOAD);
								}
							}
						});
					}
				}).start();
				
			} catch (Exception e) {
				listener.onAdFailed2(ERROR_EXCEPTION);
				return;
			}
		} else {
			listener.onAdFailed2(ERROR_NO_AD);
			return;
		}		
	}
	
	public void showDialog() {		
		if (imageLoaded) {
			try {
				final InterstitialAdDialog dialog = new InterstitialAdDialog(context, bitmap, selectedAd);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg) {
						// onAdClicked2 precedes onAdDismissed2, and is sent only when the dialog's
						// click reply arrived.
						if (dialog.isClicked()) {
							listener.onAdClicked2(selectedAd.getTitle());
						}
						listener.onAdDismissed2();
					}
				});
				dialog.show();												
			} catch (Exception e) {
				// If building or showing the dialog throws, the caller still gets onAdDismissed2.
				listener.onAdDismissed2();
			}
		} else {
			listener.onAdDismissed2();
		}
	}
	
	private Bitmap downloadBitmap(String url) {
		
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(new URL(url).openStream());
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return bm;
	}
}

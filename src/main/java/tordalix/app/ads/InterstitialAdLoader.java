/*
 * Chooses a random ad whose priority has bit 0x02 set and whose cap is not reached, loads its
 * image with Glide, and reports the result to an InterstitialListener. The loaded flag links the
 * two calls: loadAd must succeed before showAd will write today's record and open an
 * InterstitialDialog, and otherwise showAd only reports onAdClosed2. Failures carry codes: -1 for
 * an empty ad list, -2 when no ad qualifies or the image fails to load, and -99 for an exception
 * while choosing or starting the load.
 */
package tordalix.app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tordalix.app.ads.model.AdConfig;
import tordalix.app.libs.network.DeviceInfo;

public class InterstitialAdLoader {
	Context context;
	protected InterstitialListener listener = null;
	int timeout = 20;
	AdConfig ad = null;					//선택된 광고	
	Bitmap image;
	ImageView imageView;
	boolean loaded = false;					//현재 광고가 로드 되었나
	/**
	 * Points to the most recently constructed loader; each constructor call replaces it.
	 */
	public static InterstitialAdLoader instance = null;
	
	public InterstitialAdLoader(Context context) {
		this.context = context;
		instance = this;
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	//광고를 Load
	public void loadAd() {
		// Reset first, so that a failed or still-pending load cannot let showAd show an earlier
		// ad.
		loaded = false;
		
		ArrayList<AdConfig> adList = AdManager.getInstance().adCapRecords;
		if (adList == null || adList.size() == 0) {
			this.listener.onAdFailed5(-1);	//광고 없음으로 처리
			return;
		}
		
		try {
			//광고를 선택
			ad = null;
			int counter = 0;
			while (ad == null) {
				int i = (int)(Math.random() * adList.size());
				ad = adList.get(i);
				//이 광고가 팝업 광고가 아니면 넘어간다.
				int priority = ad.getPriority();
				// Keeps only ads with bit 0x02 set; for example, priority 6 (binary 110) passes
				// and 5 (binary 101) does not. At most adList.size() × 5 + 2 draws are made before
				// giving up.
				if ((priority & 0x02) != 2) {
					ad = null;
				} else {
					//이 광고가 이미 설치 검색일을 넘겼나?
					if(AdManager.getInstance().isCapReached(context, ad.getTitle())) {
						ad = null;
					} else {
						break;
					}					
				}
				
				//굴리는 횟수가 일정 횟수 넘어가면 그냥 나간다.
				if (counter > adList.size() * 5)  break;
				counter++;
			}
			
			//정말 노출 시킬게 없네.
			if (ad == null) {
				this.listener.onAdFailed5(-2);
				return;
			}
			//이미지 로딩
			Glide.with(context).load(ad.getCampaignId()).asBitmap().into(new SimpleTarget() {

				@Override
				public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
					// The raw SimpleTarget passes an Object, which asBitmap makes a Bitmap here.
					onBitmapReady((Bitmap) resource, glideAnimation);
				}
				public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					image = bitmap;
					if (image != null) {
						loaded = true;
						listener.onAdShown(ad.getTitle(), ad.getChannelCode());
					} else {
						listener.onAdFailed5(-2);
					}
				}
				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e, errorDrawable);
					// A failed image load is reported with the same -2 code as having no eligible
					// ad.
					listener.onAdFailed5(-2);
				}
			});
		} catch (Exception err) {
			listener.onAdFailed5(-99);
		}		
	}
	
	//dialog 생성 및 출력
	public void showAd() {
		if (loaded) {
			try {

				/// 설치 통계를 업데이트 한다.
				ArrayList<String> records = AdManager.getInstance().loadRecords(context, ad.getTitle());
				ArrayList newRecords = new ArrayList<String>();
				String strImpTime = "0";		//일별 설치  통계용
				String strImpTotal = "0";		//누적 설치 통계용
				// Counters carry over only when the first entry is today's date, so a stored
				// [today, id, "2", "7"] becomes [today, deviceId, "3", "7"], and an older record
				// restarts at "1" and "0".
				if(records.size() != 0 && records.get(0).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
					strImpTime = records.get(2);
					strImpTotal = records.get(3);
				}
				//1. 도달 했으니 설치 통계를 업데이트 한다.
				try {
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
					newRecords.add(sdfDate.format(new Date()));
					newRecords.add(DeviceInfo.getDeviceId(context));
					newRecords.add("" + (Integer.parseInt(strImpTime) + 1));
					newRecords.add(strImpTotal);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				AdManager.getInstance().saveRecords(context, ad.getTitle(), newRecords);

				//Interstitial 다이얼로그 생성 및 표시
				final InterstitialDialog dialog = new InterstitialDialog(context, InterstitialAdLoader.this.image, ad);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						//종료 되면 이벤트 send
						if (dialog.isClicked()) {
							listener.onAdClicked5(ad.getTitle(), ad.getChannelCode());
						}
						listener.onAdClosed2();
					}
				});
				dialog.show();
			} catch (Exception err) {
				// Every path through showAd reports onAdClosed2, either at once or from the
				// dismiss listener.
				this.listener.onAdClosed2();
			}
		} else {
			this.listener.onAdClosed2();
		}
	}
}

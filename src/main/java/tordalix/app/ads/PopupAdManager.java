package tordalix.app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;

/**
 * Picks one popup ad at random and downloads its image on a worker thread. It reports the result
 * to the callback on the UI thread and shows the ad in a PopupAdDialog when showDialog is called.
 */
public class PopupAdManager {

	Context context;

	ImageView adImageView; // 광고이미지

	Bitmap image;
	
	// 광고 리스너
	protected PopupAdListener callback = null; 

	private PopupAdDialog dialog;

	 // 광고를 화면에 노출 시키는 시간
    int displaySeconds = 20;
    tordalix.app.ads.model.AdConfig selectedAd = null;
    
    // 광고가 닫혔는지 확인
    public boolean closed = false;
    
	// 생성자
	public PopupAdManager(Context context){
		this.context = context;
		
	}
	
	// 광고 다이얼로그의 제목 텍스트
	private String title = "";
	
    //Dialog Button --> 다이얼로그만 닫는 이벤트
	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialog != null) {				
				dialog.dismiss();
				dialog = null;	
			}			
		}
	};
	
	public void setTitle(String s){
		title = s;
	}
	
	//Dialog Button --> 광고 닫기 이벤트
	private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                if (dialog != null) {
                        dialog.dismiss();                        
                        dialog = null;
                }
                closed = true;
        }
	};
	
	/**
	 * Must be set before loadAd or showDialog, because the callback is called without a null
	 * check.
	 */
	public void setCallback(PopupAdListener callback) {		
		this.callback = callback;
	}
	
	public void setDisplaySeconds(int seconds) {
		this.displaySeconds = seconds;
	}
	
	/**
	 * Call showDialog only after onAdLoaded4. Otherwise image and selectedAd are null or left over
	 * from an earlier load.
	 */
	public void loadAd() {

		// 전체 광고 리스트
		ArrayList<tordalix.app.ads.model.AdConfig> aconfig = AdManager.getInstance().adStatusRecords;
		// 조건에 맞는 광고 리스트
		ArrayList<tordalix.app.ads.model.AdConfig> pconfig = new ArrayList<tordalix.app.ads.model.AdConfig>(); 
		
		for (int a = 0; aconfig != null && a < aconfig.size(); a++){ // 조건에 맞는 광고 리스트 삽입
			
			if((aconfig.get(a).getPriority() & 4) == 4) {
				pconfig.add(aconfig.get(a));
			}
			
		}
		
		if (pconfig != null && pconfig.size() > 0) {
			try {				
				// Math.random() is in [0,1), so the index is 0..size-1. For example, size 3 and
				// 0.7 give index 2.
				selectedAd = pconfig.get((int) (Math.random() * pconfig.size()));
				
				// 이미지 로딩하기
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
						
						final tordalix.app.ads.model.AdConfig ad = selectedAd;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								final Bitmap loaded = downloadBitmap(ad.getCampaignId());
								((Activity) context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										image = loaded;
										if(image != null){
											// 이미지 로딩되었음을 알림
											callback.onAdLoaded4(ad.getTitle());
										}else{
											// 이미지 로딩 에러
											callback.onAdFailed4();
										}
									}
								});
							}
						}).start();
				
			} catch (Exception e) {
				// 이미지 로딩 에러
				callback.onAdFailed4();
				return;
			}
		}else {
			// 이미지 로딩 에러
			callback.onAdFailed4();                             			
			return;
		}
		
	}
	
	public void showDialog() {

		// rightListener fills the dialog's left slot and cancelListener its right slot. Only
		// cancelListener sets closed.
		dialog = new PopupAdDialog(context, title, image, rightListener, cancelListener, selectedAd );
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg) {
				// 클릭했을때
				if( dialog != null && dialog.isClicked() ) {
					callback.onAdClicked4(selectedAd.getTitle());
				}
				callback.onAdDismissed3();
			}
		});
		
		dialog.show();
	    
	}
	

	/**
	 * Returns null on any failure, such as a bad URL, a network error or undecodable data. The
	 * error is only logged.
	 */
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

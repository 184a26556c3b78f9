/*
 * Full-screen translucent dialog that shows an interstitial image. It forces the host Activity
 * into portrait while open and restores the earlier requested orientation on the close button, the
 * back key, or a completed click. Everything is built in the constructor, so the context must be
 * an Activity. Tapping the image sends a set.click.try request; clickHandler then opens
 * HandaWebActivity on the link URL, marks the dialog clicked and dismisses it, and
 * InterstitialAdLoader's dismiss listener reads that flag through isClicked.
 */
package tordalix.app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.json.JSONObject;

import tordalix.app.ads.model.AdConfig;
import tordalix.app.libs.network.HttpProtocol;

/**
 * 인터스티셜 Dialog 클래스.
 * 생성된 광고를 화면에 표시해 주는 역할을 한다.
 */
public class InterstitialDialog extends Dialog {
	Context context;
	ImageView imageView;
	//광고 클릭 여부를 저장하는 변수
	boolean clicked = false;	
	/**
	 * The orientation requested at construction; it is restored only when it was not portrait,
	 * since in that case nothing was changed.
	 */
	private int originalOrientation;
	
	AdConfig ad;
	
	public InterstitialDialog(Context context, Bitmap image, AdConfig ad) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		
	    // Requires an Activity context; any other Context makes this cast throw.
	    this.originalOrientation = ((Activity)this.context).getRequestedOrientation();
	    // The views are built here rather than in onCreate, so the findViewById calls below
	    // already find them.
	    setContentView(R.layout.activity_handa_interstitial);	
	    if (this.originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	    	((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    
		this.ad = ad;
		
		imageView = (ImageView) findViewById(R.id.ivInterstitial);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(image);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no ad, a tap does nothing and the dialog stays open.
				if(InterstitialDialog.this.ad != null) {
					/// 클릭이 일어났으니 그 통계를 직접 서버로 전송함
					HttpProtocol http = new HttpProtocol(InterstitialDialog.this.context);
					http.setShowProgress(false);
					http.setHost(((AdApplication) InterstitialDialog.this.context.getApplicationContext()).getAdConfig().getHost());
					http.setPath("/office/api_v2.php");
					
					http.addParam("partner_code", "mobile_android");
					http.addParam("app_no", ""+AdManager.getInstance().appNo);
					http.addParam("banner_no", InterstitialDialog.this.ad.getTitle());
					// ad_type 2 marks the interstitial in both this request and the extras of the
					// page that opens.
					http.addParam("ad_type", "2");    //Interstitial
					http.addParam("platform_no", "9999");
					http.addParam("advertiser_no", InterstitialDialog.this.ad.getChannelCode());
					http.setSuccessHandler(clickHandler);
					http.request("set.click.try");
				}
			}
	    });
		ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		  	//원래 방향으로 바꿈
		    if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		    	((Activity)InterstitialDialog.this.context).setRequestedOrientation(originalOrientation);
		    }
		    InterstitialDialog.this.dismiss();
		  }
		});
		
		try {
			// getEndDate holds the background color string; a null or unparsable value falls back
			// to white.
			int color = Color.parseColor(this.ad.getEndDate());		//배경 색상을 가져 옴
			getWindow().getDecorView().setBackgroundColor(color);
		} catch (Exception e) {
			getWindow().getDecorView().setBackgroundColor(Color.parseColor("#ffffff"));
		}		
	}  

	public boolean isClicked() {
		return clicked;
	}
	//뒤로 버튼 눌렀을 경우
	@Override
	public void onBackPressed() {
	    //원래 방향으로 바꿈
	    if (this.originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	    	((Activity)this.context).setRequestedOrientation(originalOrientation);
	    }
		// Orientation is restored first, then the default back handling closes the dialog, leaving
		// clicked false.
		super.onBackPressed();
	}  
  
	private Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//클릭 결과를 서버에서 받아와서 URL을 완성한다.
			JSONObject json = (JSONObject) msg.obj;			
			int seq = -1;			
			try {
				// seq stays -1 when result is false, when seq is null or missing, or when reading
				// the JSON throws.
				if (json.getBoolean("result") && !json.isNull("seq")) {
					seq = json.getInt("seq");
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String url = ad.getLinkUrl();	//현재 광고의 링크 URL을 사용함
			//리퍼러 정보를 붙여 보낸다.
			if(url.indexOf("&referrer") != -1) {
				url = url + "," + context.getPackageName();	//referrer 정보를 넣음
			}
			
			Intent intent = new Intent(context, HandaWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("ad_no", ad.getTitle());
			intent.putExtra("seq", "" + seq);
			intent.putExtra("platformNo", "9999");
			intent.putExtra("ad_type", "2");			//interstitial
			intent.putExtra("advertiserNo", ad.getChannelCode());
			((Activity) context).startActivity(intent);
			//원래 방향으로 바꿈
			if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				((Activity) context).setRequestedOrientation(originalOrientation);
			}
			// Set before dismiss so that InterstitialAdLoader reports the click ahead of the
			// close; the orientation has already been restored above.
			clicked = true;
			InterstitialDialog.this.dismiss();
		}
  	};
}

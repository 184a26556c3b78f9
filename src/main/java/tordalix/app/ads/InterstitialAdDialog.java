/*
 * Full-screen dialog that shows a preloaded interstitial image. While it is open, the Activity is
 * forced into portrait, and its earlier requested orientation is restored on close, back or a
 * completed click. Tapping the image sends a click request through HttpProtocol. clickHandler then
 * opens HandaWebActivity, marks clicked and dismisses, so the owner's dismiss listener can read
 * isClicked. The context must be an Activity.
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

import tordalix.app.libs.network.HttpProtocol;

import org.json.JSONObject;

public class InterstitialAdDialog extends Dialog {
	
	Context context;
	ImageView imageView;
	/**
	 * Requested orientation saved at construction; each exit path restores it only when it was not
	 * portrait.
	 */
	private int originalOrientation;
	tordalix.app.ads.model.AdConfig adData;
	/**
	 * Set only by clickHandler, just before dismiss, so a dismiss listener sees true only after a
	 * click reply.
	 */
	boolean clicked = false;

	public boolean isClicked() {
		return clicked;
	}

	public InterstitialAdDialog(Context context, Bitmap bitmap, tordalix.app.ads.model.AdConfig adData) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;                		
		this.originalOrientation = ((Activity) context).getRequestedOrientation();
		
		// The content is set in the constructor, so findViewById below already finds the views.
		setContentView(R.layout.activity_handa_interstitial);
		
		if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		this.adData = adData;
		imageView = (ImageView)findViewById(R.id.ivInterstitial);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no ad record a tap does nothing.
				if(InterstitialAdDialog.this.adData != null) {
					HttpProtocol protocol = new HttpProtocol(InterstitialAdDialog.this.context);
					protocol.setShowProgress(false);
					protocol.setHost(((AdApplication) InterstitialAdDialog.this.context.getApplicationContext()).getAdConfig().getHost());
					protocol.setPath("/office/api_v2.php");
					protocol.addParam("partner_code", "mobile_android");
					protocol.addParam("app_no", AdManager.getInstance().appNo+"");
					protocol.addParam("banner_no", InterstitialAdDialog.this.adData.getTitle());
					// ad_type is 2 here, while BannerAdView2 sends 1 and PopupAdDialog sends 3.
					protocol.addParam("ad_type", "2");						
					protocol.addParam("platform_no", "10000");
					protocol.addParam("advertiser_no", InterstitialAdDialog.this.adData.getChannelCode());
					protocol.setSuccessHandler(clickHandler);
					
					protocol.request("set.click.try");
				}
			}
		});
		
		((ImageButton)findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					((Activity) InterstitialAdDialog.this.context).setRequestedOrientation(originalOrientation);
				}
				dismiss();				
			}
		});
		
		try {
			// getEndDate is parsed as the background color; a missing record or unparsable value
			// falls back to white.
			getWindow().getDecorView().setBackgroundColor(Color.parseColor(this.adData.getEndDate()));

		}
		catch(Exception e) {
			getWindow().getDecorView().setBackgroundColor(Color.parseColor("#ffffff"));
		}

	}
	
	@Override
	public void onBackPressed() {
		if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			((Activity) context).setRequestedOrientation(originalOrientation);
		}
    	super.onBackPressed();
	}
	
	private Handler clickHandler = new Handler() {
		public void handleMessage(Message msg) {


			// seq stays -1 unless the reply's result is true and seq is not null.
			int seq = -1;
			JSONObject json = (JSONObject) msg.obj;
			
			try {
				if (json.getBoolean("result")
					&& !json.isNull("seq")) {
					seq = json.getInt("seq");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}	

			// getLinkUrl gives the landing address; if it contains "&referrer", a comma and the
			// package name are appended.
			String request_url = adData.getLinkUrl();
			if(request_url.indexOf("&referrer") != -1)
			{
				request_url += "," + context.getPackageName();
			}
			Intent intent = new Intent(context, HandaWebActivity.class);
			intent.putExtra("url", request_url);
			intent.putExtra("ad_no",  adData.getTitle() );
			intent.putExtra("seq", seq+"");
			intent.putExtra("platformNo", "10000");
			intent.putExtra("ad_type", "2");
			intent.putExtra("advertiserNo", adData.getChannelCode());
			((Activity)context).startActivity(intent);
			
			// Set before dismiss so the dismiss listener already sees the click.
			clicked= true;
			if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				((Activity) context).setRequestedOrientation(originalOrientation);
			}
			dismiss();
		}
	};
}

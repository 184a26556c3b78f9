/*
 * Shows one ad image in a dimmed, translucent dialog with a title and two buttons whose click
 * listeners the caller supplies. Tapping the image sends a set.click.try request carrying the ad's
 * title and channel code. The reply reaches clickHandler, which reads the server's seq, opens
 * HandaWebActivity on the ad's link URL, and marks the dialog clicked before dismissing it. The
 * clicked flag is the only state a dismiss listener can read to tell a click from a plain close,
 * and DialogAdController reads it this way.
 */
package tordalix.app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import tordalix.app.ads.model.AdConfig;
import tordalix.app.libs.network.HttpProtocol;

/**
 * 다이얼로그로 보여주는 광고를 구현한 클래스입니다.
 * */
@SuppressLint("NewApi")
public class AdDialog extends Dialog{
  private Context context; 
  private TextView titleView;
  private Button leftButton;		//취소버튼
  private Button rightButton;
  ImageView imageView;
  Bitmap image;
  private String title;       //타이틀
  private View.OnClickListener leftListener;
  private View.OnClickListener rightListener;
  
  AdConfig ad;

  /**
   * Set only by clickHandler, just before dismiss, so it is already true when any dismiss listener
   * runs; nothing resets it.
   */
  boolean clicked = false;
  public boolean isClicked() {
		return clicked;
	}
  
  public AdDialog(Context context, String title, Bitmap image, 
		  							View.OnClickListener leftClickListener, View.OnClickListener rightClickListener, 
		  							AdConfig ad) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.context = context;
    this.title = title;
    this.ad = ad;
    this.leftListener = leftClickListener;  
    this.image = image;
    this.rightListener = rightClickListener;
    // The back key and outside touches cannot close the dialog, so it ends only through the
    // buttons' listeners or clickHandler.
    setCancelable(false);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //background 밝기 설정
    WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
    // Darkens whatever lies behind the dialog; 0.8 is close to the full darkening of 1.0.
    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    lpWindow.dimAmount = 0.8f;
    getWindow().setAttributes(lpWindow);

    setContentView(R.layout.dialog_ad);
    //메인 스레드에서의 네트워크 접근을 허용
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    imageView = (ImageView) findViewById(R.id.ivAd);
    imageView.setImageBitmap(image);
    imageView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no ad, a tap does nothing: no request is sent and the dialog stays open.
			if(ad != null) {
				/// 클릭이 일어났으니 그 통계를 직접 서버로 전송함
				HttpProtocol http = new HttpProtocol(context);				
				http.setShowProgress(false);
				// The host comes from the application's AdConfig, so the application object must
				// be an AdApplication or this cast throws.
				http.setHost(((AdApplication) context.getApplicationContext()).getAdConfig().getHost());
				http.setPath("/office/api_v2.php");
				
				http.addParam("partner_code", "mobile_android");
				http.addParam("app_no", ""+AdManager.getInstance().appNo);            
				http.addParam("banner_no", ad.getTitle());
				http.addParam("ad_type", "3");            
				http.addParam("platform_no", "9999");
				http.addParam("advertiser_no", ad.getChannelCode());
				http.setSuccessHandler(clickHandler);
				http.request("set.click.try");
			}
		}
	});
    
    // bindViews must come after setContentView, which creates the views, and before the next two
    // calls, which use the bound fields.
    bindViews();
    setTitleText(title);
    setListeners(this.leftListener, this.rightListener);
  }
  /**
   * 타이틀 세팅하는 함수.
   */
  private void setTitleText(String title){
	  titleView.setText(title);
  }
  /**
   * 버튼 클릭 리스너 세팅하는 함수.
   */
  private void setListeners(View.OnClickListener leftClickListener, View.OnClickListener rightClickListener){
	  // Each button gets its listener only when one is given.
	  if(leftClickListener != null && rightClickListener != null) {
		  leftButton.setOnClickListener(leftClickListener);
		  rightButton.setOnClickListener(rightClickListener);
	  } else if(leftClickListener != null && rightClickListener == null) {
		  leftButton.setOnClickListener(leftClickListener);
	  } else if(rightClickListener != null) {
		  rightButton.setOnClickListener(rightClickListener);
	  }
  }
  
  @Override
  public void onDetachedFromWindow() {
    try {
      // An IllegalArgumentException from the superclass during detach is logged and swallowed
      // instead of propagating.
      super.onDetachedFromWindow();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }
  /**
   * 바인딩하는 함수.
   */
  private void bindViews(){
	  titleView = (TextView) findViewById(R.id.tv_title);
	  leftButton = (Button) findViewById(R.id.bt_left);
	  rightButton = (Button) findViewById(R.id.bt_right);
  }
  
  private Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//클릭 결과를 서버에서 받아와서 URL을 완성한다.
			JSONObject json = (JSONObject) msg.obj;			
			int seq = -1;			
			try {
				// seq stays -1 when result is false, when seq is null or missing, or when reading
				// the JSON throws, including when msg.obj is null.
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
			// seq travels as a string, so a failed or missing server value arrives as "-1".
			intent.putExtra("seq", "" + seq);
			intent.putExtra("platformNo", "9999");
			intent.putExtra("ad_type", "3");			//dialog
			intent.putExtra("advertiserNo", ad.getChannelCode());
			((Activity) context).startActivity(intent);
			// This must come before dismiss so the dismiss listener sees the click.
			clicked = true;
			AdDialog.this.dismiss();
		}
  	};
}

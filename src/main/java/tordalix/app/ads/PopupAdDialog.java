/*
 * Dim, non-cancellable dialog that shows a popup ad image with a title and two buttons whose
 * listeners come from the caller. Tapping the image sends a click request through HttpProtocol
 * with ad_type 3. resultHandler then opens HandaWebActivity, sets clicked and dismisses, so the
 * owner's dismiss listener can read isClicked. The views are created in onCreate, so nothing is
 * bound until the dialog is shown. The context must be an Activity.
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

import tordalix.app.libs.network.HttpProtocol;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class PopupAdDialog extends Dialog{
	
    private Context context;
    private String title;
    private View.OnClickListener leftListener = null;
    private View.OnClickListener rightListener = null;

    private TextView titleText;
    private Button leftButton;
    private Button rightButton;
    ImageView adImage;
    boolean clicked = false;
    tordalix.app.ads.model.AdConfig adData = null;

	Bitmap image;
	
    public boolean isClicked() {
		return clicked;
	}

	/**
	 * singleListener becomes the left button's listener; since back cannot cancel, the buttons or
	 * an ad click are the ways out.
	 */
	public PopupAdDialog(Context context, String title , Bitmap image, View.OnClickListener singleListener, View.OnClickListener rightListener , tordalix.app.ads.model.AdConfig adData) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.adData = adData;
        this.leftListener = singleListener;
        this.image = image;
        this.rightListener = rightListener;
        setCancelable(false);
    }

    /**
     * Callback when dialog created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_ad);
        
        // Replaces the calling thread's StrictMode policy with one that permits every operation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        adImage = (ImageView)findViewById(R.id.ivAd);
        adImage.setImageBitmap(image);
        adImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an ad record a tap does nothing.
				if( adData != null )
				{
					HttpProtocol protocol = new HttpProtocol(context);
					protocol.setShowProgress(false);
					protocol.setHost(((AdApplication) context.getApplicationContext()).getAdConfig().getHost());
					protocol.setPath("/office/api_v2.php");
					protocol.addParam("partner_code", "mobile_android");
					protocol.addParam("app_no", AdManager.getInstance().appNo+"");
					protocol.addParam("banner_no", adData.getTitle());
					protocol.addParam("ad_type", "3");
					protocol.addParam("platform_no", "10000");			
					protocol.addParam("advertiser_no", adData.getChannelCode());
					protocol.setSuccessHandler(resultHandler);
					
					protocol.request("set.click.try");
				}		
			}
		});
        // bindViews runs after setContentView and before the two setters that use its views.
        bindViews();
        setTitleText(title);
        setButtonListeners(leftListener, rightListener);
    }

    private void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Each button gets its listener only when one is given.
     */
    private void setButtonListeners(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // A button that gets no listener here keeps any listener the layout gave it.
        if (leftListener != null && rightListener != null) {
            leftButton.setOnClickListener(leftListener);
            rightButton.setOnClickListener(rightListener);
        } else if (leftListener != null && rightListener == null) {
            leftButton.setOnClickListener(leftListener);
        } else if (rightListener != null) {
            rightButton.setOnClickListener(rightListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // An IllegalArgumentException while detaching is logged and swallowed.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {

        titleText = (TextView) findViewById(R.id.tv_title);
        leftButton = (Button) findViewById(R.id.bt_left);
        rightButton = (Button) findViewById(R.id.bt_right);
    }
    
    private Handler resultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// seq stays -1 unless result is true and seq is not null; a reply without result only
			// logs.
			int seq = -1;
			JSONObject json = (JSONObject) msg.obj;
			
			try {
				if (json.getBoolean("result")
					&& !json.isNull("seq") ) {
					seq = json.getInt("seq");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// If the link contains "&referrer", a comma and the package name are appended.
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
			intent.putExtra("ad_type", "3");
			intent.putExtra("advertiserNo", adData.getChannelCode());
			((Activity)context).startActivity(intent);
			
			// Set before dismiss so the caller's dismiss listener sees the click.
			clicked = true;
			dismiss();
		}
	};
}

/*
 * Wraps an EndingAdView in a translucent dialog with a title and two buttons, and relays the ad
 * view's outcome to a caller-supplied Handler. The constructor picks the publisher, media and
 * section codes from the ad config and starts loading the ad at once. onCreate later inflates the
 * layout, puts the ad view first in LLayoutForAD and wires the buttons. Results arrive through the
 * AdListner callbacks and become message 0 or 1 on the handler.
 */
package tordalix.app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretec.android.listner.AdListner;
import com.dorretec.android.view.EndingAdView;

public class EndingAdDialog extends Dialog  implements AdListner {
	
	
	Context context;
	
	private String title;
	
	private View.OnClickListener leftListener = null ;
	private View.OnClickListener rightListener = null ;

	private TextView titleText;
	private Button leftButton;
	private Button rightButton;
	
	private EndingAdView adView = null;
	
	private Handler handler = null;
	
	/**
	 * Error codes accepted by onFailedToReceive; each of them sends message 1.
	 */
	final int failureCode100 = -100;
	final int failureCode200 = -200;
	final int failureCode300 = -300;
	final int failureCode400 = -400;
	final int failureCode500 = -500;
	final int failureCode600 = -600;
	final int failureCode700 = -700;
	
	/**
	 * Leaves the title and both listeners null, then overrides the setCancelable(false) of the
	 * full constructor so back can close the dialog.
	 */
	public EndingAdDialog(Context context) {
		this(context, null, null, null);
		setCancelable(true);
	}
	
	public EndingAdDialog(Context context, String title, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.title = title;
		this.leftListener = leftListener;
		this.rightListener = rightListener;
		setCancelable(false);
		
		// Ending Ad Create
		adView = new EndingAdView(context);
		// All three codes follow the same test: a market of "google" takes the getGoogle variants,
		// any other market the plain ones. The application must be an AdApplication.
		adView.setAdViewCode(((AdApplication) this.context.getApplicationContext()).getAppConfig().getMarket().equals("google")?((AdApplication) this.context.getApplicationContext()).getAdConfig().getGooglePublisherCode():((AdApplication) this.context.getApplicationContext()).getAdConfig().getPublisherCode(), ((AdApplication) this.context.getApplicationContext()).getAppConfig().getMarket().equals("google")?((AdApplication) this.context.getApplicationContext()).getAdConfig().getGoogleMediaCode():((AdApplication) this.context.getApplicationContext()).getAdConfig().getMediaCode(), ((AdApplication) this.context.getApplicationContext()).getAppConfig().getMarket().equals("google")?((AdApplication) this.context.getApplicationContext()).getAdConfig().getGoogleSectionCode():((AdApplication) this.context.getApplicationContext()).getAdConfig().getSectionCode() );
		if(adView != null){		
			adView.setAdListner(this); // listener
			adView.startEndingAdView();
		}
      
	}
	
	/**
	 * Set this right after construction. Without a handler the ad view's result is ignored.
	 */
	public void setHandler(Handler handler)
	{
		this.handler = handler;
		
	}

	/**
	 * Callback when dialog created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	    // Replaces the window's attributes with fresh ones that only dim the content behind by
	    // 0.8.
	    layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    layoutParams.dimAmount = 0.8f;
	    getWindow().setAttributes(layoutParams);
	    setContentView(R.layout.mezzo_ending_dialog);

	    // bindViews must run first, since the two calls after it use the views it finds.
	    bindViews();
	    setTitleText(title);
	    setButtonListeners(leftListener, rightListener);


	}
	
	
	private void setTitleText(String text){
	   
		titleText.setText(text);
	}
	
	private void setButtonListeners(View.OnClickListener leftListener,View.OnClickListener rightListener){
		
		// Each button gets its listener only when one is given.
		if(leftListener != null)
	        	leftButton.setOnClickListener(leftListener);
		if(rightListener != null)
	        	rightButton.setOnClickListener(rightListener);
	}
	

	private void bindViews() {
		
		titleText = (TextView)findViewById(R.id.tv_title);
	    leftButton = (Button)findViewById(R.id.bt_left);
	    rightButton = (Button)findViewById(R.id.bt_right);
	    
		// The ad view gets 270 by 405 density-independent pixels, e.g. 540 by 810 pixels at
		// density 2; the context must be an Activity.
		int widthPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, (((Activity)context).getResources().getDisplayMetrics()));
		int heightPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 405, (((Activity)context).getResources().getDisplayMetrics()));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels,heightPixels);

		adView.setLayoutParams(params);
		
		((LinearLayout)findViewById(R.id.LLayoutForAD)).addView(adView,0);
	  

	}
	
	public EndingAdView getAdView() {
		return adView;
	}
	/**
	 * A replacement view gets no listener and no started load, and callbacks from the old view
	 * stop passing the adView check.
	 */
	public void setAdView(EndingAdView adView) {
		this.adView = adView;
	}
	
	
	@Override
	public void onChargeableBannerType(View view, boolean isChargeable) {
		Log.e("HandaAD", "onChargeableBannerType");
		// Callbacks from other views, or before a handler is set, are dropped; chargeable sends 0,
		// otherwise 1.
		if( view == adView && handler != null ) {
			if (isChargeable) {
				handler.sendEmptyMessage(0);
			}
			else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onFailedToReceive(View view, int errorCode) {
		Log.e("HandaAD", "onFailedToReceive");
		if( view == adView && handler != null ) {
			// The seven listed codes send 1 and 0 sends 0; any other code sends nothing, so the
			// handler may never hear back.
			switch (errorCode) {
			case failureCode200:
			case failureCode300:
			case failureCode400:
			case failureCode500:
			case failureCode600:
			case failureCode700:
			case failureCode100:
				handler.sendEmptyMessage(1);
				break;
			case 0:		
				handler.sendEmptyMessage(0);
				break;
			}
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
}

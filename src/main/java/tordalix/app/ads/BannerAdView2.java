/*
 * Shows one banner ad as an image view. loadAd picks a random record from AdManager's shared list
 * whose priority has bit 1 set and downloads its image on a worker thread. Back on the UI thread,
 * it applies the image and reports success or failure to the BannerAdListener. A touch release
 * after a pick reports a click and sends a click request, and clickHandler then opens
 * HandaWebActivity. setListener must come before loadAd, and the context must be an Activity.
 */
package tordalix.app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import tordalix.app.libs.network.HttpProtocol;

import org.json.JSONObject;

public class BannerAdView2 extends ImageView {
	Context context;
	protected BannerAdListener listener = null;
	
	
	
	/**
	 * Record chosen by the latest loadAd, read by onTouchEvent and clickHandler; it is null while
	 * no pick has succeeded, so touches then do nothing.
	 */
	tordalix.app.ads.model.AdConfig ad = null;

	public BannerAdView2(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setListener(BannerAdListener listener) {
		this.listener = listener;
	}
	
	public void loadAd() {
		
		ArrayList<tordalix.app.ads.model.AdConfig> adRecord = AdManager.getInstance().adStatusRecords;
		
		if (adRecord != null && adRecord.size() > 0) {
			
			setClickable(true);
			
			try {				
				ad = null;
				int count = 0;
				// Draws at random with replacement until a record with priority bit 1 appears;
				// count caps the tries, so with 3 records the loop stops after 17 misses and ad
				// stays null.
				while (ad == null) {
					ad = adRecord.get((int) (Math.random() * adRecord.size()));
					if ((ad.getPriority() & 1) == 1) {
						break;
					}
					ad = null;
					
					if (count > adRecord.size() * 5) {
						break;
					}
					count++;
				}
				
				if (ad == null) {
					listener.onAdFailed3();
					return;
				}

				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The value of getStartDate is used as the image address; the download
						// runs off the UI thread and the view is only touched inside
						// runOnUiThread.
						final Bitmap bitmap = downloadBitmap(ad.getStartDate());
						((Activity) context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if (bitmap != null) {
										listener.onAdLoaded3(ad.getTitle());
									} else {
										listener.onAdFailed3();
									}
				
									// getMaxShow of 1 paints the background with the color string
									// from getEndDate, or white if parsing fails; 2 stretches the
									// image with FIT_XY; other values change nothing.
									if (ad.getMaxShow() == 1) {
										try {
											setBackgroundColor(Color.parseColor(ad.getEndDate()));
										} catch (Exception e) {
											setBackgroundColor(Color.parseColor("#ffffff"));
										}
									} else if (ad.getMaxShow() == 2) {
										setScaleType(ScaleType.FIT_XY);
									}
									setImageBitmap(bitmap);
								} catch (Exception e) {
									listener.onAdFailed3();
								}
							}
						});
					}
				}).start();
				
			} catch (Exception e) {
				listener.onAdFailed3();
			}
		} else {
			listener.onAdFailed3();
		}
	}
	
	private Bitmap downloadBitmap(String url) {
		
		Bitmap bm = null;
		
		try {
			// Unreachable addresses and undecodable data both yield null, which loadAd reports as
			// onAdFailed3.
			bm = BitmapFactory.decodeStream(new URL(url).openStream());
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return bm;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is 60 scaled by xdpi over 160, e.g. xdpi 320 gives 120 pixels; width is whatever
		// the parent offers.
		int heightMeasure = Math.round(context.getResources().getDisplayMetrics().xdpi / 160 * 60);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightMeasure);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Only the release of a touch counts as a click; the event still reaches the superclass
		// afterwards.
		case MotionEvent.ACTION_UP:
			if (ad != null) {
				listener.onAdClicked3(ad.getTitle());
				
				HttpProtocol protocol = new HttpProtocol(context);
				protocol.setShowProgress(false);
				protocol.setHost(((AdApplication) context.getApplicationContext()).getAdConfig().getHost());
				protocol.setPath("/office/api_v2.php");
				protocol.addParam("partner_code", "mobile_android");
				protocol.addParam("app_no", AdManager.getInstance().appNo+"");
				protocol.addParam("banner_no", ad.getTitle());
				protocol.addParam("ad_type", "1");
				protocol.addParam("platform_no", "10000");
				protocol.addParam("advertiser_no", ad.getChannelCode());
				protocol.setSuccessHandler(clickHandler);
				
				protocol.request("set.click.try");
			}
			break;
		}
		
		invalidate();
		
		return super.onTouchEvent(event);
	}
	
	private Handler clickHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// seq stays -1 unless the reply's result is true and seq is not null; a malformed
			// reply is logged and the page still opens.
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
			
			String request_url = ad.getImageUrl();
			// When the address contains "&referrer", a comma and the app's package name are
			// appended.
			if(request_url.indexOf("&referrer") != -1)
			{
				request_url += "," + context.getPackageName();
			}
			Intent intent = new Intent(context, HandaWebActivity.class);
			intent.putExtra("url", request_url);
			intent.putExtra("ad_no",  ad.getTitle() );
			intent.putExtra("seq", seq+"");
			intent.putExtra("platformNo", "10000");
			intent.putExtra("ad_type", "1");
			intent.putExtra("advertiserNo", ad.getChannelCode());
			((Activity)context).startActivity(intent);
		}
	};
}

/*
 * Image view that picks a random banner-flagged ad from AdManager's list, downloads its image on a
 * worker thread, and shows it, reporting shown or failed to its AdViewListener. loadAd sets the
 * shared ad field that onTouchEvent and clickHandler read later, so touches send nothing until an
 * ad has been chosen. When an image is shown, it also writes a per-ad record of today's date, the
 * device id and the counters through AdManager. Releasing a touch on the view sends a
 * set.click.try request, and the reply opens HandaWebActivity with the ad's getImageUrl value. The
 * height is fixed from screen density, while the width follows the parent.
 */
package tordalix.app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import tordalix.app.ads.model.AdConfig;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

public class BannerAdView extends ImageView {
	protected AdViewListener listener = null;
	Context context;
	AdConfig ad = null;
	public BannerAdView(Context context) {
		super(context);
		this.context = context;	
	}
	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
	public void loadAd() {
		//광고 정보를 로드
		ArrayList<AdConfig> adList = AdManager.getInstance().adCapRecords;		
		if (adList == null || adList.size() == 0) {
			// setListener must have been called before loadAd, since every outcome, including this
			// one, goes straight to the listener.
			listener.onAdFailed6();
			return;
		}
		// Without this, a plain ImageView would decline ACTION_DOWN and would never receive the
		// ACTION_UP that onTouchEvent acts on.
		setClickable(true);		//무조건 Click 이벤트를 받기 위해서 설정한다.
		try {
			ad = null;
			int counter = 0;
			
			// Draws are made with replacement, so the same ad may be tried again. An ad is kept
			// only when bit 0x01 of its priority is set and isCapReached is false for its title;
			// for example, priority 5 (binary 101) passes and priority 6 (binary 110) fails.
			while (ad == null) {
				int i = (int)(Math.random() * adList.size());
				ad = adList.get(i);	
				//이 광고가 배너 광고가 아니면 넘어간다.
				int priority = ad.getPriority();				
				if ((priority & 0x01) != 1) {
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
			
			if (ad == null) {		//딱히 보여줄 광고가 없다.
				listener.onAdFailed6();
				return;
			}
						
			//메인 스레드에서의 네트워크 접근을 허용
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			//이미지를 로드
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The image is fetched from the URL held in getStartDate off the UI thread,
					// and the result is handled on the UI thread because views may only be changed
					// there.
					final Bitmap bitmap = downloadBitmap(ad.getStartDate());
					((Activity) context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								if (bitmap != null) {
									listener.onAdShown2(ad.getTitle(), ad.getChannelCode());		//노출 처리
									/// 설치 검색수 업데이트
									ArrayList<String> records = AdManager.getInstance().loadRecords(context, ad.getTitle());
									ArrayList newRecords = new ArrayList<String>();
									String strImpTime = "0";		//일별 설치  통계용
									String strImpTotal = "0";		//누적 설치 통계용
									// Counters carry over only when the stored record's first
									// entry is today's yyyyMMdd date, in which case entries 2 and
									// 3 are read. For example, [today, id, "4", "10"] becomes
									// [today, deviceId, "5", "10"], while a record from another
									// day becomes [today, deviceId, "1", "0"].
									if(records.size() != 0 && records.get(0).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
										strImpTime = records.get(2);
										strImpTotal = records.get(3);
									}				
									//1. 노출 되었으니 설치 통계를 업데이트 한다.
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
								} else {
									listener.onAdFailed6();
								}
								//배경색상
								if (ad.getMaxShow() == 1) {
									try {
										setBackgroundColor(Color.parseColor(ad.getEndDate()));
									} catch (Exception err) {
										setBackgroundColor(Color.parseColor("#ffffff"));
									}
								} else if (ad.getMaxShow() == 2) {
									setScaleType(ScaleType.FIT_XY);
								}
								//화면에 표시
								setImageBitmap(bitmap);			
							} catch (Exception err) {
								// Any exception in this block is reported as a failure, including
								// a stored record shorter than four entries or a counter that is
								// not a number.
								listener.onAdFailed6();
							}
						}
					});
				}
			}).start();
			
		} catch (Exception err) {
			listener.onAdFailed6();
		}
	}
	//이미지 다운로드
	private Bitmap downloadBitmap(String url) {
		// Null on a bad URL, an IO failure or non-image data. It runs on loadAd's download thread.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		//높이는 xdpi 기준으로 계산한다.
		int height = Math.round(metrics.xdpi / 160 * 60);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		this.setMeasuredDimension(width, height);
	}
	
	//keydown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	//touch event 처리 함수
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Only a release counts. The listener hears of the click at once, while navigation waits
		// for clickHandler's reply. Nothing is flagged, so every release sends a fresh request.
		case MotionEvent.ACTION_UP:
			if(ad != null) {
				listener.onAdClicked6(ad.getTitle(), ad.getChannelCode());
				/// 클릭이 일어났으니 그 통계를 직접 서버로 전송함
				HttpProtocol http = new HttpProtocol(context);				
				http.setShowProgress(false);
				http.setHost(((AdApplication) context.getApplicationContext()).getAdConfig().getHost());
				http.setPath("/office/api_v2.php");
				
				http.addParam("partner_code", "mobile_android");
				http.addParam("app_no", ""+AdManager.getInstance().appNo);            
				http.addParam("banner_no", ad.getTitle());
				http.addParam("ad_type", "1"); //banner           
				http.addParam("platform_no", "9999");
				http.addParam("advertiser_no", ad.getChannelCode());
				http.setSuccessHandler(clickHandler);
				http.request("set.click.try");
			}
			break;
		}
		invalidate();
		return super.onTouchEvent(event);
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
			
			// For the banner, the page opened comes from getImageUrl; the same "&referrer" rule
			// then appends the package name after a comma.
			String url = ad.getImageUrl();	//현재 광고의 링크 URL을 사용함
			//리퍼러 정보를 붙여 보낸다.
			if(url.indexOf("&referrer") != -1) {
				url = url + "," + context.getPackageName();	//referrer 정보를 넣음
			}
			
			Intent intent = new Intent(context, HandaWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("ad_no", ad.getTitle());
			intent.putExtra("seq", "" + seq);
			intent.putExtra("platformNo", "9999");
			// ad_type 1 marks the banner in both the click request and the page extras; unlike the
			// dialog ads, the view is neither dismissed nor flagged here.
			intent.putExtra("ad_type", "1");			//banner
			intent.putExtra("advertiserNo", ad.getChannelCode());
			((Activity) context).startActivity(intent);
		}
  	};
}

/*
 * Requests a 3D ad, downloads its media file and shows it through an AdOverlay on the hosting
 * Activity, reporting outcomes to an AdListner. A caller sets the ad view code and user fields,
 * then calls startService. That fetches an advertising id and registers the code, then builds the
 * request URL off the main thread and passes a Request3D to nt.execute. When error_code is 0, the
 * first item's file is downloaded, and download completion calls create to open the overlay.
 * Overlay callbacks send the impression report, open the click URL or close the overlay. Failures
 * reach onFailedToReceive as negative codes, and 0 is sent once the overlay is opened.
 */
package com.dorretec.android.view.netus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorretec.android.listner.AdListner;
import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.TraceGPS;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ShareUtil;
import com.dorretec.android.view.netus.network.Data3D;
import com.dorretec.android.view.netus.network.DataList3D;
import com.dorretec.android.view.netus.network.DataNT3D;
import com.dorretec.android.view.netus.network.Request3D;
import com.brilavik.common.MzLog;
import com.brilavik.common.downloadmanager.DownloadListManger;
import com.brilavik.common.downloadmanager.DownloadResultListener;
import com.brilavik.common.downloadmanager.FileData;
import com.brilavik.common.network.Nt;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestSimple;
import com.netus.k1.ad.AdCallback;
import com.netus.k1.ad.AdOverlay;

import java.util.Calendar;
import java.util.Locale;

public class AD3DView extends View implements AdInfoKey, InterBannerKey {

	private AdListner mAdListner = null;
	/**
	 * Set from the setAdViewCode completion result; when false, request reports -1000 instead of
	 * building a request. Starts true.
	 */
	private boolean adInterval = true;
	/**
	 * Turned on by the background thread in common when manifest meta-data DEBUG_MODE is "1"; it
	 * only gates some logging.
	 */
	private boolean mDebug = false;
	/**
	 * Turned on by the background thread in common when the stored GPS preference is "1"; read
	 * when commonHandler dispatches.
	 */
	private boolean mIsGPSUse = false;
	/**
	 * Targeting values stay empty strings until their setters run; request and getUrl pass them
	 * all to getParam3D.
	 */
	private String publisher = "";
	private String media = "";
	private String section = "";
	private String userGender = "";
	private String userAge = "";
	private String account = "";
	private String email = "";
	/**
	 * First item of the last successful response, cleared by startService; the overlay callbacks
	 * read its impression and click API values from it.
	 */
	private Data3D adData;
	/**
	 * Replaced by a new instance for each ad request and each impression report; onDestroy cancels
	 * whichever instance is current.
	 */
	private Nt nt;
	private String codeType = "java";
	private static final String SHAREDFILENAME = "mzNetus3DFileList";
	/**
	 * Bundle key under which create hands the downloaded file name to the overlay.
	 */
	private static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
	private DownloadListManger downloadListManger;

	public AD3DView(Context context) {
		this(context, 0);
	}

	/**
	 * movieDelay goes to downloadListManger.setTime; the one-argument constructor passes 0.
	 */
	public AD3DView(Context context, int movieDelay) {
		super(context);
		codeType = "java";
		common(movieDelay);
		init();
	}


	/**
	 * Cancels only the current nt; an open overlay is not closed here.
	 */
	public void onDestroy() {
		if (nt != null) {
			nt.cancel(true);
		}

	}

	private void common(int movieDelay) {
		downloadListManger = new DownloadListManger(getContext(),  MzLog.ISLOG);
		downloadListManger.setTime(movieDelay);
		nt = new Nt(getContext(), new Handler(), true, true);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the exact string "1" enables GPS tracing; null or any other value
					// leaves it off.
					String gps = ShareUtil.getInstance().getIsGPS(getContext());
					if (gps != null && "1".equals(gps)) {
						mIsGPSUse = true;
					}
					// Any exception from this lookup, such as a missing package, is caught below
					// and logged only if debug mode is already on.
					ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
					if (ai != null) {
						Object object = ai.metaData.get("DEBUG_MODE");
						if (object != null) {
							String msg = object.toString();
							if (msg.toString().equals("1")) {
								mDebug = true;
							}
						}
					} else if (mDebug) {
						MzLog.d("Fail getPackageInfo ");
					}
				} catch (Exception e) {
					if (mDebug) {
						MzLog.d("Publisher load fail : " + e.toString());
					}
				}

			}
		});
		t.start();

		// Posted straight from the constructor, so commonHandler reads mIsGPSUse when this message
		// is dispatched.
		commonHandler.sendEmptyMessage(0);
	}

	/**
	 * Built without a Looper argument, so it is bound to the constructing thread; location is
	 * traced before normal dispatch.
	 */
	private Handler commonHandler = new Handler() {
		public void dispatchMessage(Message msg) {

			if (mIsGPSUse) {
				TraceGPS.GetDeviceLocation(getContext(), mDebug);
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * The flow is: advertising id, then ad view code registration, then request, each started from
	 * the previous listener.
	 */
	public void startService() {
		adData = null;
		Handler handler = new Handler();
		ShareUtil.OnAdvertisingIdListener onAdvertisingIdListener = new ShareUtil.OnAdvertisingIdListener() {

			@Override
			public void onAdvertisingId(String advertisingType) {
				ShareUtil.AdViewCodeCompleteListener completeListener1 = new ShareUtil.AdViewCodeCompleteListener() {

					@Override
					public void AdViewCodeComplete(boolean advertisingType) {		
						adInterval = advertisingType;
						request("java");
					}
				};
				// The completion's boolean becomes adInterval, which decides whether request
				// reports -1000 or contacts the server.
				ShareUtil.getInstance().setAdViewCode(getContext(), publisher, media, section, 4, 3, codeType, completeListener1);


			}
		};
		ShareUtil.getInstance().getAdvertisingIdForResult(handler, getContext(), onAdvertisingIdListener);
	}

	/**
	 * The parameter shadows the field; startService always passes "java".
	 */
	private void request(String codeType) {
		if (!adInterval) {
			onFailedToReceive(-1000);
		} else {
			// Created on the calling thread so the request starts there once the worker thread
			// hands over the URL in msg.obj.
			Handler handler = new Handler() {
				public void dispatchMessage(Message msg) {
					Request3D requestNetus = new Request3D(getContext(), String.valueOf(msg.obj), null);
					requestNetus.setConnectionListener(connectionListener);
					nt = new Nt(getContext(), new Handler(), true, true);
					nt.setProgressbarListener(progressbarListener);
					nt.execute(new RequestNTCommon[]{requestNetus});
					super.dispatchMessage(msg);
				}
			};

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						// If building the URL throws, the error is only printed: no message is
						// sent and the listener hears nothing.
						String url = UrlManager.getInstance().url3D(getContext()) + new ParamManager(getContext()).getParam3D(userAge, email, account, userGender, publisher, media, section, String.valueOf(1), codeType);
						msg.obj = url;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Maps outcomes to codes: not supported and NETWORK_FAIL give -100, SERVER_FAIL -200,
	 * NETWORK_DATA_NULL or an empty list -700, and a nonzero error_code passes through unchanged,
	 * e.g. 5 reaches the listener as 5.
	 */
	final private OnConnectionListener connectionListener = new OnConnectionListener(){

		@Override
		public void onInternetNotSupport(Context context,
				RequestNTCommon request, Message msg) {

			onFailedToReceive(-100);

		}

		@Override
		public void onConnection(Context context, RequestNTCommon.CONNECTION connect,
				RequestNTCommon request, Message msg) {

			if(connect == RequestNTCommon.CONNECTION.NETWORK_SUCCESS){
				DataNT3D dataNT = (DataNT3D) request.getResult();
				int errorCode = Integer.valueOf(dataNT.getError_code());
				switch (errorCode) {
				case 0:
					// The banner type is reported before the list is checked, so it can arrive
					// even when -700 follows.
					chargeableBannerType(dataNT);
					DataList3D dataList = dataNT.getList3d();
					if(dataList.size() > 0){
						adData = (Data3D) dataList.get(0);
						FileData fd = new FileData();
						fd.setFileName(adData.getImg_name());
						fd.setEndDate(adData.getEnd_datetime());
						// The start date is the current time in milliseconds as a string, while
						// the end date comes from the server.
						fd.setStartDate(String.valueOf(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()));
						movieFileDownload(adData.getImg_path(), fd, downloadResultListener);

					}else{
						onFailedToReceive(-700);

					}

					break;

				default:
					onFailedToReceive(errorCode);
					break;
				}
			}else if(connect == RequestNTCommon.CONNECTION.NETWORK_FAIL){
				onFailedToReceive(-100);
			}else if(connect == RequestNTCommon.CONNECTION.SERVER_FAIL){
				onFailedToReceive(-200);
			}else if(connect == RequestNTCommon.CONNECTION.NETWORK_DATA_NULL){
				onFailedToReceive(-700);
			}

		}
	};


	/**
	 * An ad_type of "4", in any case, reports false and any other non-empty value reports true; a
	 * null or empty type sends no callback.
	 */
	private void chargeableBannerType(DataNT3D dataNT){
		String adType = dataNT.getAd_type();
		if(adType != null && adType.length()>0){
			if(adType.equalsIgnoreCase("4")){
				onChargeableBannerType(false);
			}else{
				onChargeableBannerType(true);
			}



		}
	}

	private void onChargeableBannerType(boolean type){

		if(mAdListner != null){
			mAdListner.onChargeableBannerType(this, type);
		}
	}

	private void movieFileDownload(String url, FileData fd, DownloadResultListener resultListener){
		if(downloadListManger != null){

			downloadListManger.create(url, fd, resultListener, SHAREDFILENAME);
		}
	}


	/**
	 * Result 0 or manager status 5 both call create, which closes any open overlay first; results
	 * 1, 2, 3 and 6 give -900, and other values are ignored.
	 */
	private DownloadResultListener downloadResultListener = new DownloadResultListener() {

		@Override
		public void downloadResult(int error) {
			switch (error) {
			case 0:

				create();
				break;

			// download failures
			case 1:
			case 2:
			case 3:
			case 6:
				onFailedToReceive(-900);
				
				break;
				
			default:
				break;
			}
		}


		@Override
		public void downloadManager(int status) {

			switch (status) {
			case 5:
				create();
				break;

			default:
				break;
			}
		}
	};


	/**
	 * Must be set before startService, since registration and the URL read these fields.
	 */
	public void setAdViewCode(String publisher, String media, String section) {
		this.publisher = publisher;
		this.media = media;
		this.section = section;
	}

	/**
	 * Saves "1" or "0" under "Loaction" on a new thread, so the write may finish after this method
	 * returns.
	 */
	public void setLoaction(final boolean location) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String type = (location) ? "1" : "0";
				ShareUtil.getInstance().savePreferences(getContext(), "Loaction", "Loaction", type);
			}
		});
		t.start();
	}

	/**
	 * Same as setLoaction, but stored under "Pakage".
	 */
	public void setPakageInfo(final boolean pakage) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String type = (pakage) ? "1" : "0";
				ShareUtil.getInstance().savePreferences(getContext(), "Pakage", "Pakage", type);
			}
		});
		t.start();

	}

	/**
	 * Both callbacks do nothing.
	 */
	final private Nt.OnProgressbarListener progressbarListener = new Nt.OnProgressbarListener(){

		@Override
		public void show() {

		}

		@Override
		public void hide() {

		}

	};


	/**
	 * Also carries 0 from create to signal that the overlay opened.
	 */
	private void onFailedToReceive(int errorCode){
		if(mAdListner != null){
			mAdListner.onFailedToReceive(AD3DView.this,errorCode);
		}else{
			MzLog.d("mAdListner is null : errorCode -> " + errorCode);
		}
	}

	private void init() {
		initalize();

	}

	private void initalize() {
		ShareUtil.getInstance().getMemory();

	}


	/**
	 * Runs on "Start Load"; the report's result is only logged and does not reach the listener.
	 */
	private void requestImpression_api(){
		MzLog.d("뷰 리포트 전송");
		RequestSimple request = new RequestSimple(getContext(), adData.getImpression_api(), null);
		request.setConnectionListener(new OnConnectionListener() {

			@Override
			public void onInternetNotSupport(Context context, RequestNTCommon request, Message msg) {
				MzLog.d("onInternetNotSupport ");
			}

			@Override
			public void onConnection(Context context, RequestNTCommon.CONNECTION connect, RequestNTCommon request, Message msg) {

				if(connect == RequestNTCommon.CONNECTION.NETWORK_SUCCESS){
					MzLog.d("뷰 리포트 전송 성공");
				}else{
					MzLog.d("뷰 리포트 전송 실패");
				}

			}
		});
		nt = new Nt(getContext(), new Handler(), false, false);
		nt.setProgressbarListener(progressbarListener);
		nt.execute(new RequestNTCommon[]{request});
	}
	
	
	/**
	 * Opens clickApi with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
	 * non-Activity context, and any failure, such as no matching app, is only printed.
	 */
	private void requestTouch(final String clickApi){
			
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				try {
					Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(clickApi));
					goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(goMarket);
					MzLog.i("clickApi : " + clickApi);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	private void closeAct(){

	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * A null argument is ignored and keeps the previous listener.
	 */
	public void setAdListner(AdListner adView) {
		if(adView != null){
			this.mAdListner = adView;
		}

	}

	
	/**
	 * 광고 URL 리턴
	 * @return url
	 */
	public String getUrl(String codetype){
		// Stays empty when building fails, after -800 is reported.
		String url = "";

		try {
			url = UrlManager.getInstance().url3D(getContext())
					+ new ParamManager(getContext()).getParam3D(userAge, email, account, userGender, publisher, media, section, String.valueOf(1), codetype);
		} catch (Exception e) {
			onFailedToReceive(-800);
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Since "AD Status" is checked first, a value such as "Load Fail" under that key matches
	 * neither inner branch and is ignored; the error branch covers only other keys.
	 */
	private AdCallback adCallback = new AdCallback() {

		@Override
		public void onTrigger(String key, String value) {
			try {
				MzLog.d("Key = " + key + ", Value = " + value);

				if(key.equals("AD Status")){
					if (value.equals("Start Load")){

						requestImpression_api();

					}else if(key.equals("AD Status") && value.equals("End AD")){//광고가 CLOSE시 들어오는 CALL

						requestTouch(adData.getClick_api());
						destroy();
					}

				}else if(key.equals("Error") || value.contains("Fail") || value.contains("fail")){
					
					MzLog.d("로딩 및 플레이 중 오류 발생");
					onFailedToReceive(-900);
					destroy();
				}else if(key.equals("AD Action")){//터치시 들어오는 CALL

					if(value.equals("1:1")){
						MzLog.d("랜딩 페이지 처리");
						requestTouch(adData.getClick_api());
						destroy();
					}else if(value.equals("9:9")){
						closeAct();
						MzLog.d("닫기 액션");
						destroy();
					}else{
						MzLog.d("etc액션");
					}

				}


			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	};

	/**
	 * Closing first means a second completion, from downloadResult and downloadManager, replaces
	 * the overlay instead of stacking one.
	 */
	private void create(){

		destroy();
		MzLog.d("AdOverlay : create");
		if(getContext() != null){

			// The cast requires the view to have been built with an Activity context; otherwise it
			// throws ClassCastException.
			Activity mActivity = (Activity) getContext();
			Bundle bundle = new Bundle();
			// The overlay gets the name reported by downloadListManger, not the URL.
			bundle.putString(EXTRA_FILE_PATH, downloadListManger.downloadFileName());

			MzLog.d("Context != null -> " + mActivity);



			AdOverlay.getObject().k1OnCreate(mActivity, adCallback, bundle); 
			onFailedToReceive(0);
		}else{
			onFailedToReceive(-800);
			MzLog.d("Context == null");
		}
	}

	/**
	 * Called by create and after the overlay ends, is closed, is clicked or fails; a null context
	 * reports -800.
	 */
	private void destroy(){

		MzLog.d("AdOverlay : destroy");
		if(getContext() != null){

			Activity mActivity = (Activity) getContext();


			MzLog.d("Context != null -> " + mActivity);

			AdOverlay.getObject().k1OnDestory(mActivity); 
		}else{
			onFailedToReceive(-800);
			MzLog.d("Context == null");
		}
	}

}

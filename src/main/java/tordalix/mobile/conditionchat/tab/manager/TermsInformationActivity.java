/*
 * Shows one terms document in a WebView, chosen by the "TYPE_INTENT_TERMS_INFO_TYPE" extra.
 * onCreate reads the extra, sets the title for the three known types, configures the WebView and
 * loads the address that Util.getTermsUrl returns for the type. TermsChromeClient drives the
 * progress bar from the page's progress, and TermsWebViewClient keeps every link inside the same
 * WebView. The back key walks the page history before closing the screen.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.Util;

public class TermsInformationActivity extends Activity{
	/**
	 * 멤버 변수 선언구간
	 */
	private TextView titleView;
	private RelativeLayout titleLayout;
	private WebView webView;
	private View titleBar;
	private ProgressBar progressBar;
	private String infoType;
	private String termsTitle;

	/**
	 * Set in onCreate to the most recently created screen and returned by getInstance.
	 */
	public static TermsInformationActivity instance = null;
	public static TermsInformationActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/***************************************************************
		 * 초기 변수 선언 구간 
		 ***************************************************************/
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_terms_infomation);

		Intent intent = getIntent();
		try {
			// Without the extra, infoType stays null: no title is set, and null is passed to
			// Util.getTermsUrl.
			if (intent.hasExtra("TYPE_INTENT_TERMS_INFO_TYPE")) 
				infoType = intent.getExtras().getString("TYPE_INTENT_TERMS_INFO_TYPE");

		} catch (Throwable e) {
			e.printStackTrace();
		}
		/***************************************************************
		 * 초기 변수 선언 구간 
		 ***************************************************************/
		//Layout Id 선언 구간
		titleBar = (View)findViewById(R.id.RLayoutForTitle);
		titleView = (TextView) titleBar.findViewById(R.id.tvTitle);
		webView = (WebView)findViewById(R.id.webview);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Stays hidden until TermsChromeClient reports progress below 100.
		progressBar.setVisibility(View.GONE);

		// Any type other than these three leaves the title as the layout provides it.
		if(infoType!=null && infoType.equals("term_clause")){
			titleView.setText(getResources().getString(R.string.convert_text_01));
		}else if(infoType!=null && infoType.equals("term_personal")){
			titleView.setText(getResources().getString(R.string.convert_text_02));
		}else if(infoType!=null && infoType.equals("term_sms")){
			titleView.setText(getResources().getString(R.string.convert_text_03));
		}
		webView.setVisibility(View.VISIBLE);

		//Layout Id 선언 구간

		/***************************************************************
		 * 웹 뷰 관련 설정 구간 
		 ***************************************************************/

		WebSettings set = webView.getSettings();

		webView.setBackgroundColor(Color.TRANSPARENT);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;

		if(densityDpi == 240){
			webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
		}else if(densityDpi == 160){
			webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		}else if(densityDpi == 120){
			webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
		}

		set.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each opening fetch the document from the network instead of the
		// cache.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setPluginState(WebSettings.PluginState.ON_DEMAND);
		set.setSupportMultipleWindows(false);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setDomStorageEnabled(true);
		set.setSaveFormData(true);
		set.setDefaultFontSize(13);
		set.setDefaultZoom(ZoomDensity.FAR);
		set.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Remote debugging of page contents is enabled only on API 19 and up, and only in
		// debuggable builds.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setWebChromeClient(new TermsChromeClient());
		webView.setWebViewClient(new TermsWebViewClient());
		String termsUrl = Util.getTermsUrl(this, infoType);
		webView.loadUrl(termsUrl);
	}
	/***************************************************************
	 * 웹 뷰 프로그레스시 프로그레스바 구성 구간 
	 ***************************************************************/
	private class TermsChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the bar is shown and at 100 it is hidden; the value is set in both cases.
			if( newProgress < 100 ) {
				progressBar.setVisibility(View.VISIBLE);
			} else if( newProgress == 100 ) {
				progressBar.setVisibility(View.GONE);
			}
			progressBar.setProgress(newProgress);
		}
	}
	/***************************************************************
	 * 웹 뷰 프로그레스시 프로그레스바 구성 구간 
	 ***************************************************************/
	/***************************************************************
	 * WebView 클라이언트 구간 
	 ***************************************************************/
	private class TermsWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Every error code is only logged, and the page shows whatever the WebView renders for
			// the failure.
			switch(errorCode){
			default :
				Log.e("TAG", "errorCode : "+errorCode);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	/***************************************************************
	 * WebView 클라이언트 구간 
	 ***************************************************************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key is consumed: it steps back through the WebView history, or closes the
		// screen when there is none. Every other key returns false without being passed to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			result = true;
			if (webView.canGoBack()) {
				webView.goBack();
			} else{
				this.finish();;
			}
		}
		return result;
	}

}

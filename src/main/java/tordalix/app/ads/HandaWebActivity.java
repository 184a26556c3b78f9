package tordalix.app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HandaWebActivity extends Activity {
    /**
     * Optional extras; any that are absent stay null and are sent as request parameters as they
     * are.
     */
    String adNo = null;
    String seq = null;
    String adType = null;
    String advertiserNo = null;
    String platformNo = null;
    private String url =  null;
    /**
     * Makes the record update and the click report happen only once per activity, even though
     * redirects and later navigation finish more pages.
     */
    boolean firstPageLoad = true;

    /**
     * Used as both the success and the error handler of openMarket, so the user reaches the link
     * whatever the server answers.
     */
    private Handler openUrlHandler = new Handler() {
        public void handleMessage(Message msg) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finish();
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras() is used without a null
        // check.
        url = intent.getExtras().getString("url");

        // An empty link closes the screen at once; the return keeps setup code from running.
        if(url == null || url.length() == 0) {
            finish();
            return;
        } else {
            if(intent.hasExtra("ad_no")) {
                adNo = intent.getExtras().getString("ad_no");
            }
            if(intent.hasExtra("seq")) {
                seq = intent.getExtras().getString("seq");
            }

            if(intent.hasExtra("ad_type")) {
                adType = intent.getExtras().getString("ad_type");
            }

            if(intent.hasExtra("advertiserNo")) {
                advertiserNo = intent.getExtras().getString("advertiserNo");
            }

            if(intent.hasExtra("platformNo")) {
                platformNo = intent.getExtras().getString("platformNo");
            }

            setContentView(R.layout.handa_activity_web);

            webView = (WebView) findViewById(R.id.webview);

            WebSettings webSettings = webView.getSettings();

            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            webSettings.setSupportMultipleWindows(false); // 새창 띄우기 허용 여부
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setUseWideViewPort(true);

            // Remote WebView debugging exists from KitKat (API 19) on and is enabled only for
            // debuggable builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);

            if(url.contains("market://")) {
                openMarket();
            } else {
                // 크롬브라우저 생성
                webView.setWebChromeClient(new ChromeClient());
                // webview 생성
                webView.setWebViewClient(new WebPageClient());
                // 웹뷰에 표시할 웹사이트 주소, 웹뷰 시작
                webView.loadUrl(url);
            }
        }
    }

    /**
     * 웹뷰
     */
    private WebView webView;

    /**
     * back key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is history and otherwise closes the activity,
        // consuming the key; other keys return false without calling super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * 웹페이지 client
     */
    private class WebPageClient extends WebViewClient {
        /**
         * Defers to the default, which lets the WebView load the link itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 최초 웹페이지 로딩 완료시 호출
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if(firstPageLoad) {
                firstPageLoad = false;
                // Only platform "9999" keeps the local record and reports from here; others just
                // show the page.
                if ("9999".equals(platformNo)) {
                    AdManager adManager = AdManager.getInstance();
                    ArrayList<String> records = adManager.loadRecords(HandaWebActivity.this, adNo);
                    ArrayList<String> list = new ArrayList<String>();
                    // Defaults used when there is no record from today.
                    String deviceId = "0";
                    String countStr = "0";
                    // Only today's record is carried on; it is assumed to hold four entries.
                    if (records.size() != 0 && records.get(0).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))){
                        deviceId = records.get(2);
                        countStr = records.get(3);
                    }

                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        String dateString = format.format(new Date());
                        // New record layout: today, this device's id, the carried third entry,
                        // then the count plus one, e.g. a stored "2" from today becomes "3", and a
                        // new day starts at "1". isCapReached reads this same layout.
                        list.add(dateString);
                        list.add(DeviceInfo.getDeviceId(HandaWebActivity.this));
                        list.add(deviceId);
                        String count = "" + (Integer.parseInt(countStr) + 1);
                        list.add(count);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The record is saved before the request is sent, regardless of the request's
                    // outcome.
                    adManager.saveRecords(HandaWebActivity.this, adNo, list);
                    final HttpProtocol req = new HttpProtocol(HandaWebActivity.this);
                    req.setShowProgress(false);
                    req.setHost(((AdApplication) HandaWebActivity.this.getApplicationContext()).getAdConfig().getHost());
                    req.setPath("/office/api_v2.php");
                    req.addParam("seq", seq);
                    req.addParam("partner_code", "mobile_android");
                    req.addParam("app_no", "" + AdManager.getInstance().appNo);
                    req.addParam("banner_no", adNo);
                    req.addParam("platform_no", platformNo);
                    req.addParam("ad_type", adType);
                    req.addParam("advertiser_no", advertiserNo);
                    // No handlers are set, so the reply is ignored.
                    req.request("set.click.success");
                }
            }
            super.onPageFinished(view, url);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                MessageDialog dialog = new MessageDialog(view.getContext(), message, false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                dialog.show();
            } catch(Throwable e) {
                result.confirm();
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Shows a progress indicator while reporting the click; openUrlHandler then opens the link and
     * closes the activity.
     */
    private void openMarket() {
        HttpProtocol req = new HttpProtocol(this);

        req.setShowProgress(true);
        req.setHost(((AdApplication) this.getApplicationContext()).getAdConfig().getHost());
        req.setPath("/office/api_v2.php");
        req.addParam("seq", seq);
        req.addParam("partner_code", "mobile_android");
        req.addParam("app_no", "" + AdManager.getInstance().appNo);
        req.addParam("banner_no", adNo);
        req.addParam("platform_no", platformNo);
        req.addParam("ad_type", adType);
        req.addParam("advertiser_no", advertiserNo);
        req.setSuccessHandler(this.openUrlHandler);
        req.setErrorHandler(this.openUrlHandler);
        req.request("set.click.success");
    }
}

/*
 * Runs a card payment inside a WebView. onCreate sends the item and device details to the server's
 * "pay.card" request, and responseHandler loads the returned page URL or shows the server's error.
 * While the page runs, PaymentWebViewClient handles in-page results (toapp:success/fail messages
 * and a trailing "close" path segment) and hands links that need other apps to those apps.
 * PaymentJsBridge lets page script report success, close the screen or step back. For the bank-pay
 * app, three callback parameters are kept in fields until onActivityResult posts them back to the
 * WebView with the app's result.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Success paths refresh other screens through their static getInstance accessors. When the stored
 * chat flag is "Y" and a BookingViewActivity instance exists, they also clear the flag and finish
 * that screen.
 */
public class PaymentByCardActivity extends Activity {
    /**
     * Holds the most recently created instance for getInstance. It is set in onCreate before the
     * item check, so it is set even when the activity finishes at once.
     */
    private static PaymentByCardActivity current;
    private final String logTag = "PaymentByCardActivity";
    /**
     * The three callbackParam fields are filled by parseCallbackParams from the bank-pay launch
     * URL. They are read later in onActivityResult, so they must survive until the bank-pay app
     * returns. Until a launch URL supplies them they stay null, and a null is appended as the text
     * "null".
     */
    private String callbackParam1;
    private String callbackParam2;
    private String callbackParam3;
    private WebView webView;
    /**
     * Request code passed to startActivityForResult for the bank-pay app. onActivityResult only
     * acts on the literal case 1, which matches this value.
     */
    private final int requestCode = 1;
    private String pendingParam = null;
    /**
     * Optional caller-supplied extra, forwarded unchanged to the server as from_method when
     * present.
     */
    String fromMethod = null;

    public PaymentByCardActivity() {
    }

    /**
     * Returns the last instance stored by onCreate, or null if none has been created yet.
     */
    public static PaymentByCardActivity getInstance() {
        return current;
    }

    @Override
    protected void onDestroy() {
        // The decor view is handed to ViewCleaner before super.onDestroy, while the window and its
        // views still exist.
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status Bar 색깔 변경
        if (Build.VERSION.SDK_INT >= 21) {  //LOLLIPOP 버전에서만 가능

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);   // 변경 가능하게 함
            int statusBarColor = getResources().getColor(R.color.default_bg3);   // 색 변경
            getWindow().setStatusBarColor(statusBarColor);               //색 변경
        }

        Intent intent = getIntent();
        String itemNo = intent.getExtras().getString("item_no");
        current = this;
        // An item number is required for the server request. A null or empty extra ends the
        // activity without loading any layout or page. getExtras() is assumed non-null here.
        if (itemNo == null || (itemNo != null && itemNo.toString().length() == 0))
            finish();
        else {
            // item_code_opt is optional and is only sent when the extra is present.
            String itemCodeOpt = intent.getExtras().getString("item_code_opt");

            if (intent.hasExtra("from_method"))
                fromMethod = intent.getExtras().getString("from_method");

            setContentView(R.layout.activity_payment_by_card);

            // 타이틀
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText("신용카드 결제");

            webView = (WebView) findViewById(R.id.webview);


            // 화면 밀도에 따른 기본 줌 설정
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Maps screen density to the WebView's default zoom: high density gives FAR, medium
            // gives MEDIUM and low gives CLOSE. Any other density keeps the WebView's default.
            int nValue = metrics.densityDpi;

            if (nValue == DisplayMetrics.DENSITY_HIGH) {
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else if (nValue == DisplayMetrics.DENSITY_MEDIUM) {
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            } else if (nValue == DisplayMetrics.DENSITY_LOW) {
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            }
            // Overview mode with a wide viewport lays the payment page out to fit the screen
            // width. JavaScript must stay enabled for both the page and the "android" bridge.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new PaymentChromeClient());
            webView.setWebViewClient(new PaymentWebViewClient());
            // Page script reaches PaymentJsBridge through the global name "android", for example
            // android.a("message") or android.b().
            webView.addJavascriptInterface(new PaymentJsBridge(), "android");
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setUseWideViewPort(true);

            // The request always carries device_id, mem_no, item_no and by_app="true".
            // item_code_opt and from_method are added only when non-null, and responseHandler
            // receives the reply.
            HttpProtocol http = new HttpProtocol(this);
            http.addParam("device_id", DeviceInfo.getDeviceId(this));
            http.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
            http.addParam("item_no", itemNo);
            if (itemCodeOpt != null)
                http.addParam("item_code_opt", itemCodeOpt);
            http.addParam("by_app", "true");
            if (fromMethod != null)
                http.addParam("from_method", fromMethod);
            http.setSuccessHandler(responseHandler);
            http.request("pay.card");
        }
    }

    /**
     * Expects a JSONObject in msg.obj. When result is true, the WebView loads poq_url. When result
     * is false, errmsg is shown only if present. Any JSON error is printed, and the screen then
     * stays with an empty WebView.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    boolean result = json.getBoolean("result");
                    if (result) {
                        String poq_url = json.getString("poq_url");
                        webView.loadUrl(poq_url);
                    } else {
                        if (!json.isNull("errmsg")) {
                            new MessageDialog(PaymentByCardActivity.this, json.getString("errmsg"), false).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    //전 페이지로 이동
    Handler backHandler = new Handler() {
        // Bridge calls arrive off the main thread. b() therefore posts what==0 here, and this
        // Handler was created on the thread that built the activity, so webView.goBack() runs on
        // that thread. Other message codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    webView.goBack();
                    Log.d("trace", "이전페이지 호출");
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        boolean flag = true;
        Log.d("trace", "onkey:" + keyCode + " " + webView.canGoBack());
        // 0x4 is KeyEvent.KEYCODE_BACK. The back key never navigates the WebView back. It always
        // asks whether to stop paying and finishes only if the dialog was confirmed. Returning
        // false for every other key skips super, so those keys are not handled here at all.
        if (keyCode == 0x4) {
            MessageDialog md = new MessageDialog(PaymentByCardActivity.this, "결제를 중단하시겠습니까?", true);
            final MessageDialog dialog = md;
            md.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface di) {
                    if (dialog.isConfirmed()) {
                        finish();
                    }
                }
            });
            md.show();
        } else {
            flag = false;
        }
        return flag;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the bank-pay launch (code 1) is handled. Results for any other request code are
        // ignored.
        switch (requestCode) {
            case 1:

                // The three values are read from the bank-pay app's result extras. data is used
                // without a null check.
                String bankpay_code = data.getExtras().getString("bankpay_code");
                String bankpay_value = data.getExtras().getString("bankpay_value");
                String hd_ep_type = data.getExtras().getString("hd_ep_type");

                // ___ webview 에 받은 결과값 넘기기
                StringBuilder callbackParam = new StringBuilder();

                // Builds a form body that combines the app's result with the three callback
                // parameters saved by parseCallbackParams. For example, bankpay_code=00 with
                // callbackParam1=X gives
                // "bankpay_code=00&...&callbackparam1=X&...&launchmode=android_app".
                callbackParam.append("bankpay_code=").append(bankpay_code);
                callbackParam.append("&bankpay_value=").append(bankpay_value);
                callbackParam.append("&hd_ep_type=").append(hd_ep_type);
                callbackParam.append("&callbackparam1=").append(callbackParam1);
                callbackParam.append("&callbackparam2=").append(callbackParam2);
                callbackParam.append("&callbackparam3=").append(callbackParam3);
                callbackParam.append("&launchmode=android_app");


                // History is cleared before the POST, so the pages before the bank-pay hand-off
                // are dropped from the WebView's back stack.
                webView.clearHistory();
                String url = "https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp";    // callbackfunc
                // The callback page is POSTed in the WebView with the built body, so the page can
                // continue the payment flow.
                webView.postUrl(url, EncodingUtils.getBytes(callbackParam.toString(), "BASE64"));


                break;
        }
    }

    // for KFTC
    private void parseCallbackParams(String reqParam) {
        // Splits on '&' and keeps the value after each callbackparam1/2/3= prefix; any other token
        // is ignored. For example, "x=1&callbackparam2=AB&" sets callbackParam2 to "AB". A key
        // that is not present keeps its earlier value. A repeated key keeps the last value.
        String params = reqParam;

        String[] tokens = params.split("&");

        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].startsWith("callbackparam1=")) {
                callbackParam1 = tokens[i].substring("callbackparam1=".length());
                Log.d(logTag, "mCallbackparam1 == " + callbackParam1);
            } else if (tokens[i].startsWith("callbackparam2=")) {
                callbackParam2 = tokens[i].substring("callbackparam2=".length());
                Log.d(logTag, "mCallbackparam2 == " + callbackParam2);
            } else if (tokens[i].startsWith("callbackparam3=")) {
                callbackParam3 = tokens[i].substring("callbackparam3=".length());
                Log.d(logTag, "mCallbackparam3 == " + callbackParam3);
            }
        }
    }

    /**
     * The methods exposed to page script: a(String) reports success with a message, a() closes the
     * screen, b() steps back in page history, and b(String) does nothing.
     */
    private class PaymentJsBridge {
        @JavascriptInterface
        public void a(final String msg) {
            // Before the message is shown, the home screen and table detail are refreshed if those
            // activities exist, so they reflect the purchase.
            if (MainActivity.getInstance() != null)
                MainActivity.getInstance().requestMyHome(false);

            if (TableDetailActivity.getInstance() != null)
                TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(PaymentByCardActivity.this));

            MessageDialog md = new MessageDialog(PaymentByCardActivity.this, msg, false);
            // On dismiss, the activity returns RESULT_OK with success=true and finishes. The 500
            // ms timer is started first and runs on its own after finish, then checks the chat
            // flag.
            md.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface diaInterface) {
                    // 500 ms total with 100 ms ticks. onTick does nothing, so only onFinish
                    // matters and it fires once after the delay.
                    new CountDownTimer(500, 100) {
                        public void onTick(long l) {
                        }

                        public void onFinish() {
                            if (PreferenceStore.getChatNeedFam(PaymentByCardActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentByCardActivity.this).equals("Y")) {
                                if (BookingViewActivity.getInstance() != null) {
                                    PreferenceStore.setChatNeedFam(PaymentByCardActivity.this, null);
                                    BookingViewActivity.getInstance().finish();
                                }
                            }
                        }
                    }.start();
                    Intent intent = new Intent();
                    intent.putExtra("success", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // On cancel, only the delayed chat-flag check runs. No result is set and the activity
            // is not finished.
            md.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    new CountDownTimer(500, 100) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            if (PreferenceStore.getChatNeedFam(PaymentByCardActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentByCardActivity.this).equals("Y")) {
                                if (BookingViewActivity.getInstance() != null) {
                                    PreferenceStore.setChatNeedFam(PaymentByCardActivity.this, null);
                                    BookingViewActivity.getInstance().finish();
                                }
                            }
                        }
                    }.start();

                }
            });
            md.show();

        }

        @JavascriptInterface
        public void b(final String msg) {
        }

        /**
         * Called by page script to close the payment screen without setting a result.
         */
        @JavascriptInterface
        public void a() {
            finish();
        }

        /**
         * The back step runs only when the WebView has history. The actual goBack is done by
         * backHandler.
         */
        @JavascriptInterface
        public void b() {
            if (webView.canGoBack()) {
                backHandler.sendEmptyMessage(0);
            }

        }
    }

    private class PaymentChromeClient extends WebChromeClient {

        /**
         * Replaces the page's JavaScript alert with a MessageDialog. JsResult.confirm() is called
         * when the dialog closes, so the page's script, which waits for that call, resumes only
         * then.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            Log.d("trace", message);
            try {
                MessageDialog dialog = new MessageDialog(view.getContext(), message, false);
                final JsResult alertResult = result;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        alertResult.confirm();
                    }
                });
                dialog.show();
            } catch (Throwable e) {
                // If the dialog cannot be created or shown, the alert is confirmed at once so the
                // page does not stay blocked.
                result.confirm();
                e.printStackTrace();
            }
            // Returning true tells the WebView the alert was handled here, so it shows no dialog
            // of its own.
            return true;
        }

    }

    /**
     * Decides for each navigation whether the WebView loads it, the activity reacts to it, or
     * another app opens it.
     */
    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A URL that contains none of these fragments is treated as page navigation. The
            // result schemes and the close path are checked there. A URL that contains any of them
            // is sent to an external app or store in the else branch below.
            if (!(url.contains("DroidXAntivirus.apk") || url.contains("droidxantivirus") || url.contains("droidx3host") || url.contains("vguardstart") || url.contains("vguardcheck") || url.contains("vguardend") || url.contains("ahnlabv3mobileplus") || url.contains("lottecard") || url.contains("smshinhanansimclick") || url.contains("smhyundaiansimclick") || url.contains("hdcardappcardansimclick")
                    || url.contains("http://m.ahnlab.com/kr/site/download")
                    || url.contains(".apk")
                    || url.contains("shinhan-sr-ansimclick")
                    || url.contains("lottesmartpay")
                    || url.contains("mpocket.online.ansimclick")
                    || url.contains("ansimclickscard")
                    || url.contains("ispmobile")
                    || url.contains("market")
                    || url.contains("mvaccinestart")
                    || url.contains("kftc-bankpay")
                    || url.contains("cloudpay")
                    || url.contains("hanaansim")
                    || url.contains("citispayapp")
                    || url.contains("appcard")
            ))
            {
                Log.d("trace", "shouldOverrideUrlLoading url:" + url);
                // Result messages have the form "toapp:<status>:<url-encoded text>". For example,
                // "toapp:fail:Card%20declined" splits into exactly 3 parts. A message that gives a
                // different part count falls through to the normal-navigation branch.
                String arr[] = url.split(":");

                if (arr.length == 3 && arr[0].compareTo("toapp") == 0) {
                    if (arr[0].compareTo("toapp") == 0) {
                        String msg = null;
                        try {
                            // The message part is URL-decoded as UTF-8. If decoding throws, msg
                            // stays null.
                            msg = URLDecoder.decode(arr[2], "utf-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        // "success" and "fail" are the only statuses handled. Any other status
                        // does nothing, and the URL is still blocked by the final return true.
                        if (arr[1].compareTo("success") == 0) {
                            String tId = "";

                            int pos = msg.indexOf("코인");
                            if (pos != -1) {
                                tId = msg.substring(0, pos);
                            }

                            // A success message that contains 정회원 restarts the app at the
                            // package's ResumeActivity with NEW_TASK|CLEAR_TOP and the
                            // RegularPaymentByCard extra, then closes this screen. Any other
                            // success shows the message instead.
                            pos = msg.indexOf("정회원");
                            if (pos != -1) {
                                String packageName = getPackageName();
                                ComponentName cn = new ComponentName(packageName, packageName
                                        + ".ResumeActivity");
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setComponent(cn);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("RegularPaymentByCard", true);
                                startActivity(intent);
                                finish();
                            } else {

                                // The home screen is refreshed before the message shows.
                                // Dismissing the dialog runs the chat-flag check and then finishes
                                // the activity.
                                if (MainActivity.getInstance() != null)
                                    MainActivity.getInstance().requestMyHome(false);
                                MessageDialog dialog = new MessageDialog(view.getContext(), msg, false);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        if (PreferenceStore.getChatNeedFam(PaymentByCardActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentByCardActivity.this).equals("Y")) {
                                            if (BookingViewActivity.getInstance() != null) {
                                                PreferenceStore.setChatNeedFam(PaymentByCardActivity.this, null);
                                                BookingViewActivity.getInstance().finish();
                                            }
                                        }
                                        finish();
                                    }
                                });
                                // Cancelling runs only the chat-flag check and leaves the payment
                                // screen open.
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (PreferenceStore.getChatNeedFam(PaymentByCardActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentByCardActivity.this).equals("Y")) {
                                            if (BookingViewActivity.getInstance() != null) {
                                                PreferenceStore.setChatNeedFam(PaymentByCardActivity.this, null);
                                                BookingViewActivity.getInstance().finish();
                                            }
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        } else if (arr[1].compareTo("fail") == 0) {
                            // A failed payment shows its message and always closes the screen when
                            // the dialog is dismissed.
                            MessageDialog dialog = new MessageDialog(view.getContext(), msg, false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                } else {
                    String url1 = "";
                    // Takes the text after the last '/'. For example, ".../pay/close" gives
                    // "close", which finishes the activity. The URL is still passed to super
                    // afterwards.
                    url1 = url.substring(url.lastIndexOf("/") + 1);
                    if (url1.equals("close")) {
                        finish();
                    }
                    // Any other plain URL is left to the default WebViewClient behaviour, so the
                    // WebView loads it itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }

            } else {
                try {

                    Intent intent = null;

                    try {
                        // parseUri reads both intent: URIs and plain scheme URLs. If the URI is
                        // malformed, false is returned and the WebView tries to load it.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Log.d(logTag, "intent.getScheme = " + intent.getScheme());
                        Log.d(logTag, "intent.getDataString = " + intent.getDataString());
                    } catch (URISyntaxException ex) {
                        Log.e(logTag, "Bad URI " + url + ":" + ex.getMessage());
                        return false;
                    }

                    // For intent: URIs, the package is checked for an installed activity first. If
                    // none resolves and the URI names a package, the store search for that package
                    // is opened instead.
                    if (url.startsWith("intent")) {
                        if (getPackageManager().resolveActivity(intent, 0) == null) {
                            String pkgName = intent.getPackage();

                            Log.d(logTag, "Application is not installed. ====> " + pkgName);
                            if (pkgName != null) {
                                Uri uri = Uri.parse("market://search?q=pname:" + pkgName);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                return true;

                            }

                        }

                        Log.d(logTag, "Application is installed. ====> " + intent.getPackage());

                        // The bank-pay hand-off is launched explicitly for a result, so the app's
                        // answer comes back through onActivityResult.
                        if (url.contains("kftc-bankpay")) {
                            String reqParam = "";

                            // A fixed-length prefix (the scheme plus the callback function
                            // address) is cut from the data string. Only the request parameters
                            // remain, and "&" is appended. This assumes the data string starts
                            // with exactly that prefix and is at least that long.
                            reqParam = intent.getDataString().substring("kftc-bankpay://eftpay?callbackfunc=realranchat://https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp".length()) + "&";

                            try {
                                reqParam = URLDecoder.decode(reqParam, "UTF-8");

                                Log.d(logTag, "reqParam == " + reqParam);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // parseCallbackParams must run before the launch, because
                            // onActivityResult needs the saved callback values.
                            parseCallbackParams(reqParam);

                            Intent leapIntent = new Intent(Intent.ACTION_MAIN);
                            leapIntent.setComponent(new ComponentName("com.kftc.bankpay.android", "com.kftc.bankpay.android.activity.MainActivity"));
                            leapIntent.putExtra("requestInfo", reqParam);
                            startActivityForResult(leapIntent, requestCode);    // MainActivity 로 시작

                            return true;
                        } else {
                            // Other intent: URIs are opened as ACTION_VIEW of their data string,
                            // not of the parsed intent itself.
                            Uri uri = Uri.parse(intent.getDataString());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        }

                    } else {
                        // Non-intent app schemes and .apk or store links are handed to the system
                        // as ACTION_VIEW of the raw URL.
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }

                } catch (ActivityNotFoundException ex) {
                    Log.e(logTag, "error ====> " + ex.getMessage());
                    ex.printStackTrace();
                    // If no app can open the link, false is returned and the WebView attempts the
                    // URL itself.
                    return false;
                }
            }

            // Reached only after a toapp result has been handled, so the WebView does not load the
            // result URL.
            return true;
        }
    }
}

/*
 * Requests a phone-payment page from the server through the "pay.phone" call, sending device,
 * member and item parameters, and loads the returned poq_url into a JavaScript-enabled WebView.
 * The page reports back in three ways: navigating to a toapp:<result>:<message> URL that
 * PaymentWebViewClient intercepts, calling close or showResult on the bridge registered as
 * "android", or navigating to a URL whose last path segment is "close". Success refreshes
 * MainActivity and TableDetailActivity when they are alive and shows the message. When that
 * message is dismissed, the screen may also finish BookingViewActivity if the chat-need-fam
 * preference is "Y". A static instance reference exposes the live screen between onCreate and
 * onDestroy.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.net.URLDecoder;

import org.json.JSONObject;

public class PaymentByPhoneViaWebActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the screen is
     * created and after it is destroyed.
     */
    private static PaymentByPhoneViaWebActivity instance = null;
    WebView webView;
    /**
     * Holds the optional "from_method" extra, which onCreate forwards to the server only when the
     * launching intent carries it.
     */
    String fromMethod = null;

    public static PaymentByPhoneViaWebActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        // The static reference is dropped before the views are cleaned, so other screens can no
        // longer reach this activity through getInstance once destruction starts.
        instance = null;
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int customColor = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(customColor);
        }

        setContentView(R.layout.activity_auto_payment);
        // Assigned only after setContentView, so a caller reaching this activity via getInstance
        // finds its layout already inflated.
        instance = this;

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("휴대폰 결제");

        Intent intent = getIntent();
        // hasExtra guards the optional key; when the intent lacks from_method, fromMethod stays
        // null and the parameter is not sent.
        if(intent.hasExtra("from_method")) {
            fromMethod = intent.getExtras().getString("from_method");
        }

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Exposes PaymentJsBridge to page scripts under the name "android"; only its
        // @JavascriptInterface methods are reachable from the page.
        webView.addJavascriptInterface(new PaymentJsBridge(), "android");
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentChromeClient());

        Intent it = getIntent();
        // The launching intent must carry extras because getExtras is dereferenced directly;
        // item_code_opt is optional and is added to the request only when non-null.
        String itemNo = it.getExtras().getString("item_no");
        String itemCodeOpt = it.getExtras().getString("item_code_opt");

        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        http.addParam("item_no", itemNo);
        if(itemCodeOpt != null) {
            http.addParam("item_code_opt", itemCodeOpt);
        }
        // by_app and, when set, from_method are the last parameters added before the request is
        // fired.
        http.addParam("by_app", "true");
        if(fromMethod != null)
            http.addParam("from_method",fromMethod);
        // Only a success handler is registered, so the page URL is loaded solely from
        // resultHandler's reply.
        http.setSuccessHandler(resultHandler);
        http.request("pay.phone");
    }

    /**
     * A reply with result true loads poq_url into the WebView, and result false shows errmsg when
     * the server included one. A null message object is ignored, and a parsing exception is
     * printed without closing the screen, which leaves the WebView empty.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                JSONObject jObject = (JSONObject) msg.obj;
                try {
                    if (jObject.getBoolean("result")) {
                        String poqUrl = jObject.getString("poq_url");
                        webView.loadUrl(poqUrl);
                    } else {
                        if (!jObject.isNull("errmsg")) {
                            final String errmsg = jObject.getString("errmsg");
                            MessageDialog dialog = new MessageDialog(PaymentByPhoneViaWebActivity.this, errmsg, false);
                            dialog.show();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("trace", "shouldOverrideUrlLoading url:" + url);

            // Returning true tells the WebView the app handled the URL and must not load it; false
            // lets navigation proceed.
            boolean processed = false;
            // the payment page reports back as toapp:<result>:<message>
            String[] tokens = url.split(":");

            // Only URLs that split on ":" into exactly three parts are treated as payment
            // callbacks, and only when the first part is "toapp". Any other URL is loaded, and one
            // ending in "close" closes the screen.
            if(tokens.length == 3 && tokens[0].compareTo("toapp") == 0) {
                if(tokens[0].compareTo("toapp") == 0) {
                    String msg = null;

                    try {
                        // Decodes the percent-encoded message, e.g. toapp:fail:card%20declined
                        // splits into "toapp", "fail", "card%20declined" and yields msg "card
                        // declined".
                        msg = URLDecoder.decode(tokens[2], "utf-8");
                    } catch (UnsupportedEncodingException e) {

                    }

                    if (tokens[1].compareTo("success") == 0) {
                        String orderNo;
                        // Looks for the marker "코인" in the message; the text before it is taken as
                        // the order number.
                        int splitIndex = msg.indexOf("코인");
                        if(splitIndex != -1) {
                            orderNo = msg.substring(0, splitIndex);
                        }
                        // A message containing "정회원" sends the user back through the package's
                        // ResumeActivity instead of showing a dialog here.
                        splitIndex = msg.indexOf("정회원");
                        if (splitIndex != -1) {

                            final String back_address = getPackageName();
                            final ComponentName cn = new ComponentName(back_address, back_address + ".ResumeActivity");
                            Intent intentResume = new Intent(Intent.ACTION_MAIN);
                            intentResume.setComponent(cn);
                            // CLEAR_TOP removes activities stacked above an existing
                            // ResumeActivity, and this screen finishes right after, so the payment
                            // page is not returned to; the RegularPaymentByCard extra is set true
                            // for the resumed screen.
                            intentResume.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentResume.putExtra("RegularPaymentByCard", true);
                            startActivity(intentResume);
                            finish();
                        } else {
                            // Each related screen is refreshed only if it is currently alive,
                            // since its getInstance returns null otherwise.
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().requestMyHome(false);
                            }
                            if (TableDetailActivity.getInstance() != null) {
                                TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(PaymentByPhoneViaWebActivity.this));
                            }
                            MessageDialog dialog = new MessageDialog(view.getContext(), msg, false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The booking screen is finished only when the preference
                                    // reads "Y" and BookingViewActivity is alive, and only then is
                                    // the preference reset to null. If that screen is gone, the
                                    // preference keeps its "Y".
                                    if(PreferenceStore.getChatNeedFam(PaymentByPhoneViaWebActivity.this)!=null &&
                                            PreferenceStore.getChatNeedFam(PaymentByPhoneViaWebActivity.this).equals("Y")) {
                                        if (BookingViewActivity.getInstance()!=null){
                                            PreferenceStore.setChatNeedFam(PaymentByPhoneViaWebActivity.this,null);
                                            BookingViewActivity.getInstance().finish();

                                        }
                                    }
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    } else if (tokens[1].compareTo("fail") == 0) {
                        MessageDialog dialog = new MessageDialog(view.getContext(), msg, false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                }
                processed = true;
            } else {
                String fileName = url.substring(url.lastIndexOf("/")+1);
                if (fileName.equals("close")) {
                    finish();
                }
            }
            return processed;
        }
    }

    /**
     * Replaces the page's JavaScript alert with a MessageDialog; returning true suppresses the
     * default alert, and confirming the JsResult on dismissal releases the script waiting on that
     * alert.
     */
    private class PaymentChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            MessageDialog dialog = new MessageDialog(view.getContext(), message, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    result.confirm();
                }
            });
            dialog.show();
            return true;
        }
    }

    /**
     * Methods the payment page calls directly through window.android instead of navigating to a
     * toapp URL.
     */
    private class PaymentJsBridge {

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void showResult(String message) {
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().requestMyHome(false);
            }
            if (TableDetailActivity.getInstance() != null) {
                TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(PaymentByPhoneViaWebActivity.this));
            }
            MessageDialog dialog = new MessageDialog(PaymentByPhoneViaWebActivity.this, message, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(PreferenceStore.getChatNeedFam(PaymentByPhoneViaWebActivity.this)!=null &&
                            PreferenceStore.getChatNeedFam(PaymentByPhoneViaWebActivity.this).equals("Y")) {
                        if (BookingViewActivity.getInstance()!=null){
                            PreferenceStore.setChatNeedFam(PaymentByPhoneViaWebActivity.this,null);
                            BookingViewActivity.getInstance().finish();
                        }
                    }

                    Intent it = new Intent();
                    it.putExtra("success",true);
                    setResult(Activity.RESULT_OK, it);
                    finish();
                }
            });
            // The cancel listener repeats the booking-screen cleanup and finishes without itself
            // setting a result.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(PreferenceStore.getChatNeedFam(PaymentByPhoneViaWebActivity.this)!=null &&
                            PreferenceStore.getChatNeedFam(PaymentByPhoneViaWebActivity.this).equals("Y")) {
                        if (BookingViewActivity.getInstance()!=null){
                            PreferenceStore.setChatNeedFam(PaymentByPhoneViaWebActivity.this,null);
                            BookingViewActivity.getInstance().finish();
                        }
                    }
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Back first walks the WebView's history; at the first page it asks "결제를 중단하시겠습니까?" and
     * finishes only when the user confirms. Back is always reported as consumed, while other keys
     * return false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                final MessageDialog dialog = new MessageDialog(this, "결제를 중단하시겠습니까?", true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(dialog.isConfirmed()) {
                            finish();
                        }
                    }
                });
                dialog.show();
            }
            consumed = true;
        }
        return consumed;
    }
}

/*
 * Runs a certificate payment whose page URL comes from the app's server. onCreate sends a
 * "pay.culture" request with the device, member and item parameters. The success handler then
 * loads the returned URL or shows the server's error. Pages report back in two ways: through the
 * "android" JavaScript bridge (close, showResult) or by navigating to "toapp:<status>:<message>"
 * links, which PaymentViewClient intercepts. Both paths show a message dialog and, when the stored
 * flag is "Y", close the booking screen before finishing. A static instance, set in onCreate and
 * cleared in onDestroy, exposes the live activity.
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

public class PaymentByCultureViaWebActivity extends Activity {

    /**
     * Static handle to the live activity; null outside onCreate..onDestroy, so callers must
     * null-check it.
     */
    private static PaymentByCultureViaWebActivity instance;

    public static PaymentByCultureViaWebActivity getInstance() {
        return instance;
    }

    WebView webView;
    /**
     * Null unless the launching intent carries "from_method"; it is forwarded to the server only
     * when set.
     */
    String fromMethod=null;

    @Override
    protected void onDestroy() {
        instance = null;
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }
        setContentView(R.layout.activity_auto_payment);

        instance = this;

        TextView txtTitle = (TextView)findViewById(R.id.tvTitle);
        txtTitle.setText("문화 상품권 결제");

        Intent intent_get = getIntent();
        // The hasExtra check ensures getExtras is non-null before it is read here.
        if(intent_get.hasExtra("from_method") == true) {
            Bundle extras = intent_get.getExtras();
            fromMethod = extras.getString("from_method");
        }

        webView = (WebView)findViewById(R.id.webview);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Plugin state is switched on along with JavaScript and automatic window opening for the
        // payment page.
        setting.setPluginState(WebSettings.PluginState.ON);

        // Registered under the name "android", so page scripts call android.close() and
        // android.showResult(text).
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new PaymentViewClient());
        webView.setWebChromeClient(new PaymentChromeClient());

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        Intent intent = getIntent();
        // Requires the intent to carry extras with "item_no"; "item_code_opt" is optional and sent
        // only when present.
        String itemNo = intent.getExtras().getString("item_no");
        String itemCodeOpt = intent.getExtras().getString("item_code_opt");

        // 결제 URL 요청
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        // The member number is turned into a string by concatenation; for example 42 becomes "42".
        http.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
        http.addParam("item_no", itemNo);
        if(itemCodeOpt != null) {
            http.addParam("item_code_opt", itemCodeOpt);
        }
        http.addParam("by_app", "true");

        if(fromMethod != null) {
            http.addParam("from_method", fromMethod);
        }
        // The handler is a field, so it already exists when it is registered here, before the
        // request is sent.
        http.setSuccessHandler(handler);
        http.request("pay.culture");
    }

    /**
     * Expects msg.obj to be the parsed JSON reply. If "result" is true, "poq_url" is loaded. If it
     * is false, "errmsg" is shown when present, and otherwise nothing happens. A missing key
     * throws JSONException, which is caught and printed, leaving the page empty. A null obj is
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.obj != null) {
                JSONObject json = (JSONObject)msg.obj;
                try {
                    if(json.getBoolean("result")) {
                        String url = json.getString("poq_url");
                        webView.loadUrl(url);
                    } else {
                        if(!json.isNull("errmsg")) {
                            String errmsg = json.getString("errmsg");
                            new MessageDialog(PaymentByCultureViaWebActivity.this, errmsg, false).show();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private class JsBridge {

        @JavascriptInterface
        public void close() {

            finish();
        }

        @JavascriptInterface
        public void showResult(final String message) {
            if(MainActivity.getInstance() != null) MainActivity.getInstance().requestMyHome(false);
            if(TableDetailActivity.getInstance() != null) TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(PaymentByCultureViaWebActivity.this));

            final MessageDialog dialog = new MessageDialog(PaymentByCultureViaWebActivity.this, message, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (PreferenceStore.getChatNeedFam(PaymentByCultureViaWebActivity.this) != null
                            && PreferenceStore.getChatNeedFam(PaymentByCultureViaWebActivity.this).equals("Y")) {
                        if (BookingViewActivity.getInstance() != null) {
                            PreferenceStore.setChatNeedFam(PaymentByCultureViaWebActivity.this, null);
                            BookingViewActivity.getInstance().finish();
                        }
                    }

                    Intent data = new Intent();
                    data.putExtra("success", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (PreferenceStore.getChatNeedFam(PaymentByCultureViaWebActivity.this) != null
                            && PreferenceStore.getChatNeedFam(PaymentByCultureViaWebActivity.this).equals("Y")) {
                        if (BookingViewActivity.getInstance() != null) {
                            PreferenceStore.setChatNeedFam(PaymentByCultureViaWebActivity.this, null);
                            BookingViewActivity.getInstance().finish();
                        }
                    }
                    finish();
                }
            });

            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Keys other than back return false so the default handling applies.
        if(keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        // Back first walks the WebView history; only on the first page does it ask whether to stop
        // the payment. It always returns true, so the back key never closes the activity directly.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            final MessageDialog dialog = new MessageDialog(this, "결제를 중단하시겠습니까?", true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg) {
                    if(dialog.isConfirmed()) {
                        finish();
                    }
                }
            });

            dialog.show();
        }

        return true;
    }

    private class PaymentChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Page alerts appear in the app's own dialog; result.confirm on dismiss releases the
            // page script that is waiting on the alert.
            MessageDialog dialog = new MessageDialog(view.getContext(), message, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg) {
                    result.confirm();
                }
            });

            dialog.show();
            // Returning true tells the WebView that the app is handling the alert itself.
            return true;
        }
    }

    private class PaymentViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("trace", "shouldOverrideUrlLoading url:"+url);

            // The same three-part split as the card result screen: "toapp:fail:msg" gives
            // ["toapp", "fail", "msg"], and anything else counts as a normal page.
            String[] result = url.split(":");

            if(result.length != 3 || result[0].compareTo("toapp") != 0) {
                // url이 close로 끝나면 종료
                String safe_url = url.substring(url.lastIndexOf("/") + 1);
                if (safe_url.equals("close")) {
                    finish();
                }

                // Returning false lets the WebView load the URL itself.
                return false;
            } else {
                if(result[0].compareTo("toapp") == 0) {
                    String msg = null;
                    try {
                        // The message part is URL-decoded as UTF-8 before it is shown or searched.
                        msg = URLDecoder.decode(result[2], "utf-8");
                    } catch(UnsupportedEncodingException e) {
                        msg = null;
                    }

                    if(result[1].compareTo("success") == 0) {

                        int comment_pos = msg.indexOf("코인");
                        String comment = comment_pos  != -1 ? msg.substring(0, comment_pos) : null;

                        // A message containing "정회원" leads to ResumeActivity with NEW_TASK and
                        // CLEAR_TOP plus the RegularPaymentByCard extra; the activity then
                        // finishes without a dialog.
                        if (msg.indexOf("정회원") != -1) {
                            final String mAppID = getPackageName();
                            ComponentName cn = new ComponentName(mAppID, mAppID + ".ResumeActivity");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(cn);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("RegularPaymentByCard", true);

                            startActivity(intent);
                            finish();
                        } else {
                            if(MainActivity.getInstance() != null) {
                                MainActivity.getInstance().requestMyHome(false);
                            }

                            // Unlike the card result screen, this branch also reloads the table
                            // detail member info before the dialog appears.
                            if(TableDetailActivity.getInstance() != null) {
                                TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(PaymentByCultureViaWebActivity.this));
                            }

                            // The booking check runs, and the activity finishes, only on dismiss;
                            // no cancel listener is set here.
                            MessageDialog dialog = new MessageDialog(view.getContext(), msg, false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if (PreferenceStore.getChatNeedFam(PaymentByCultureViaWebActivity.this) != null
                                            && PreferenceStore.getChatNeedFam(PaymentByCultureViaWebActivity.this).equals("Y")) {
                                        if (BookingViewActivity.getInstance() != null) {
                                            PreferenceStore.setChatNeedFam(PaymentByCultureViaWebActivity.this, null);
                                            BookingViewActivity.getInstance().finish();
                                        }
                                    }

                                    finish();
                                }
                            });

                            dialog.show();
                        }
                    } else if(result[1].compareTo("fail") == 0) {
                        // A failure shows the decoded message and closes the activity when the
                        // dialog is dismissed.
                        MessageDialog dialog = new MessageDialog(view.getContext(), msg, false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });

                        dialog.show();
                    }
                }

                // Consumes every "toapp:" link, including unknown statuses, so the WebView never
                // tries to load one.
                return true;
            }
        }
    }
}

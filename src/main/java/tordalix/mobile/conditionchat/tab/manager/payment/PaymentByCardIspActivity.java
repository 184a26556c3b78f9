/*
 * Shows the result page of a card payment that comes back into the app through a custom-scheme
 * link. onCreate sets up the WebView. When the launching intent carries a data URI,
 * handleResultUri either loads the page embedded after the success prefix or finishes on the
 * cancel prefix, and in both cases it first closes the card payment screen if that screen is still
 * live. Once a page is showing, PaymentWebViewClient watches each navigation for
 * "toapp:<status>:<message>" links and shows the decoded message in a dialog before leaving. A
 * static instance, set in onCreate and cleared in onDestroy, lets other screens reach the live
 * activity.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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

public class PaymentByCardIspActivity extends Activity {
    private final String logTag = "PayoneQ";
    private final String schemeBase = "realranchat://";
    private final String cancelPrefix = schemeBase + "ISPCancel/";
    private final String successPrefix = schemeBase + "ISPSuccess/";

    /**
     * Static handle to the live activity: null before onCreate and after onDestroy, so every
     * caller of getInstance must null-check it.
     */
    private static PaymentByCardIspActivity instance;
    public static PaymentByCardIspActivity getInstance() {
        return instance;
    }
    private WebView webView;

    @Override
    protected void onDestroy() {
        // Cleared first so that other screens stop reaching an activity that is being torn down.
        instance = null;
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status-bar colour call exists only from API 21, so older devices keep their default
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }

        instance = this;

        setContentView(R.layout.activity_main_result);

        TextView txtTitle = (TextView)findViewById(R.id.tvTitle);
        txtTitle.setText("신용카드 결제");

        webView = (WebView)findViewById(R.id.wv_request);

        webView.setWebChromeClient(new PaymentChromeClient());
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows off, a window.open request from the page navigates this same
        // WebView instead of creating a new window.
        webView.getSettings().setSupportMultipleWindows(false);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // The result link arrives as the launching intent's data; with no data, nothing is loaded
        // and the WebView stays empty.
        Uri uri = getIntent().getData();
        if (uri != null) {
            handleResultUri(uri);
        }
    }

    /**
     * Dispatches on the prefix of the whole URI string; a URI that matches neither prefix is only
     * logged.
     */
    private void handleResultUri(Uri uri) {
        String schemaUrl = uri.toString();
        Log.d(logTag, "getResultPage schemaUrl = " + schemaUrl);
        if (schemaUrl.startsWith(successPrefix) == true) {
            if (PaymentByCardActivity.getInstance() != null) {
                // 카드 결제 화면이 살아 있으면 종료
                PaymentByCardActivity.getInstance().finish();
            }

            String urlString = schemaUrl.substring(successPrefix.length());
            Log.d(logTag, "getResultPage urlString = " + urlString);
            // Only pages of the app's server and of the card gateway load here.
            String host = Uri.parse(urlString).getHost();
            // A string with no parsable host yields null and is not loaded. The leading dot in the
            // suffix check accepts any subdomain of the gateway domain but not the bare domain
            // itself.
            if (host != null && (host.equals(Uri.parse(HttpProtocol.getBaseUrl(this)).getHost()) || host.endsWith(".payletter.com")))
                webView.loadUrl(urlString);
        } else if (schemaUrl.startsWith(cancelPrefix) == true) {
            if (PaymentByCardActivity.getInstance() != null) {
                // 카드 결제 화면이 살아 있으면 종료
                PaymentByCardActivity.getInstance().finish();
            }

            // On cancel nothing is loaded; the activity closes right after the card screen.
            finish();
        }
        return ;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        Log.d("trace", "onkey:"+keyCode+" "+webView.canGoBack());
        // Every back press asks for confirmation instead of walking the WebView history, and only
        // a confirmed dialog finishes the activity; other keys return false so the default
        // handling applies.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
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
            return true;
        }

        return false;
    }

    /**
     * Methods for a page to call into the activity: close finishes it, showResult refreshes other
     * screens and reports success, goBack steps back through the WebView history.
     */
    private class JsBridge {
        public void close() {
            finish();
        }

        /**
         * Refreshes the home screen and the table detail screen's member info when those screens
         * exist, then shows the message. Dismissing sets RESULT_OK with "success"=true and
         * finishes; the cancel listener only runs the delayed booking check.
         */
        public void showResult(final String message) {
            if(MainActivity.getInstance() != null) MainActivity.getInstance().requestMyHome(false);
            if(TableDetailActivity.getInstance() != null) TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(PaymentByCardIspActivity.this));

            final MessageDialog dialog = new MessageDialog(PaymentByCardIspActivity.this, message, false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The booking check waits for a 500 ms timer whose ticks do nothing, started
                    // just before finish. It closes the booking screen only when the stored flag
                    // equals "Y" and that screen is live, and it clears the flag in the same step.
                    new CountDownTimer(500, 100) {
                        public void onFinish() {
                            if (PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this) != null
                                    && PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this).equals("Y")) {
                                if (BookingViewActivity.getInstance() != null) {
                                    PreferenceStore.setChatNeedFam(PaymentByCardIspActivity.this, null);
                                    BookingViewActivity.getInstance().finish();
                                }
                            }
                        }

                        public void onTick(long millisUntilFinished) {
                        }
                    }.start();

                    Intent data = new Intent();
                    data.putExtra("success", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    new CountDownTimer(500, 100) {
                        @Override
                        public void onTick(long arg0) {
                        }

                        @Override
                        public void onFinish() {
                            if (PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this) != null
                                    && PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this).equals("Y")) {
                                if (BookingViewActivity.getInstance() != null) {
                                    PreferenceStore.setChatNeedFam(PaymentByCardIspActivity.this, null);
                                    BookingViewActivity.getInstance().finish();
                                }
                            }
                        }
                    }.start();
                }
            });

            dialog.show();
        }

        /**
         * Does nothing when the WebView has no history to go back to.
         */
        public void goBack() {
            if(webView.canGoBack()) {
                webView.goBack();
            }
        }

        public void onEvent(final String eventName) {

        }
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(logTag, "PaymentByCardIspActivity" + " url : " + url);
            Log.d("trace", "shouldOverrideUrlLoading url:"+url);

            String[] result = url.split(":");

            if(result.length != 3 || result[0].compareTo("toapp") != 0) {
                // url이 close로 끝나면 종료
                String safe_url = url.substring(url.lastIndexOf("/") + 1);
                if (safe_url.equals("close")) {
                    finish();
                }

                // The default implementation returns false, so the WebView goes on to load the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                if(result[0].compareTo("toapp") == 0) {
                    String msg = null;
                    try {
                        // The message part is URL-encoded UTF-8; for example "%EC%BD" sequences
                        // become Korean text and "+" becomes a space.
                        msg = URLDecoder.decode(result[2], "utf-8");
                    } catch(UnsupportedEncodingException e) {
                        msg = null;
                    }

                    // Only the "success" and "fail" statuses act. Any other status is consumed
                    // silently, because the branch still returns true.
                    if(result[1].compareTo("success") == 0) {
                        int comment_pos = msg.indexOf("코인");
                        String comment = comment_pos  != -1 ? msg.substring(0, comment_pos) : null;

                        // A message containing "정회원" skips the dialog. It starts ResumeActivity in
                        // this package with NEW_TASK and CLEAR_TOP plus the RegularPaymentByCard
                        // extra, then finishes.
                        if (msg.indexOf("정회원") != -1) {
                            final String mAppID = getPackageName();
                            // The component name is built from the package name, so the target
                            // class must sit at the package root.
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

                            // Unlike showResult, this dialog runs the booking check at once,
                            // without a timer, and then finishes on dismiss; its cancel listener
                            // runs the same check without finishing.
                            MessageDialog dialog = new MessageDialog(view.getContext(), msg, false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if (PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this) != null
                                            && PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this).equals("Y")) {
                                        if (BookingViewActivity.getInstance() != null) {
                                            PreferenceStore.setChatNeedFam(PaymentByCardIspActivity.this, null);
                                            BookingViewActivity.getInstance().finish();
                                        }
                                    }

                                    finish();
                                }
                            });

                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    if (PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this) != null
                                            && PreferenceStore.getChatNeedFam(PaymentByCardIspActivity.this).equals("Y")) {
                                        if (BookingViewActivity.getInstance() != null) {
                                            PreferenceStore.setChatNeedFam(PaymentByCardIspActivity.this, null);
                                            BookingViewActivity.getInstance().finish();
                                        }
                                    }
                                }
                            });

                            dialog.show();
                        }
                    } else if(result[1].compareTo("fail") == 0) {
                        // A failed payment shows the message and closes the activity when the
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

                // Returning true tells the WebView the app has handled the link, so a "toapp:" URL
                // is never loaded as a page.
                return true;
            }
        }
    }

    /**
     * Alerts are only logged; the default handling still decides how they are shown.
     */
    private class PaymentChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(logTag, "onJsAlert url = " + url + " / message = " + message);
            return super.onJsAlert(view, url, message, result);
        }
    }

}

/*
 * Shows an item's name and price and collects a depositor name and a three-part mobile number for
 * a bank-deposit payment request. onCreate finishes at once when no item_no extra is given.
 * Otherwise it reads the optional extras, shows the price multiplied by 1.1 with comma grouping,
 * and wires the terms link and the OK button. OK runs requestBankPayment, which checks the terms
 * checkbox, the name and the phone parts in that order and posts "pay.bank.post"; its success
 * handler confirms and finishes the activity. Terms text can be shown in an AlertDialog three
 * ways: from a raw resource, from a Handler that downloads two text files, or from
 * PrivacyTermsTask, which downloads on a background thread; progressDialog is shared across them.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.manager.TermsInformationActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class PaymentByBankbookActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static PaymentByBankbookActivity instance = null;
    /**
     * Created in PrivacyTermsTask.onPreExecute and cancelled by whichever terms dialog is shown;
     * null until that task runs, hence the null checks.
     */
    private ProgressDialog progressDialog;
    private int itemNo = -1;
    /**
     * Optional extra; sent as item_code_opt only when non-null.
     */
    private String itemCodeOpt;

    /**
     * Used as the progress dialog title.
     */
    private String emptyText = "";
    /**
     * Copied from the optional "from_method" extra and forwarded as a request parameter only when
     * present.
     */
    String fromMethod = null;

    /**
     * Filled on the background thread by fetchPrivacyLines and read on the UI thread by
     * showTermsDialog after the task completes.
     */
    private ArrayList<String> privacyLines = new ArrayList<String>();

    @Override
    protected void onDestroy() {
        // Cleared first so getInstance stops returning this activity before its views are cleaned.
        instance = null;

        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int statusBarColor = this.getResources().getColor(R.color.default_bg3);
            window.setStatusBarColor(statusBarColor);
        }

        setContentView(R.layout.activity_payment_by_bankbook);

        instance = this;

        // 아이템번호
        Intent intent = getIntent();
        itemNo = intent.getIntExtra("item_no", -1);

        // Without an item number there is nothing to pay for, so the screen closes before any view
        // is wired.
        if (itemNo == -1) {
            finish();
        } else {

            if(intent.hasExtra("from_method")){
                // hasExtra was true, so getExtras is non-null here.
                this.fromMethod = intent.getExtras().getString("from_method");
            }

            // getExtras is non-null in this branch because item_no was found.
            itemCodeOpt = intent.getExtras().getString("item_code_opt");

            String itemName = intent.getStringExtra("item_name");
            int itemPrice = intent.getIntExtra("item_price", -1);
            // The cast truncates toward zero: 10000 gives 11000 and 9999 gives 10998; a missing
            // price of -1 gives (int)-1.1 = -1.
            itemPrice = (int) (itemPrice * 1.1);

            ((TextView)findViewById(R.id.tvTitle)).setText("무통장 입금");

            ((TextView)findViewById(R.id.itemName)).setText(itemName);
            ((TextView)findViewById(R.id.itemPrice)).setText(formatPrice(itemPrice));

            ((TextView)findViewById(R.id.clauseBtn2)).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    Intent intent = new Intent(PaymentByBankbookActivity.this, TermsInformationActivity.class);
                    intent.putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_clause");
                    startActivity(intent);
                }
            });


            ((Button)findViewById(R.id.okBtn)).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    requestBankPayment();
                }
            });


            final EditText phone1View = (EditText)findViewById(R.id.phone1);
            phone1View.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (phone1View.length() == 3) {
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            final EditText phone2View = (EditText)findViewById(R.id.phone2);
            final EditText phone3View = (EditText)findViewById(R.id.phone3);
            phone2View.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Once the middle part reaches 4 characters, focus jumps to the last part so
                    // typing continues without a tap.
                    if (phone2View.length() == 4) {
                        phone3View.requestFocus();
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Starts PrivacyTermsTask; the "" argument is ignored by fetchPrivacyLines.
     */
    private void loadPrivacyTerms() {
        //실행
        new PrivacyTermsTask().execute("");
    }


    /**
     * Reads the raw resource line by line, adding a newline after each; any read error is
     * swallowed, so the dialog shows whatever was read, possibly nothing. It then cancels
     * progressDialog if one exists.
     */
    private void showRawResourceDialog(int resId, String title) {
        String fLines = "";
        try {
            InputStream is = getResources().openRawResource(resId );
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while(true){
                String s = reader.readLine();
                if(s == null) break;
                fLines += s + "\n";
            }
            reader.close();
            is.close();
        } catch (Exception e) {
        }

        AlertDialog.Builder alert = new AlertDialog.Builder (this);
        alert.setTitle(title)
                .setCancelable(true)
                .setMessage(fLines)
                .setNeutralButton("확인", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.cancel();
                    }
                });
        alert.show();

        if(progressDialog != null) {
            progressDialog.cancel();
        }
    }


    /**
     * Checks stop at the first failure: terms checkbox, name of at least 2 characters, then phone
     * parts; only then is the request sent.
     */
    private void requestBankPayment() {
        CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);
        if(!checkBox.isChecked()) {
            new MessageDialog(this, "이용약관에 동의하셔야 결제가 가능합니다.", false).show();
            return;
        }

        EditText nameEdit = (EditText) findViewById(R.id.name);
        if(nameEdit.getText().toString().length() < 2){
            new MessageDialog(this, "이름을 정확히 입력해주세요.", false).show();
            return;
        }

        EditText phone1Edit = (EditText)findViewById(R.id.phone1);
        EditText phone2Edit = (EditText)findViewById(R.id.phone2);
        EditText phone3Edit = (EditText)findViewById(R.id.phone3);

        // Minimum lengths are 3, 3 and 4: 010/123/4567 passes, while 010/12/4567 shows the phone
        // error.
        if((phone1Edit.getText().length() < 3 || phone2Edit.getText().length() < 3 || phone3Edit.getText().length() < 4)){
            new MessageDialog(this, "휴대폰번호를 정확히 입력해주세요.", false).show();
            return;
        }

        HttpProtocol http = new HttpProtocol(PaymentByBankbookActivity.this);
        // mem_no is always sent here, even when PreferenceStore holds no user.
        http.addParam("mem_no", "" + PreferenceStore.getUserNo(PaymentByBankbookActivity.this));
        http.addParam("device_id", DeviceInfo.getDeviceId(PaymentByBankbookActivity.this));
        http.addParam("item_no", "" + itemNo);
        if (itemCodeOpt != null)
            http.addParam("item_code_opt", itemCodeOpt);
        http.addParam("bank_name", nameEdit.getText().toString());
        http.addParam("bank_mobile1", phone1Edit.getText().toString());
        http.addParam("bank_mobile2", phone2Edit.getText().toString());
        http.addParam("bank_mobile3", phone3Edit.getText().toString());
        if(this.fromMethod != null)
            http.addParam("from_method", this.fromMethod);
        http.setSuccessHandler(paymentHandler);
        http.request("pay.bank.post");
    }

    /**
     * Groups digits by inserting commas from the right and appends the won suffix: 1234567 gives
     * "1,234,567원", 11000 gives "11,000원", 999 gives "999원".
     */
    private String formatPrice(int price) {
        String priceStr = "" + price;
        int i = priceStr.length();
        if (i > 6) {
            priceStr = priceStr.substring(0, i - 6) + "," + priceStr.substring(i - 6, i - 3) + "," + priceStr.substring(i - 3);
        } else if (i > 3) {
            priceStr = priceStr.substring(0, i - 3) + "," + priceStr.substring(i - 3);
        }
        return priceStr + "원";
    }

    /**
     * On a successful payment request, shows the receipt message and finishes the activity when
     * that dialog is dismissed.
     */
    Handler paymentHandler = new Handler() {
        public void handleMessage(Message msg) {
            MessageDialog md = new MessageDialog(PaymentByBankbookActivity.this, "무통장입금 신청이 접수되었습니다.\n신청정보가 휴대폰 SMS로 발송됩니다.", false);
            md.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            md.show();
        };
    };

    /**
     * Downloads two text files one after the other in handleMessage, on the looper of the thread
     * that built the activity. Each download has its own catch, so a failed first file still lets
     * the second be appended. readLine strips line breaks, so lines run together except where the
     * file has "<br>", which becomes a newline.
     */
    private Handler termsHandler = new Handler() {
        public void handleMessage(Message msg) {
            String fLines = "";

            try {
                URL url = new URL("http://www.terms-host.example/__include/agree_01.txt");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                while(true){
                    String s = reader.readLine();
                    if(s == null) break;

                    fLines += s.replace("<br>", "\n");
                }
                reader.close();
                inputStream.close();
            } catch (Exception e) {
            }

            // Three blank lines separate the terms text from the privacy text in the combined
            // message.
            fLines += "\n\n\n";

            try {
                URL url2 = new URL("http://www.terms-host.example/__include/agree_privacy.txt");
                HttpURLConnection urlConnection2 = (HttpURLConnection) url2.openConnection();
                InputStream inputStream2 = urlConnection2.getInputStream();
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));

                while(true){
                    String s = reader2.readLine();
                    if(s == null) break;

                    fLines += s.replace("<br>", "\n");
                }
                reader2.close();
                inputStream2.close();
            } catch (Exception e) {
            }

            String title = "이용약관/개인정보 취급방침";
            AlertDialog.Builder alert = new AlertDialog.Builder (PaymentByBankbookActivity.this);
            alert.setTitle(title)
                    .setCancelable(true)
                    .setMessage(fLines)
                    .setNeutralButton("확인", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            dialog.cancel();
                        }
                    });
            alert.show();

            if(progressDialog != null) {
                progressDialog.cancel();
            }
        }
    };

    /**
     * onPreExecute shows a cancelable progress dialog and resets privacyLines, doInBackground
     * fills the list, and onPostExecute builds and shows the dialog on the UI thread; the
     * HttpResponse result is always null.
     */
    private class PrivacyTermsTask extends AsyncTask<String, String, HttpResponse>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Arguments after the message make the dialog indeterminate and cancelable by the
            // user.
            progressDialog = ProgressDialog.show(PaymentByBankbookActivity.this, emptyText, "내용을 불러오는중 입니다.", true, true);

            //기존 문자열 리스트 초기화
            privacyLines = new ArrayList<String>();
            privacyLines.clear();
        }


        @Override
        protected HttpResponse doInBackground(String... urls) {
            return fetchPrivacyLines(urls);
        }

        @Override
        protected void onPostExecute(HttpResponse res) {
            showTermsDialog(res);
        }

        /**
         * Ignores its parameters and returns null; the result is the side effect on privacyLines.
         * Each line has "<br>" turned into a newline, and on an exception the lines read so far
         * are kept.
         */
        protected HttpResponse fetchPrivacyLines(String... params) {

            try {
                URL url = new URL("http://www.terms-host.example/__include/agree_privacy.txt");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                while(true){
                    String privacyLine = reader.readLine();
                    if(privacyLine == null)
                        break;

                    privacyLine = privacyLine.replace("<br>", "\n");
                    privacyLines.add(privacyLine);
                }
                reader.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Joins the collected lines with no separator, so a break appears only where "<br>" was
         * replaced. It then adds three newlines, shows the dialog and cancels the progress dialog.
         */
        protected void showTermsDialog(HttpResponse res) {
            super.onPostExecute(res);
            String fLines = "";
            for (int i = 0; i < privacyLines.size(); i++) {
                fLines += privacyLines.get(i);
            }
            fLines += "\n\n\n";

            String title = "이용약관/개인정보 취급방침";
            AlertDialog.Builder alert = new AlertDialog.Builder (PaymentByBankbookActivity.this);
            alert.setTitle(title)
                    .setCancelable(true)
                    .setMessage(fLines)
                    .setNeutralButton("확인", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            dialog.cancel();
                        }
                    });
            alert.show();

            if (progressDialog != null)
                progressDialog.cancel();
        }
    }

    /**
     * Returns the live activity, or null before onCreate and after onDestroy.
     */
    public static PaymentByBankbookActivity getInstance() {
        return instance;
    }
}

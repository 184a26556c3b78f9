/*
 * Activity that sells the lifetime membership item and routes the purchase to one of several
 * payment channels. onCreate asks the "other.pay" endpoint which payment section to show, wires
 * every button and registers purchaseListener4 with the billing base class. onResume asks
 * "set.pay.fam" for the item's name, price, option code and in-app code, then stores them in
 * fields and auto-selects the single item. The web, card and bank buttons act only once
 * selectedType is set, and they hand item_no 14 and itemCodeOpt to another activity before
 * finishing. In-app results come back through the listener and are finished off by the Handler
 * fields.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.dev.guide.pdu.Response;

import tordalix.app.ads.AdApplication;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.billing.BillingActivity;
import tordalix.app.libs.billing.PaymentListener;
import tordalix.app.libs.billing.Purchase;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.MyApplication;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import org.json.JSONObject;

public class PaymentLifeMemberDialog extends BillingActivity {

    /**
     * Most recently created instance, assigned in onCreate. onDestroy does not reset it, so it can
     * outlive the activity.
     */
    private static PaymentLifeMemberDialog current = null;

    /**
     * Returns the instance stored by onCreate, or null if no instance has been created yet in this
     * process.
     */
    public static PaymentLifeMemberDialog retrySavedPayment() { return PaymentLifeMemberDialog.current; }

    /**
     * View ids indexed the same way as selectType's index. Only index 0 exists, so the item info
     * handler writes to the first entry.
     */
    private int[] itemNameIds = {R.id.item_name_1};
    private int[] itemPriceIds = {R.id.item_price_1};

    /**
     * The check button of the single item. selectType switches its background to the checked
     * drawable.
     */
    private Button typeButton;

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the window's decor view is still reachable through
        // getWindow().
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Item name as sent by "set.pay.fam". Forwarded only to the bankbook payment screen.
     */
    private String itemName = "";
    /**
     * Price before tax, from item_price1. The screen shows this value times 1.1, but the bankbook
     * screen receives it unchanged.
     */
    private int itemPrice = 0;
    /**
     * Option code of the item. It stays -1 until itemInfoHandler parses a response, and every
     * payment screen receives it as a string.
     */
    private int itemCodeOpt = -1;
    /**
     * -1 means no item is chosen. The phone, culture, card and bank methods do nothing while it is
     * -1.
     */
    private int selectedType = -1;
    /**
     * Both fields are filled only when the launching intent carries a "from_method" extra, so a
     * lone "run_page" extra is ignored.
     */
    String fromMethod = null;
    String runPage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar coloring needs API 21, which is why the call is guarded by the SDK check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int bgColor = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(bgColor);
        }

        // Android requires window features to be requested before setContentView, so these two
        // calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_payment_life_member);

        PaymentLifeMemberDialog.current = this;

        Intent intent = getIntent();

        if(intent.hasExtra("from_method")){
            fromMethod = intent.getExtras().getString("from_method");
            runPage = intent.getExtras().getString("run_page");
        }

        if(runPage != null){
            if(!runPage.equals("street_love")) {
                if (runPage.equals("realtime_meet")) {

                }
            }
        }

        // Asks the server which payment section to show. The device id goes along, and "device" is
        // "tstore" when the app's configured market is tstore, otherwise "android";
        // payResultHandler receives the reply.
        HttpProtocol http = new HttpProtocol(PaymentLifeMemberDialog.this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        if(((AdApplication)getApplicationContext()).getAppConfig().getMarket().equals("tstore")){
            http.addParam("device", "tstore");
        } else {
            http.addParam("device", "android");
        }

        http.setSuccessHandler(payResultHandler);
        http.request("other.pay");

        ((RelativeLayout)findViewById(R.id.ivItemBG1)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                selectType(0);
            }
        });
        this.typeButton = (Button)findViewById(R.id.typeBtn1);
        this.typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(0);
            }
        });

        ImageButton closeBtn = (ImageButton)this.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                finish();
            }
        });

        // Several buttons in the layout trigger the same payment action, so each method is
        // reachable from whichever of its buttons is visible.
        Button byCultureBtn = (Button)this.findViewById(R.id.byCultureBtn);
        byCultureBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestPayment();
            }
        });
        Button byCultureBtn1 = (Button)this.findViewById(R.id.byCultureBtn1);
        byCultureBtn1.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestPayment();
            }
        });
        Button byCultureBtn2 = (Button)this.findViewById(R.id.byCultureBtn2);
        byCultureBtn2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestPayment();
            }
        });

        // Despite its name, getVersionCode opens the phone payment web screen.
        Button byPhoneBtn = (Button)this.findViewById(R.id.byPhoneBtn);
        byPhoneBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                getVersionCode();
            }
        });

        Button byPhoneBtn2 = (Button)this.findViewById(R.id.byPhoneBtn2);
        byPhoneBtn2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                getVersionCode();
            }
        });

        Button byCardBtn = (Button)this.findViewById(R.id.byCardBtn);
        byCardBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                openCardPayment();
            }
        });
        Button byCardBtn2 = (Button)this.findViewById(R.id.byCardBtn2);
        byCardBtn2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                openCardPayment();
            }
        });

        Button byBankBtn = (Button)this.findViewById(R.id.byBankBtn);
        byBankBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                openBankbookPayment();
            }
        });
        Button byBankBtn2 = (Button)this.findViewById(R.id.byBankBtn2);
        byBankBtn2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                openBankbookPayment();
            }
        });

        Button byAppBtn2 = (Button)this.findViewById(R.id.byAppBtn2);
        byAppBtn2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestInApp();
            }
        });
        Button byAppBtn3 = (Button)this.findViewById(R.id.byAppBtn3);
        byAppBtn3.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestInApp();
            }
        });
        Button byAppBtn4 = (Button)this.findViewById(R.id.byAppBtn4);
        byAppBtn4.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestInApp();
            }
        });

        // Errors from the billing flow are ignored. A completed purchase is stored and checked
        // only when a user number is saved (not -1), and a Response-based completion goes straight
        // to the success message.
        purchaseListener4 = new PaymentListener() {

            @Override
            public void onPurchaseError(String errMsg) { return; }

            @Override
            public void onPaymentComplete(Purchase purchase) {
                if(PreferenceStore.getUserNo(PaymentLifeMemberDialog.this) != -1) {
                    purchaseInfo = purchase;
                    // purchaseInfo is assigned before the message is sent because
                    // payResultCheckHandler reads its product id.
                    payResultCheckHandler.sendEmptyMessage(0);
                }

                if(MyApplication.getInstance() != null) {
                    MyApplication.getInstance().logEvent("payment_regular_end", "regular_user_buy_success_google", "payment", "payment_reqular");
                }

            }

            @Override
            public void onPaymentResponse(Response r) {
                if(MyApplication.getInstance() != null) {
                    MyApplication.getInstance().logEvent("payment_regular_end", "regular_user_buy_success_onestore", "payment", "payment_reqular");
                }
                paySuccessHandler.sendEmptyMessage(0);
            }

            @Override
            public void onRequestError(String error) { return; }
        };

        // The member number is passed even when it is -1, formatted as a string through
        // concatenation; from_method is added only when present. The listener is registered after
        // these parameters.
        addParam("mem_no", "" + PreferenceStore.getUserNo(this));

        if (fromMethod != null) addParam("from_method", fromMethod);

        setListener(purchaseListener4);

        if(MyApplication.getInstance() != null) {
            MyApplication.getInstance().logEvent("payment_regular_start", "regular_user_buy_start", "payment", "payment_reqular");
        }
    }

    @Override
    protected void onResume() {

        // Re-requests the item info on every resume, so the name, price and codes refresh whenever
        // the screen returns to the foreground. The request is built the same way as the
        // "other.pay" one.
        HttpProtocol http = new HttpProtocol(PaymentLifeMemberDialog.this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        if(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("tstore")){
            http.addParam("device", "tstore");
        } else {
            http.addParam("device", "android");
        }
        http.setSuccessHandler(itemInfoHandler);
        http.request("set.pay.fam");

        super.onResume();
    }

    /**
     * Parses the "info" object of a "set.pay.fam" reply into the item fields and the labels. A
     * missing key or a value of the wrong type throws, is logged, and leaves the fields as they
     * were.
     */
    Handler itemInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            JSONObject result = (JSONObject)msg.obj;

            try {

                JSONObject j = result.getJSONObject("info");

                if(j != null) {
                    String item_name = j.getString("item_name");
                    int itemPrice = j.getInt("item_price1");
                    String item_price2 = j.getString("item_price2");
                    int item_code = j.getInt("item_code_opt");

                    String inapp_code = j.getString("inapp_code");

                    // Fields are set before selectType(0), so any payment button pressed
                    // afterwards sends the freshly loaded itemCodeOpt.
                    PaymentLifeMemberDialog.this.itemPrice = itemPrice;
                    PaymentLifeMemberDialog.this.itemCodeOpt = item_code;
                    PaymentLifeMemberDialog.this.inappCode = inapp_code;
                    PaymentLifeMemberDialog.this.itemName = item_name;
                    // Shows the price with 10% added, and the int cast drops any fraction. For
                    // example, item_price1 10000 gives 11000.000000000002, then 11000, then
                    // "11,000원" followed by the tax-included label.
                    selectType(0);
                    ((TextView) findViewById(itemNameIds[0])).setText(item_name);
                    ((TextView) findViewById(itemPriceIds[0])).setText(formatPrice((int)(itemPrice * 1.1)) + " (부가세포함)");
                }

            } catch (Exception e) {
                Log.e("trace", "list parssing error!\n" + e);
            }

        }
    };

    /**
     * Opens PaymentByPhoneViaWebActivity with item_no as the string "14" and the option code as a
     * string. Finishing right after the launch removes this screen from the back stack.
     */
    private void getVersionCode(){
        if(selectedType != -1){
            Intent i = new Intent(this, PaymentByPhoneViaWebActivity.class);

            if (fromMethod != null) i.putExtra("from_method", fromMethod);

            i.putExtra("item_no", "14");
            i.putExtra("item_code_opt", "" + itemCodeOpt);
            startActivityForResult(i, 1);
            finish();
        }
    }

    /**
     * Same hand-off as getVersionCode, but it targets PaymentByCultureViaWebActivity.
     */
    private void requestPayment(){
        if(selectedType != -1){
            Intent i = new Intent(this, PaymentByCultureViaWebActivity.class);

            if (fromMethod != null) i.putExtra("from_method", fromMethod);
            i.putExtra("item_no", "14");
            i.putExtra("item_code_opt", "" + itemCodeOpt);
            startActivityForResult(i, 1);
            finish();
        }
    }

    /**
     * Same hand-off as getVersionCode, but it targets PaymentByCardActivity.
     */
    private void openCardPayment(){
        if(selectedType != -1){
            Intent i = new Intent(this, PaymentByCardActivity.class);

            if (fromMethod != null) i.putExtra("from_method", fromMethod);

            i.putExtra("item_no", "14");
            i.putExtra("item_code_opt", "" + itemCodeOpt);
            startActivityForResult(i, 1);
            finish();
        }
    }

    /**
     * Unlike the other channels, item_no goes out as the int 14, and the name and pre-tax price
     * are added. It uses startActivity, so no result is requested.
     */
    private void openBankbookPayment(){
        if(selectedType != -1){
            Intent i = new Intent(this, PaymentByBankbookActivity.class);
            i.putExtra("item_no", 14);
            i.putExtra("item_name", this.itemName);
            i.putExtra("item_price", this.itemPrice);
            i.putExtra("item_code_opt", "" + itemCodeOpt);

            if (fromMethod != null) i.putExtra("from_method", fromMethod);
            startActivity(i);
            finish();
        }
    }

    private PaymentListener purchaseListener4;
    private Purchase purchaseInfo;
    private String inappCode;
    /**
     * Both market branches call buyItem with the same code. It does not check selectedType, so it
     * depends only on inappCode, which stays null until the item info arrives.
     */
    private void requestInApp(){
        if(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("tstore")){
            buyItem(inappCode);
        } else {
            buyItem(inappCode);
        }
    }

    /**
     * Only index 0 changes the button background, but any index is stored, and any value other
     * than -1 unlocks the payment methods.
     */
    private void selectType(int index){
        switch(index){
            case 0 :
                this.typeButton.setBackgroundResource(R.drawable.checkbox_on);
                break;
        }

        this.selectedType = index;
    }

    /**
     * Hides all four sections, then shows the one matching type: 1 shows R.id.type1, 2 shows only
     * the byAppBtn4 button, 3 shows R.id.type2, and 4 shows R.id.type3. Any other value leaves all
     * four hidden.
     */
    private void showPaymentType(int type){
        LinearLayout type1 = (LinearLayout)findViewById(R.id.type1);
        Button type2 = (Button)findViewById(R.id.byAppBtn4);
        LinearLayout type3 = (LinearLayout)findViewById(R.id.type2);
        LinearLayout type4 = (LinearLayout)findViewById(R.id.type3);

        type1.setVisibility(View.GONE);
        type2.setVisibility(View.GONE);
        type3.setVisibility(View.GONE);
        type4.setVisibility(View.GONE);

        switch(type){
            case 1 :
                type1.setVisibility(View.VISIBLE);
                break;
            case 2 :
                type2.setVisibility(View.VISIBLE);
                break;
            case 3 :
                type3.setVisibility(View.VISIBLE);
                break;
            case 4 :
                type4.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handles the "other.pay" reply. When "result" is true, its "type" picks the visible section.
     * When it is false, a non-null "errmsg" is shown in a MessageDialog; if there is no errmsg,
     * nothing is shown and every section keeps its layout visibility.
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            JSONObject result = (JSONObject)msg.obj;

            try {
                if(result.getBoolean("result") == true){
                    showPaymentType(result.getInt("type"));
                }else{
                    if(!result.isNull("errmsg")){
                        String errmsg = result.getString("errmsg");

                        MessageDialog m = new MessageDialog(
                                PaymentLifeMemberDialog.this,
                                errmsg,
                                false
                        );
                        m.show();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Inserts thousands separators by slicing the decimal string and appends the won sign, for
     * values up to nine digits. For example, 1234567 has length 7, which gives "1" + ",234" +
     * ",567" and then "1,234,567원"; 950 is shorter than four digits and becomes "950원".
     */
    private String formatPrice(int price) {
        String result = "" + price;
        int len = result.length();

        if(len > 6) {
            result = result.substring(0, len - 6) + "," + result.substring(len - 6, len - 3) + "," + result.substring(len-3);
        }else if(len > 3) {
            result = result.substring(0, len - 3) + "," + result.substring(len-3);
        }

        result += "원";
        return result;
    }

    /**
     * Runs after a completed purchase. Product ids regular180 through regular290, in steps of 10,
     * count as a membership change; any other id simply closes the screen.
     */
    private Handler payResultCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            boolean isUserTypeChanged = false;
            if(purchaseInfo.getProductId().equals("regular180") || purchaseInfo.getProductId().equals("regular190") || purchaseInfo.getProductId().equals("regular200") || purchaseInfo.getProductId().equals("regular210") || purchaseInfo.getProductId().equals("regular220") || purchaseInfo.getProductId().equals("regular230") || purchaseInfo.getProductId().equals("regular240") || purchaseInfo.getProductId().equals("regular250") || purchaseInfo.getProductId().equals("regular260") || purchaseInfo.getProductId().equals("regular270") || purchaseInfo.getProductId().equals("regular280") || purchaseInfo.getProductId().equals("regular290")){
                isUserTypeChanged = true;
            }

            if(!isUserTypeChanged){
                Log.d("trace", "payResult finish()");
                finish();
            }  else {
                // Refreshes the home data in MainActivity, if that activity exists, before the
                // congratulation dialog appears.
                if(MainActivity.getInstance() != null){
                    MainActivity.getInstance().requestMyHome(false);
                }
                try {

                    final MessageDialog m = new MessageDialog(
                            PaymentLifeMemberDialog.this,
                            "평생회원이 되신걸 축하합니다.",
                            false
                    );

                    // Closing the dialog starts a 500 ms timer and then finishes this activity
                    // right away. The timer's onFinish still runs later and uses this activity as
                    // the context.
                    m.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            final android.os.CountDownTimer cTimr = new CountDownTimer(500, 100) {
                                @Override
                                public void onTick(long l) {

                                }
                                @Override
                                public void onFinish() {
                                    // Closes the booking screen only when the stored chat flag
                                    // equals "Y" and a BookingViewActivity instance exists.
                                    // Clearing the flag first keeps a later timer from acting on
                                    // it again.
                                    if(PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this).equals("Y") && BookingViewActivity.getInstance() != null){
                                        PreferenceStore.setChatNeedFam(PaymentLifeMemberDialog.this, null);
                                        BookingViewActivity.getInstance().finish();
                                    }
                                }
                            }.start();
                            finish();
                        }
                    });
                    // Cancelling the dialog, for example with back, follows the same delayed
                    // cleanup and finish as dismissing it.
                    m.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            final android.os.CountDownTimer cTimr = new CountDownTimer(500, 100) {
                                @Override
                                public void onTick(long l) {

                                }
                                @Override
                                public void onFinish() {
                                    if(PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this).equals("Y") && BookingViewActivity.getInstance() != null){
                                        PreferenceStore.setChatNeedFam(PaymentLifeMemberDialog.this, null);
                                        BookingViewActivity.getInstance().finish();
                                    }
                                }
                            }.start();
                            finish();
                        }
                    });
                    m.show();

                } catch (Throwable e) {
                    e.printStackTrace();
                    final android.os.CountDownTimer cTimr = new CountDownTimer(500, 100) {
                        @Override
                        public void onTick(long l) {

                        }
                        @Override
                        public void onFinish() {
                            if(PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this).equals("Y") && BookingViewActivity.getInstance() != null){
                                PreferenceStore.setChatNeedFam(PaymentLifeMemberDialog.this, null);
                                BookingViewActivity.getInstance().finish();
                            }
                        }
                    }.start();
                    finish();
                }
            }
        }
    };

    /**
     * Success path for a Response-based purchase. The 500 ms cleanup timer starts as soon as the
     * dialog is shown, not when it is dismissed, while finish waits for the dismiss.
     */
    private Handler paySuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msgs) {
            MessageDialog m = new MessageDialog(
                    PaymentLifeMemberDialog.this,
                    "구매가 정상적으로 처리되었습니다.",
                    false
            );

            m.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            m.show();
            final android.os.CountDownTimer cTimr = new CountDownTimer(500, 100) {
                @Override
                public void onTick(long l) {

                }
                @Override
                public void onFinish() {
                    if(PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberDialog.this).equals("Y") && BookingViewActivity.getInstance() != null){
                        PreferenceStore.setChatNeedFam(PaymentLifeMemberDialog.this, null);
                        BookingViewActivity.getInstance().finish();

                    }
                }
            }.start();
        }
    };

    private Handler payFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            JSONObject result = (JSONObject)msg.obj;

            try {

                if(!result.isNull("errmsg") && !result.getString("errmsg").equals("")){
                    MessageDialog m = new MessageDialog(
                            PaymentLifeMemberDialog.this,
                            result.getString("errmsg"),
                            false
                    );
                    m.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    m.show();
                }else {
                    Log.d("trace", "payFailResult finish()");
                    finish();
                }

            }catch(Exception e){

            }


        }
    };

}

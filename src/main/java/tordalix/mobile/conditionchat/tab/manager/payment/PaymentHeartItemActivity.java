/*
 * Shows up to five purchasable items loaded from the server and sends the chosen one to a payment
 * route. onCreate asks the server ("other.pay") which payment section to reveal, and onResume
 * fetches the item list ("item.list"), which fills parallel arrays and the name and price labels.
 * Item taps go through selectItem, which records selectedIndex. Each payment button reads
 * selectedIndex and either launches a payment activity with the item number or calls the inherited
 * buyItem with a product id chosen by market and slot. Billing callbacks post to handlers on the
 * main thread; these show result dialogs, close this screen and may also close the booking screen
 * after a 500 ms delay.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.dev.guide.pdu.Response;

import tordalix.app.ads.AdApplication;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.billing.BillingActivity;
import tordalix.app.libs.billing.Purchase;
import tordalix.app.libs.billing.PurchaseListener;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHeartItemActivity extends BillingActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to this activity only between those
     * two calls; retrySavedPayment hands it to other code.
     */
    private static PaymentHeartItemActivity currentInstance = null;

    /**
     * One radio-style button per item slot. selectItem gives the chosen one the on drawable and
     * the other four the off drawable.
     */
    private Button typeButton1, typeButton2, typeButton3, typeButton4,typeButton5;
    /**
     * Built near the end of onCreate and registered with setListener; its callbacks are the only
     * path into purchaseSuccessHandler and payCompleteHandler.
     */
    private PurchaseListener purchaseListener2;
    /**
     * Written in onPaymentComplete just before payCompleteHandler is messaged, and read there for
     * its product id, so the field must be set before that message is handled.
     */
    private Purchase purchasedItem;

    /**
     * The two view id arrays and the three item arrays below are parallel: index i in each belongs
     * to the i-th entry of the item.list response.
     */
    private int[] itemNameViewIds = {R.id.item_name_1, R.id.item_name_2, R.id.item_name_3, R.id.item_name_4, R.id.item_name_5};
    private int[] itemPriceViewIds = {R.id.item_price_1, R.id.item_price_2, R.id.item_price_3, R.id.item_price_4, R.id.item_price_5};
    private int[] itemNos = new int[5];
    private String[] itemNames = new String[5];
    private int[] itemPrices = new int[5];
    /**
     * -1 means nothing is chosen. Each payment route does nothing at -1: four routes check it
     * explicitly, and sendPurchaseSms has no case for it.
     */
    private int selectedIndex = -1;

    /**
     * Returns the live instance, or null before onCreate or after onDestroy, so callers must check
     * for null.
     */
    public static PaymentHeartItemActivity retrySavedPayment() {
        return currentInstance;
    }

    @Override
    protected void onDestroy() {
        // Cleared first so that code reaching this activity through retrySavedPayment stops
        // getting it once teardown begins.
        currentInstance = null;
        // Runs while the window and its views still exist, before super.onDestroy.
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and the system-bar-background flag must be
        // set for the color to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = (int) getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }
        setContentView(R.layout.activity_payment_heart_item);

        // Published only after the layout is set, so callers of retrySavedPayment never see an
        // instance without its views.
        currentInstance = this;

        ((TextView) findViewById(R.id.tvTitle)).setText("하트 구매");

        // The response arrives later on paymentResultHandler, which reveals at most one hidden
        // payment section. Until then, only sections that are visible by default can be tapped.
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));

        // The device parameter is "tstore" when the app config's market equals that string, and
        // "android" for every other market value.
        if ("tstore".equals(((AdApplication) getApplicationContext()).getAppConfig().getMarket())){
            http.addParam("device", "tstore");
        } else {
            http.addParam("device", "android");
        }

        http.setSuccessHandler(paymentResultHandler);
        http.request("other.pay");

        RelativeLayout itemBG1 = (RelativeLayout) findViewById(R.id.ivItemBG1);
        RelativeLayout itemBG2 = (RelativeLayout) findViewById(R.id.ivItemBG2);
        RelativeLayout itemBG3 = (RelativeLayout) findViewById(R.id.ivItemBG3);
        RelativeLayout itemBG4 = (RelativeLayout) findViewById(R.id.ivItemBG4);
        RelativeLayout itemBG5 = (RelativeLayout) findViewById(R.id.ivItemBG5);

        // The background of each slot and its radio button below call selectItem with the same
        // index, so tapping either selects that slot. The backgrounds use ThrottledClickListener
        // and the radio buttons use plain listeners.
        itemBG1.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                selectItem(0);
            }
        });
        itemBG2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                selectItem(1);
            }
        });
        itemBG3.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                selectItem(2);
            }
        });
        itemBG4.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                selectItem(3);
            }
        });
        itemBG5.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                selectItem(4);
            }
        });

        typeButton1 = (Button) findViewById(R.id.typeBtn1);
        typeButton2 = (Button) findViewById(R.id.typeBtn2);

        typeButton3 = (Button) findViewById(R.id.typeBtn3);
        typeButton4 = (Button) findViewById(R.id.typeBtn4);
        typeButton5 = (Button) findViewById(R.id.typeBtn5);

        typeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(0);
            }
        });
        typeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(1);
            }
        });
        typeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(2);
            }
        });
        typeButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(3);
            }
        });
        typeButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(4);
            }
        });

        // Three buttons lead to the same method, so the route is identical whichever one the user
        // taps. The same applies to the phone, card, bank and in-app pairs below.
        Button byCultureButtons = (Button) findViewById(R.id.byCultureBtn);
        byCultureButtons.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                requestPayment();
            }
        });
        Button byCultureButtons1 = (Button) findViewById(R.id.byCultureBtn1);
        byCultureButtons1.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                requestPayment();
            }
        });
        Button byCultureButtons2 = (Button) findViewById(R.id.byCultureBtn2);
        byCultureButtons2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                requestPayment();
            }
        });

        // getVersionCode, despite its name, opens the phone payment web screen for the selected
        // item.
        Button byHPMButtons = (Button) findViewById(R.id.byPhoneBtn);
        byHPMButtons.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                getVersionCode();
            }
        });

        Button byHPMButtons2 = (Button) findViewById(R.id.byPhoneBtn2);
        byHPMButtons2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                getVersionCode();
            }
        });

        Button byCardButtons = (Button) findViewById(R.id.byCardBtn);
        byCardButtons.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                openCardPayment();
            }
        });

        Button byCardButtons2 = (Button) findViewById(R.id.byCardBtn2);
        byCardButtons2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                openCardPayment();
            }
        });

        Button byBankbookButtons = (Button) findViewById(R.id.byBankBtn);
        byBankbookButtons.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                openBankbookPayment();
            }
        });
        Button byBankbookButtons2 = (Button) findViewById(R.id.byBankBtn2);
        byBankbookButtons2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                openBankbookPayment();
            }
        });

        // These buttons start an in-app billing purchase through buyItem rather than opening
        // another activity.
        Button byAppButtons2 = (Button) findViewById(R.id.byAppBtn2);
        byAppButtons2.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                sendPurchaseSms();
            }
        });

        Button byAppButtons3 = (Button) findViewById(R.id.byAppBtn3);
        byAppButtons3.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                sendPurchaseSms();
            }
        });

        Button byAppButtons4 = (Button) findViewById(R.id.byAppBtn4);
        byAppButtons4.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished(){
                sendPurchaseSms();
            }
        });

        // onRequestError and onPurchaseError have empty bodies. A failure reported through them
        // leaves this screen open with nothing shown.
        purchaseListener2 = new PurchaseListener() {

            @Override
            public void onRequestError(String message) {
            }

            @Override
            public void onPaymentResponse(Response res) {
                // The event is logged only when the application singleton exists. The message is
                // posted whether or not it does, and the dialog it triggers runs on the main
                // thread.
                if (MyApplication.getInstance() != null) {
                    MyApplication.getInstance().logEvent("payment_coin_success_end", "coin_user_buy_success_onestore", "payment", "payment_heart");
                }
                purchaseSuccessHandler.sendEmptyMessage(0);
            }

            @Override
            public void onPurchaseError(String message) {
            }

            @Override
            public void onPaymentComplete(Purchase purchase) {
                // The completed purchase is handled only when a stored user number other than -1
                // exists. Otherwise purchasedItem is left unchanged, no handler runs and the
                // screen stays open, although the event is still logged.
                if (PreferenceStore.getUserNo(PaymentHeartItemActivity.this) != -1) {
                    purchasedItem = purchase;
                    payCompleteHandler.sendEmptyMessage(0);
                }
                if (MyApplication.getInstance() != null) {
                    MyApplication.getInstance().logEvent("payment_coin_success_end", "coin_user_buy_success_google", "payment", "payment_heart");
                }
            }
        };

        // Adds the stored user number, as text, as the mem_no parameter through the inherited
        // BillingActivity.addParam, before any purchase can start.
        addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        setListener(purchaseListener2);

        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().logEvent("payment_coin_start", "coin_user_buy_start", "payment", "payment_heart");
        }
    }

    @Override
    protected void onResume() {
        Log.d("trace","PaymentHeartItemActivity onResume()");
        // Runs on every resume, so returning to this screen reloads the list. Each response
        // overwrites the slots from index 0 upward.
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", ""+PreferenceStore.getUserNo(this));
        http.addParam("cate_no", "6");
        http.setSuccessHandler(itemListHandler);
        http.request("item.list");

        super.onResume();
    }

    /**
     * Created on the main thread while the activity is constructed, so it uses that thread's
     * looper. findViewById and selectItem can therefore safely touch views from handleMessage.
     */
    Handler itemListHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;
            try {
                JSONArray infos = json.getJSONArray("info");
                // A missing "info" key throws and is caught below. An empty array leaves all
                // labels and arrays as they were.
                if (infos != null && infos.length() > 0) {
                    for (int i=0; i<infos.length(); i++) {
                        JSONObject info = infos.getJSONObject(i);
                        int itemNo = info.getInt("item_no");
                        itemNos[i] = itemNo;

                        String itemName = info.getString("item_name");
                        itemNames[i] = itemName;

                        int itemPrice = info.getInt("item_price");
                        itemPrices[i] = itemPrice;

                        // A row flagged 1 is selected as the list loads. If several rows are
                        // flagged, the last one wins, because each call overwrites selectedIndex.
                        int defaultCheck = info.getInt("default_check");
                        if (defaultCheck == 1) {
                            selectItem(i);
                        }

                        TextView nameView = (TextView) findViewById(itemNameViewIds[i]);
                        nameView.setText(itemName);

                        TextView priceView = (TextView) findViewById(itemPriceViewIds[i]);
                        // The label shows the stored price times 1.1, truncated to int. For
                        // example, 5000 becomes 5500.0, then 5500, then "5,500원". itemPrices keeps
                        // the unscaled 5000, and that is what openBankbookPayment passes on.
                        priceView.setText(formatPrice((int)(itemPrice*1.1)));
                    }
                }
            } catch (Exception ex) {
                Log.e("trace", "list parssing error!\n" + ex);
            }
        }
    };

    /**
     * Sends the selected item number as a String extra, as the culture and card routes also do.
     */
    private void getVersionCode() {
        if (selectedIndex != -1) {
            Intent intent = new Intent(PaymentHeartItemActivity.this, PaymentByPhoneViaWebActivity.class);
            intent.putExtra("item_no", ""+ itemNos[selectedIndex]);
            // finish() right after starting the next screen closes this one, so the payment screen
            // runs the rest of the flow and this activity does not return to the foreground.
            startActivityForResult(intent, 1);
            finish();
        }
    }

    private void requestPayment() {
        if (selectedIndex != -1) {
            Intent intent = new Intent(PaymentHeartItemActivity.this, PaymentByCultureViaWebActivity.class);
            intent.putExtra("item_no", ""+ itemNos[selectedIndex]);
            startActivityForResult(intent, 1);
            finish();
        }
    }

    private void openCardPayment() {
        if (selectedIndex != -1) {
            Intent intent = new Intent(PaymentHeartItemActivity.this, PaymentByCardActivity.class);
            intent.putExtra("item_no", ""+ itemNos[selectedIndex]);
            startActivityForResult(intent, 1);
            finish();
        }
    }

    private void openBankbookPayment() {
        if (selectedIndex != -1) {
            Intent intent = new Intent(PaymentHeartItemActivity.this, PaymentByBankbookActivity.class);
            // Unlike the other routes, item_no goes as an int extra. The name and the unscaled
            // price are sent with it.
            intent.putExtra("item_no", itemNos[selectedIndex]);
            intent.putExtra("item_name", itemNames[selectedIndex]);
            intent.putExtra("item_price", itemPrices[selectedIndex]);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Maps the selected slot to a store product id by position, one table per market. The ids must
     * line up with the order of rows in item.list. Any index outside 0–4, including -1, matches no
     * case, so nothing is bought. Here the market is read through LibsApplication, whereas
     * onCreate reads it through AdApplication.
     */
    private void sendPurchaseSms() {

        if (((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("tstore")) {
            switch (selectedIndex) {
                case 0:
                    buyItem("0910022243");
                    break;
                case 1:
                    buyItem("0910022244");
                    break;
                case 2:
                    buyItem("0910022245");
                    break;
                case 3:
                    buyItem("0910022246");
                    break;
                case 4:
                    buyItem("0910022247");
                    break;
            }
        } else {
            switch (selectedIndex) {
                case 0:
                    buyItem("lime50");
                    break;
                case 1:
                    buyItem("lime100");
                    break;
                case 2:
                    buyItem("lime210");
                    break;
                case 3:
                    buyItem("lime321");
                    break;
                case 4:
                    buyItem("lime550");
                    break;
            }
        }
    }

    /**
     * Indexes 0–4 update the five radio backgrounds. Any other index skips the switch but is still
     * stored in selectedIndex.
     */
    private void selectItem(int index) {
        switch (index) {
            case 0:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_on);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_off);

                typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton4.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton5.setBackgroundResource(R.drawable.radio_btn_off);
                break;
            case 1:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_on);

                typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton4.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton5.setBackgroundResource(R.drawable.radio_btn_off);
                break;
            case 2:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_off);

                typeButton3.setBackgroundResource(R.drawable.radio_btn_on);
                typeButton4.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton5.setBackgroundResource(R.drawable.radio_btn_off);
                break;
            case 3:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_off);

                typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton4.setBackgroundResource(R.drawable.radio_btn_on);
                typeButton5.setBackgroundResource(R.drawable.radio_btn_off);
                break;
            case 4:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_off);

                typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton4.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton5.setBackgroundResource(R.drawable.radio_btn_on);
            // Case 4 falls into default, which only breaks, so it behaves like the other cases.
            default:
                break;
        }
        selectedIndex = index;
    }

    /**
     * Only makes views visible and never hides them. Type 1 shows type1, type 2 shows only
     * byAppBtn4, type 3 shows type2 and type 4 shows type3; any other value changes nothing.
     */
    private void showPaymentMethod(int paymentType) {
        LinearLayout foldeType1 = (LinearLayout)findViewById(R.id.type1);
        LinearLayout foldeType2 = (LinearLayout)findViewById(R.id.type2);
        LinearLayout foldeType3 = (LinearLayout)findViewById(R.id.type3);
        Button type4 =(Button)findViewById(R.id.byAppBtn4);

        switch (paymentType) {
            case 1:
                foldeType1.setVisibility(View.VISIBLE);
                break;
            case 2:
                type4.setVisibility(View.VISIBLE);
                break;
            case 3:
                foldeType2.setVisibility(View.VISIBLE);
                break;
            case 4:
                foldeType3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Groups digits by slicing the decimal string from the right and then appends the suffix. For
     * example, 1234567 has length 7, so it becomes "1" + "," + "234" + "," + "567". Values of
     * 1000–999999 get one comma and shorter ones get none.
     */
    private String formatPrice(int price) {
        String string = price+"";
        int len = string.length();
        if (len > 6) {
            string = string.substring(0, len-6) + "," + string.substring(len-6, len-3) + "," + string.substring(len-3);
        } else if (len > 3) {
            string = string.substring(0, len-3) + "," + string.substring(len-3);
        }

        return string+"원";
    }

    /**
     * Handles the other.pay reply. When result is true, its type goes to showPaymentMethod. When
     * it is false, a non-null errmsg is shown in a dialog and otherwise nothing happens. Parse
     * errors are only printed.
     */
    private Handler paymentResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;

            try {
                boolean result = json.getBoolean("result");
                if (result) {
                    int paymentType = json.getInt("type");
                    showPaymentMethod(paymentType);
                } else {
                    if (!json.isNull("errmsg")) {
                        String errmsg = json.getString("errmsg");
                        MessageDialog dialog = new MessageDialog(PaymentHeartItemActivity.this, errmsg, false);
                        dialog.show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Handles a completed billing purchase. Product ids in the listed set take the dialog path,
     * and every other id just closes the screen.
     */
    private Handler payCompleteHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            boolean check = false;
            switch (purchasedItem.getProductId()) {
                case "regular180":
                case "regular190":
                case "regular200":
                case "regular210":
                case "regular220":
                case "regular230":
                case "regular240":
                case "regular250":
                case "regular260":
                case "regular270":
                case "regular280":
                case "regular290":
                    check = true;
                    break;
                default:
                    check = false;
            }
            if (!check) {
                Log.d("trace", "payResult finish()");
                finish();
            } else {
                // Calls requestMyHome(false) on the main activity, but only when that activity
                // currently has an instance.
                if(MainActivity.getInstance() != null) {
                    MainActivity.getInstance().requestMyHome(false);
                }
                try {
                    // Dismiss and cancel both start the 500 ms timer and then finish this activity
                    // at once. The timer is not tied to this activity's lifecycle, so its onFinish
                    // still runs afterwards.
                    MessageDialog dialog = new MessageDialog(PaymentHeartItemActivity.this, "평생회원이 되신걸 축하합니다.", false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialogInterface) {
                            // onTick does nothing; only the 500 ms delay matters. When it ends, if
                            // the chat-need flag is "Y" and a booking screen exists, the flag is
                            // cleared and that screen is finished. If no booking screen exists,
                            // the flag stays as it is.
                            new CountDownTimer(500, 100) {
                                public void onTick(long millisUntilFinished) {
                                }
                                public void onFinish() {
                                    if( PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this).equals("Y") ) {
                                        if (BookingViewActivity.getInstance() != null) {
                                            PreferenceStore.setChatNeedFam(PaymentHeartItemActivity.this, null);
                                            BookingViewActivity.getInstance().finish();
                                        }
                                    }
                                }
                            }.start();

                            PaymentHeartItemActivity.this.finish();
                        }
                    });

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialogInterface) {
                            new CountDownTimer(500, 100) {
                                public void onTick(long millisUntilFinished) {
                                }
                                public void onFinish() {
                                    if( PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this).equals("Y") ) {
                                        if (BookingViewActivity.getInstance() != null) {
                                            PreferenceStore.setChatNeedFam(PaymentHeartItemActivity.this, null);
                                            BookingViewActivity.getInstance().finish();
                                        }
                                    }
                                }
                            }.start();

                            PaymentHeartItemActivity.this.finish();
                        }
                    });

                    dialog.show();

                } catch (Throwable t) {
                    t.printStackTrace();
                    new CountDownTimer(500, 100) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            if( PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this).equals("Y") ) {
                                if (BookingViewActivity.getInstance() != null) {
                                    PreferenceStore.setChatNeedFam(PaymentHeartItemActivity.this, null);
                                    BookingViewActivity.getInstance().finish();
                                }
                            }
                        }
                    }.start();
                    PaymentHeartItemActivity.this.finish();
                }
            }

        }
    };

    /**
     * Shows a success dialog that finishes this screen when dismissed. Unlike payCompleteHandler,
     * the 500 ms booking check starts as soon as the dialog is shown, not after it closes.
     */
    private Handler purchaseSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MessageDialog dialog = new MessageDialog(PaymentHeartItemActivity.this, "구매가 정상적으로 처리되었습니다.", false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PaymentHeartItemActivity.this.finish();
                }
            });
            dialog.show();

            new CountDownTimer(500, 100) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    if( PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentHeartItemActivity.this).equals("Y") ) {
                        if (BookingViewActivity.getInstance() != null) {
                            PreferenceStore.setChatNeedFam(PaymentHeartItemActivity.this, null);
                            BookingViewActivity.getInstance().finish();
                        }
                    }

                }
            }.start();

        }
    };

    /**
     * With a missing or empty errmsg the screen closes at once. Otherwise the message is shown and
     * the screen closes on dismissal. Any exception is swallowed and leaves the screen open.
     */
    private Handler payFailHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            JSONObject json = (JSONObject)msg.obj;

            try {
                if (json.isNull("errmsg") || json.getString("errmsg").equals("")) {
                    Log.d("trace", "payFailResult finish()");
                    PaymentHeartItemActivity.this.finish();
                } else {
                    MessageDialog dialog = new MessageDialog(PaymentHeartItemActivity.this, json.getString("errmsg"), false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            PaymentHeartItemActivity.this.finish();
                        }
                    });
                    dialog.show();
                }
            }
            catch (Exception e) {
            }
        }
    };
}

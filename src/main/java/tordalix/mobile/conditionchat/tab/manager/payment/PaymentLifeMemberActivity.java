/*
 * Sells one membership item through several payment channels and closes itself once a payment is
 * handed off or finished. onCreate asks the server ("other.pay") which payment section to reveal,
 * wires every payment button, and registers a PaymentListener with the billing base class.
 * onResume fetches the item details ("set.pay.fam") into itemName, itemPrice, itemCodeOpt and
 * inappCode and preselects the single type. The phone, culture, card and bank buttons pass those
 * fields to another activity and finish this one. The in-app buttons call buyItem, and their
 * outcome comes back through the listener, which routes to membershipHandler or
 * purchaseDoneHandler; those show a dialog, finish this screen and may also close the booking
 * screen when a stored flag is "Y".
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

public class PaymentLifeMemberActivity extends BillingActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns the live screen or null.
     */
    private static PaymentLifeMemberActivity instance;
    /**
     * Only index 0 of this array and of itemPriceIds is read, by infoHandler, to fill the name and
     * price views.
     */
    private int[] itemNameIds = new int[] {
            R.id.item_name_1
    };
    private int[] itemPriceIds = new int[] {
            R.id.item_price_1
    };
    /**
     * itemName, itemPrice and itemCodeOpt keep these defaults until infoHandler stores the server
     * values, and the payment starters send whatever they hold at tap time.
     */
    private String itemName = "";
    private int itemPrice = 0;
    private int itemCodeOpt = -1;
    /**
     * Stays -1 until selectType runs, either from the type button or from infoHandler. The phone,
     * culture, card and bank starters return without doing anything while it is -1;
     * startAppPayment does not check it.
     */
    private int selectedType = -1;
    private Button typeButton;
    /**
     * Handed to setListener in onCreate; BillingActivity calls back into it when an in-app
     * purchase ends.
     */
    private PaymentListener purchaseListener3;
    /**
     * Written by onPaymentComplete just before membershipHandler is signalled, because the handler
     * reads the product id from it.
     */
    private Purchase purchaseItem;
    /**
     * In-app product code from infoHandler, passed to buyItem; null until that response arrives.
     */
    private String inappCode;
    /**
     * Optional caller tag from the launching intent. When present, it is forwarded to every
     * payment screen and added as a billing parameter.
     */
    String fromMethod = null;

    public static PaymentLifeMemberActivity getInstance() {
        return instance;
    }
    @Override
    protected void onDestroy() {
        // Cleared first so that getInstance stops returning this activity while it is torn down.
        instance = null;
        ViewCleaner.clean(this.getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android 5.0 이상인 경우에 대한 처리
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }

        setContentView(R.layout.activity_payment_life_member);

        instance = this;

        TextView title = (TextView)findViewById(R.id.tvTitle);
        title.setText("정회원권");

        // 전달된 데이터 처리
        Intent in = this.getIntent();

        // When the extra is absent, fromMethod stays null and no from_method value is sent
        // anywhere.
        if(in.hasExtra("from_method")){
            fromMethod = in.getExtras().getString("from_method");
        }

        // Sends the device id and a device value of "tstore" or "android", chosen from the
        // configured market. payResultHandler then uses the "type" in the reply to reveal one
        // payment section.
        HttpProtocol req = new HttpProtocol(this);
        req.addParam("device_id", DeviceInfo.getDeviceId(this));
        if("tstore".equals(((AdApplication)getApplicationContext()).getAppConfig().getMarket())){
            req.addParam("device", "tstore");
        }else{
            req.addParam("device", "android");
        }

        // The success handler is attached before request() so the reply has somewhere to go.
        req.setSuccessHandler(payResultHandler);
        req.request("other.pay");

        // The only selectable type. selectType just switches it on; there is no off state.
        typeButton = (Button)findViewById(R.id.typeBtn1);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(0);
            }
        });

        //결제버튼  ///////////////////////////////////////////////////////////////////////////////
        ((Button)findViewById(R.id.byCultureBtn)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // byCultureBtn, byCultureBtn1 and byCultureBtn2 all lead to the same
                // requestPayment call.
                requestPayment();
            }
        });

        ((Button)findViewById(R.id.byCultureBtn1)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestPayment();
            }
        });

        ((Button)findViewById(R.id.byCultureBtn2)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                requestPayment();
            }
        });

        //결제버튼  ///////////////////////////////////////////////////////////////////////////////
        ((Button)findViewById(R.id.byPhoneBtn)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // getVersionCode starts the phone web payment screen and reads no version; both
                // phone buttons share it.
                getVersionCode();
            }
        });

        ((Button)findViewById(R.id.byPhoneBtn2)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                getVersionCode();
            }
        });

        //결제버튼  ///////////////////////////////////////////////////////////////////////////////
        ((Button)findViewById(R.id.byCardBtn)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // Both card buttons share startCardPayment.
                startCardPayment();
            }
        });

        ((Button)findViewById(R.id.byCardBtn2)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                startCardPayment();
            }
        });

        //결제버튼  ///////////////////////////////////////////////////////////////////////////////
        ((Button)findViewById(R.id.byBankBtn)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // Both bank buttons share startBankbookPayment.
                startBankbookPayment();
            }
        });

        ((Button)findViewById(R.id.byBankBtn2)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                startBankbookPayment();
            }
        });

        //결제버튼  ///////////////////////////////////////////////////////////////////////////////
        ((Button)findViewById(R.id.byAppBtn2)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // All three in-app buttons share startAppPayment, whose result arrives through
                // purchaseListener3 rather than through a new screen.
                startAppPayment();
            }
        });

        ((Button)findViewById(R.id.byAppBtn3)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                startAppPayment();
            }
        });

        ((Button)findViewById(R.id.byAppBtn4)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                startAppPayment();
            }
        });

        // The listener has two success paths: onPaymentComplete carries a Purchase and leads to
        // membershipHandler, while onPaymentResponse carries a Response and leads to
        // purchaseDoneHandler. The analytics labels differ between the two paths.
        purchaseListener3 = new PaymentListener() {
            @Override
            public void onPaymentComplete(Purchase purchase) {
                // The handler is signalled only when a user number is stored (not -1). The
                // analytics event below is logged either way.
                if (PreferenceStore.getUserNo(PaymentLifeMemberActivity.this) != -1){
                    // Must be assigned before the message is sent, since membershipHandler
                    // dereferences purchaseItem when it runs on the main looper.
                    purchaseItem = purchase;
                    membershipHandler.sendEmptyMessage(0);
                }

                if (MyApplication.getInstance() != null) {
                    //애널리틱스
                    MyApplication.getInstance().logEvent("payment_regular_end", "regular_user_buy_success_google", "payment", "payment_reqular");
                }
            }

            // Both error callbacks are empty, so a failed purchase leaves this screen open with no
            // message.
            @Override
            public void onPurchaseError(String message) {

            }

            @Override
            public void onPaymentResponse(Response res) {
                if (MyApplication.getInstance() != null) {
                    //애널리틱스
                    MyApplication.getInstance().logEvent("payment_regular_end", "regular_user_buy_success_onestore", "payment", "payment_reqular");
                }

                // Unlike onPaymentComplete, this path does not check the user number before
                // showing the success dialog.
                purchaseDoneHandler.sendEmptyMessage(0);
            }

            @Override
            public void onRequestError(String message) {

            }
        };

        // Billing parameter holding the stored user number as text; it is "-1" when getUserNo
        // returns the value onPaymentComplete treats as no user.
        addParam("mem_no", "" + PreferenceStore.getUserNo(this));

        if (fromMethod != null) {
            addParam("from_method", fromMethod);
        }

        // Registered after the parameters are added, at the end of setup.
        setListener(purchaseListener3);

        if (MyApplication.getInstance() != null) {
            //애널리틱스
            MyApplication.getInstance().logEvent("payment_regular_start", "regular_user_buy_start", "payment", "payment_reqular");
        }
    }

    @Override
    protected void onResume() {

        // Runs on every resume, not just the first, so the item details and the preselected type
        // are fetched again whenever the screen comes back.
        HttpProtocol req = new HttpProtocol(this);
        req.addParam("device_id", DeviceInfo.getDeviceId(this));

        String device = ((LibsApplication)getApplicationContext()).getAppConfig().getMarket();

        if(device.equals("tstore")){
            req.addParam("device", "tstore");
        }else{
            req.addParam("device", "android");
        }

        req.setSuccessHandler(infoHandler);
        // infoHandler parses the reply and fills the item fields and views.
        req.request("set.pay.fam");

        super.onResume();
    }

    /**
     * Launches the phone web payment with item_no "14" and item_code_opt as strings, using request
     * code 1. It then finishes immediately, so the new screen takes this one's place.
     */
    private void getVersionCode() {
        if (selectedType == -1) {
            return;
        }

        Intent intent = new Intent(this, PaymentByPhoneViaWebActivity.class);

        if(fromMethod != null) {
            intent.putExtra("from_method", fromMethod);
        }

        intent.putExtra("item_no", "14");
        intent.putExtra("item_code_opt",""+this.itemCodeOpt);
        startActivityForResult(intent, 1);

        finish();
    }

    /**
     * Same flow as getVersionCode, but it targets the culture web payment screen.
     */
    private void requestPayment() {
        if (selectedType == -1) {
            return;
        }

        Intent intent = new Intent(this, PaymentByCultureViaWebActivity.class);

        if(fromMethod != null) {
            intent.putExtra("from_method", fromMethod);
        }

        intent.putExtra("item_no", "14");
        intent.putExtra("item_code_opt",""+this.itemCodeOpt);
        startActivityForResult(intent, 1);

        finish();
    }

    /**
     * Same flow as getVersionCode, but it targets the card payment screen.
     */
    private void startCardPayment() {
        if (selectedType == -1) {
            return;
        }

        Intent intent = new Intent(this, PaymentByCardActivity.class);

        if(fromMethod != null) {
            intent.putExtra("from_method", fromMethod);
        }

        intent.putExtra("item_no", "14");
        intent.putExtra("item_code_opt",""+this.itemCodeOpt);
        startActivityForResult(intent, 1);

        finish();
    }

    /**
     * Unlike the other starters, this one sends item_no as the int 14 and adds the item name and
     * itemPrice. itemPrice is the raw server price, not the multiplied amount shown on screen. It
     * uses startActivity with no request code.
     */
    private void startBankbookPayment() {
        if (selectedType == -1) {
            return;
        }

        Intent intent = new Intent(this, PaymentByBankbookActivity.class);
        intent.putExtra("item_no", 14);
        intent.putExtra("item_name", this.itemName);
        intent.putExtra("item_price", this.itemPrice);
        intent.putExtra("item_code_opt",""+this.itemCodeOpt);

        if(fromMethod != null) {
            intent.putExtra("from_method", fromMethod);
        }

        startActivity(intent);

        finish();
    }

    /**
     * Both market branches call buyItem with the same inappCode, which is null if infoHandler has
     * not yet stored one.
     */
    private void startAppPayment() {
        String device = ((LibsApplication)getApplicationContext()).getAppConfig().getMarket();

        if(device.equals("tstore")){
            this.buyItem(this.inappCode);
        }else{
            this.buyItem(this.inappCode);
        }
    }

    /**
     * Only index 0 changes the button background, but any index is stored. Storing any index other
     * than -1 unblocks the payment starters.
     */
    private void selectType(int index) {
        switch (index) {
            case 0:
                typeButton.setBackgroundResource(R.drawable.radio_btn_on);
                break;
            default:
                break;
        }

        this.selectedType = index;
    }

    /**
     * Maps the server type to one view: 1 shows type1, 2 shows only byAppBtn4, 3 shows type2 and 4
     * shows type3; any other value changes nothing.
     */
    private void showPaymentType(int type) {
        switch (type) {
            case 1:
                (findViewById(R.id.type1)).setVisibility(View.VISIBLE);
                break;
            case 2:
                (findViewById(R.id.byAppBtn4)).setVisibility(View.VISIBLE);
                break;
            case 3:
                (findViewById(R.id.type2)).setVisibility(View.VISIBLE);
                break;
            case 4:
                (findViewById(R.id.type3)).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Inserts at most two commas, so grouping is right for up to nine digits; longer numbers keep
     * the extra digits in the first group. For example, 1234567 gives "1,234,567원", 55000 gives
     * "55,000원" and 999 gives "999원".
     */
    private String formatPrice(int price) {
        String priceStr = "" + price;
        int len = priceStr.length();
        String formatedPrice = "";

        if (len > 6) {
            formatedPrice = priceStr.substring(0, len - 6) + "," + priceStr.substring(len - 6, len - 3) + "," + priceStr.substring(len - 3);
        } else if (len > 3) {
            formatedPrice = priceStr.substring(0, len - 3) + "," + priceStr.substring(len - 3);
        } else {
            formatedPrice = priceStr;
        }
        return formatedPrice + "원";
    }


    /**
     * Reads all five keys before assigning any field. A missing key throws, the exception is
     * caught and logged, and every field keeps its old value, so a partial update cannot happen.
     * item_price2 is read but not kept, yet it must still be present.
     */
    Handler infoHandler = new Handler() {
        @Override
        public void handleMessage (Message msg){
            JSONObject result = (JSONObject) msg.obj;

            try {
                JSONObject info = result.getJSONObject("info");

                if (info != null) {
                    String name = info.getString("item_name");
                    int price1 = info.getInt("item_price1");
                    info.getString("item_price2");
                    int ico = info.getInt("item_code_opt");
                    String inappCode = info.getString("inapp_code");

                    // The item fields are written only after every read has succeeded.
                    itemPrice = price1;
                    itemCodeOpt = ico;
                    PaymentLifeMemberActivity.this.inappCode = inappCode;
                    itemName = name;

                    // Preselects the type as soon as the details arrive. The price view then shows
                    // price1 × 1.1 cast to int; for example, 10000 becomes 11000 and is shown as
                    // "11,000원" plus the suffix.
                    selectType(0);
                    ((TextView) findViewById(itemNameIds[0])).setText(name);
                    ((TextView) findViewById(itemPriceIds[0])).setText(formatPrice((int) (price1 * 1.1)) + " (부가세포함)");
                }
            } catch (Exception e) {
                Log.e("trace", "list parssing error!\n" + e);
            }
        }
    };

    /**
     * The reply to "other.pay" arrives here. When "result" is true, its "type" picks the section
     * to show. When it is false, a dialog appears only if a non-null "errmsg" exists; otherwise
     * nothing happens. Parse errors are only printed.
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            JSONObject result = (JSONObject)message.obj;

            try {
                if (result.getBoolean("result")) {
                    int type = result.getInt("type");

                    showPaymentType(type);
                } else {
                    if(result.isNull("errmsg") == false) {
                        String errmsg = result.getString("errmsg");

                        new MessageDialog(PaymentLifeMemberActivity.this , errmsg , false).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs after onPaymentComplete. The product id is compared against twelve fixed ids,
     * "regular180" to "regular290" in steps of 10. On a match, the main screen is refreshed and a
     * dialog is shown; on no match, the screen just finishes.
     */
    private Handler membershipHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            boolean is6Mo = (purchaseItem.getProductId().equals("regular180") ? true : false);
            boolean is7Mo = (purchaseItem.getProductId().equals("regular190") ? true : false);
            boolean is8Mo = (purchaseItem.getProductId().equals("regular200") ? true : false);
            boolean is9Mo = (purchaseItem.getProductId().equals("regular210") ? true : false);
            boolean is10Mo = (purchaseItem.getProductId().equals("regular220") ? true : false);
            boolean is11Mo = (purchaseItem.getProductId().equals("regular230") ? true : false);
            boolean is12Mo = (purchaseItem.getProductId().equals("regular240") ? true : false);
            boolean is13Mo = (purchaseItem.getProductId().equals("regular250") ? true : false);
            boolean is14Mo = (purchaseItem.getProductId().equals("regular260") ? true : false);
            boolean is15Mo = (purchaseItem.getProductId().equals("regular270") ? true : false);
            boolean is16Mo = (purchaseItem.getProductId().equals("regular280") ? true : false);
            boolean is17Mo = (purchaseItem.getProductId().equals("regular290") ? true : false);

            // 정회원권 상품인 경우 축하 팝업 표시
            if (is6Mo || is7Mo || is8Mo || is9Mo || is10Mo || is11Mo || is12Mo || is13Mo || is14Mo || is15Mo || is16Mo || is17Mo) {
                //메인 화면 갱신
                if (MainActivity.getInstance() != null) {
                    // requestMyHome runs only if MainActivity currently has a live instance.
                    MainActivity.getInstance().requestMyHome(false);
                }

                // 만일 가족 정회원 키를 받아야 하는 경우 가족 정회원권 구매가 정상적으로 처리되었을 때에는 예약하기 화면을 종료시킨다.
                try {
                    // Closing the dialog in either way runs the same steps. It starts a 500 ms
                    // timer and finishes this screen at once, and the timer then checks the
                    // booking flag.
                    MessageDialog dlg = new MessageDialog(PaymentLifeMemberActivity.this, "평생회원이 되신걸 축하합니다.", false);

                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // onTick is empty; only onFinish matters, and it runs about 500 ms
                            // after start, after finish() has already been called below.
                            CountDownTimer tmr = new CountDownTimer(500, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    // The flag is cleared only when a BookingViewActivity instance
                                    // exists. If the booking screen is already gone, the flag
                                    // stays "Y" for later.
                                    if (PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this).equals("Y")) {
                                        if (BookingViewActivity.getInstance() != null) {
                                            // 처리 완료 후 플래그 제거
                                            PreferenceStore.setChatNeedFam(PaymentLifeMemberActivity.this, null);

                                            //예약하기 화면 종료
                                            BookingViewActivity.getInstance().finish();
                                        }
                                    }
                                }
                            }.start();

                            //결제화면 종료
                            finish();
                        }
                    });

                    // The cancel listener repeats the dismiss steps, so a dialog closed by
                    // cancelling still finishes the screen and checks the flag.
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CountDownTimer tmr = new CountDownTimer(500, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    if (PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this).equals("Y")) {
                                        if (BookingViewActivity.getInstance() != null) {
                                            // 처리 완료 후 플래그 제거
                                            PreferenceStore.setChatNeedFam(PaymentLifeMemberActivity.this, null);

                                            //예약하기 화면 종료
                                            BookingViewActivity.getInstance().finish();
                                        }
                                    }
                                }
                            }.start();

                            //결제화면 종료
                            finish();
                        }
                    });

                    dlg.show();
                } catch (Throwable t) {
                    t.printStackTrace();

                    CountDownTimer tmr = new CountDownTimer(500, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            if (PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this).equals("Y")) {
                                if (BookingViewActivity.getInstance() != null) {
                                    // 처리 완료 후 플래그 제거
                                    PreferenceStore.setChatNeedFam(PaymentLifeMemberActivity.this, null);

                                    //예약하기 화면 종료
                                    BookingViewActivity.getInstance().finish();
                                }
                            }
                        }
                    }.start();
                    //결제화면 종료
                    finish();
                }

            } else {
                // A product id outside the twelve listed ids closes the screen with no dialog and
                // no main screen refresh.
                Log.d("trace", "payResult finish()");
                finish();
            }
        }
    };

    /**
     * Runs after onPaymentResponse. The screen finishes only when the dialog is dismissed.
     */
    private Handler purchaseDoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //메시지 다이얼로그
            MessageDialog dlg = new MessageDialog(PaymentLifeMemberActivity.this, "구매가 정상적으로 처리되었습니다.", false);

            //팝업 닫으면
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //finish
                    finish();
                }
            });

            //팝업 시작
            dlg.show();
            // This timer starts together with the dialog, not after it closes, so the booking
            // screen may be finished while the dialog is still up.
            new CountDownTimer(500, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // 만일 가족 정회원 키를 받아야 하는 경우 가족 정회원권 구매가 정상적으로 처리되었을 때에는 예약하기 화면을 종료시킨다.
                    if (PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this) != null && PreferenceStore.getChatNeedFam(PaymentLifeMemberActivity.this).equals("Y")) {
                        if (BookingViewActivity.getInstance() != null) {
                            // 처리 완료 후 플래그 제거
                            PreferenceStore.setChatNeedFam(PaymentLifeMemberActivity.this, null);

                            //예약하기 화면 종료
                            BookingViewActivity.getInstance().finish();
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * A null or empty "errmsg" finishes the screen at once; otherwise the message is shown and the
     * screen finishes on dismiss. Exceptions are caught and ignored, which leaves the screen open.
     */
    private Handler payFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject result = (JSONObject) msg.obj;
            try {
                if (result.isNull("errmsg") || result.getString("errmsg").equals("")) {
                    Log.d("trace", "payFailResult finish()");
                    finish();
                } else {
                    //메시지 다이얼로그
                    MessageDialog dlg = new MessageDialog(PaymentLifeMemberActivity.this, result.getString("errmsg"), false);

                    //팝업 닫으면
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //finish
                            finish();
                        }
                    });

                    //팝업 시작
                    dlg.show();
                }
            } catch (Exception e) {
            }
        }
    };
}

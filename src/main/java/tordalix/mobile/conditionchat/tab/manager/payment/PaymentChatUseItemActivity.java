/*
 * Shows the chat-use item of category "10" together with the user's heart balance, and reloads
 * both through "item.list" on every onResume. The buy button asks for confirmation, then sends
 * "buy.item" for the first listed item. purchaseResultHandler turns that reply into a membership
 * dialog, the heart purchase screen, a completion message or an error. Item data sits in the
 * parallel arrays itemNos, itemNames and itemPrices, which itemListHandler replaces on each list
 * reply and which share one index. The start*Payment helpers pass the item at selectedIndex to
 * other payment screens and do nothing while it is -1.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChatUseItemActivity extends Activity {
    private static PaymentChatUseItemActivity instance = null;
    private TextView heartCountText = null;
    private ImageButton heartBuyButton = null;
    private Button firstTypeButton;
    /**
     * View ids of the name and price labels; entry i of each array receives the name or formatted
     * price of list item i.
     */
    private int[] itemNameIds =new int[] {
            R.id.item_name_1
    };
    private int[] itemPriceIds = new int[] {
            R.id.item_price_1
    };
    /**
     * Parallel to itemNames and itemPrices; until the first list reply arrives, each holds one
     * zero or null slot.
     */
    private int[] itemNos = new int[1];
    private String[] itemNames = new String[1];
    private int[] itemPrices = new int[1];
    /**
     * -1 means no item chosen, and every start*Payment helper returns without launching anything
     * in that state.
     */
    private int selectedIndex =-1;
    /**
     * Balance parsed from the list reply; it is lowered locally after a completed purchase rather
     * than refetched.
     */
    private int heartCount = 0;
    private int selectedCount = 0;

    public static PaymentChatUseItemActivity getInstance() {
        return instance;
    }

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

        // status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int customColor = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(customColor);
        }

        setContentView(R.layout.activity_payment_chat_use_item);
        instance = this;

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("채팅이용권");

        heartCountText = (TextView)findViewById(R.id.heartCountText);

        heartBuyButton =(ImageButton) findViewById(R.id.heart_buy_btn);

        // The heart button opens PaymentHeartItemActivity; when the user comes back, onResume
        // reloads the balance.
        heartBuyButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                Intent it = new Intent(PaymentChatUseItemActivity.this, PaymentHeartItemActivity.class);
                startActivity(it);
            }
        });

        firstTypeButton = (Button) findViewById(R.id.typeBtn1);
        // The first type button is drawn in its selected state from the start.
        firstTypeButton.setBackgroundResource(R.drawable.radio_btn_on);

        findViewById(R.id.byAppBtn3).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // requestPurchase runs from the dismiss listener only when the user confirmed, so
                // closing the dialog any other way sends nothing.
                final MessageDialog dialog = new MessageDialog(PaymentChatUseItemActivity.this, "해당 아이템을 구매하시겠습니까?", true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(dialog.isConfirmed()) {
                            requestPurchase();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume rather than onCreate keeps the balance and item current after
        // returning from the heart or membership screens.
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", ""+ PreferenceStore.getUserNo(this));
        http.addParam("cate_no","10");
        http.setSuccessHandler(itemListHandler);
        http.request("item.list");
    }

    private void startWebPayment() {
        if(selectedIndex != -1) {
            Intent it = new Intent(this, PaymentByPhoneViaWebActivity.class);
            // item_no is sent as a string because PaymentByPhoneViaWebActivity reads it with
            // getString; this screen finishes right after launching the payment screen.
            it.putExtra("item_no", ""+itemNos[selectedIndex]);
            startActivityForResult(it, 1);
            finish();
        }
    }

    private void startCardPayment() {
        if(selectedIndex != -1) {
            Intent it = new Intent(this, PaymentByCardActivity.class);
            it.putExtra("item_no", ""+itemNos[selectedIndex]);
            startActivityForResult(it, 1);
            finish();
        }
    }

    private void startBankbookPayment() {
        if(selectedIndex != -1) {
            Intent it = new Intent(this, PaymentByBankbookActivity.class);
            // Unlike the web and card helpers, the bankbook screen receives item_no and item_price
            // as ints, plus the item name, and this screen stays open.
            it.putExtra("item_no", itemNos[selectedIndex]);
            it.putExtra("item_name", itemNames[selectedIndex]);
            it.putExtra("item_price", itemPrices[selectedIndex]);
            startActivity(it);
        }
    }

    private void requestPurchase() {
        // An empty item list leaves nothing to buy, so no request is made.
        if (itemNos.length == 0)
            return;
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id",DeviceInfo.getDeviceId(this));
        http.addParam("mem_no",""+PreferenceStore.getUserNo(this));
        // Always buys the first listed item, independent of selectedIndex.
        http.addParam("item_no",""+itemNos[0]);
        http.setSuccessHandler(purchaseResultHandler);
        // The same handler serves both success and error replies.
        http.setErrorHandler(purchaseResultHandler);
        http.request("buy.item");
    }

    Handler purchaseResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jObject = (JSONObject) msg.obj;
            try {
                boolean needFam = false;
                boolean needHeart = false;
                if (!jObject.isNull("need_fam")) {
                    needFam = jObject.getBoolean("need_fam");
                }
                // The life-member preference mirrors need_fam: true when the reply sets it, false
                // when it is false or absent.
                if(needFam){
                    PreferenceStore.setLifeMember(PaymentChatUseItemActivity.this,true);
                }else{
                    PreferenceStore.setLifeMember(PaymentChatUseItemActivity.this,false);
                }

                if (!jObject.isNull("need_heart")) {
                    needHeart = jObject.getBoolean("need_heart");
                }
                // need_fam takes priority and opens the membership dialog. need_heart alone shows
                // the server message and then the heart purchase screen. A successful reply means
                // the purchase completed; another refusal shows its errmsg.
                if(needFam){
                    String errMsg=null;
                    if (!needFam) {

                        errMsg=jObject.getString("errmsg");
                    }
                    // Opens PaymentLifeMemberDialog without showing any server message here.
                    Intent it = new Intent(PaymentChatUseItemActivity.this, PaymentLifeMemberDialog.class);
                    startActivity(it);
                }else if(!needFam && needHeart){
                    MessageDialog dialog = new MessageDialog(PaymentChatUseItemActivity.this, jObject.getString("errmsg"), false);
                    final boolean heartNeeded = needHeart;
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(heartNeeded) {
                                Intent it = new Intent(PaymentChatUseItemActivity.this,PaymentHeartItemActivity.class);
                                startActivity(it);
                            }
                        }
                    });
                    dialog.show();
                }else if(jObject.getBoolean("result")){
                    MessageDialog dialog = new MessageDialog(PaymentChatUseItemActivity.this, "구매가 완료 되었습니다.", false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (heartCount > 0) {
                                // Lowers the shown balance by the first item's price, e.g. 500
                                // hearts and a 300-heart item show 200; a balance of 0 is left
                                // unchanged.
                                heartCount = heartCount - itemPrices[0];
                                heartCountText.setText(""+heartCount);
                            }
                            // The screen finishes after the completion dialog whether or not the
                            // balance was adjusted.
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    new MessageDialog(PaymentChatUseItemActivity.this, jObject.getString("errmsg"), false).show();
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the heart_cnt text exactly as the server sent it and logs any failure instead of
     * throwing.
     */
    Handler heartCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jObject = (JSONObject) msg.obj;
            try {
                heartCountText.setText(jObject.getString("heart_cnt"));
            } catch(Exception e) {
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };

    Handler itemListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jObject = (JSONObject) msg.obj;
            try {

                // heart_cnt arrives as a string and is parsed; a non-numeric value throws, is
                // logged below and leaves the previous arrays in place.
                heartCount = Integer.parseInt(jObject.getString("heart_cnt"));
                heartCountText.setText(""+heartCount);
                JSONArray arr = jObject.getJSONArray("info");
                // The arrays are replaced with ones sized to the reply before filling, so an empty
                // info array leaves all three empty and requestPurchase then sends nothing.
                itemNos=new int[arr.length()];
                itemNames=new String[arr.length()];
                itemPrices= new int[arr.length()];
                if(arr != null && arr.length() > 0) {

                    // Fills the arrays and labels index by index; an exception partway through
                    // leaves the later slots at zero or null.
                    for (int i = 0 ; i < arr.length() ; i++) {
                        JSONObject item = arr.getJSONObject(i);
                        int itemNo = item.getInt("item_no");
                        itemNos[i] = itemNo;
                        String itemName = item.getString("item_name");
                        itemNames[i] = itemName;
                        int itemPrice = item.getInt("item_price");
                        itemPrices[i] = itemPrice;
                        ((TextView)findViewById(itemNameIds[i])).setText(itemName + " 채팅 이용권");
                        ((TextView)findViewById(itemPriceIds[i])).setText(formatPrice(itemPrice));
                    }
                }
            } catch(Exception e) {
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };

    /**
     * Shows errmsg only when result is false and the server supplied a message; a true result does
     * nothing.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jObject = (JSONObject) msg.obj;
            try {
                if (!jObject.getBoolean("result") && !jObject.isNull("errmsg")) {
                    final String errmsg = jObject.getString("errmsg");
                    MessageDialog dialog = new MessageDialog(PaymentChatUseItemActivity.this, errmsg, false);
                    dialog.show();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Inserts thousands separators and appends "하트": 999 gives "999하트", 4500 gives "4,500하트", and
     * 1234567 splits into "1", "234", "567" to give "1,234,567하트".
     */
    private String formatPrice(int price) {
        String priceStr = ""+price;
        int len = priceStr.length();
        if(len > 6) {
            priceStr = priceStr.substring(0, len-6)+","+
                    priceStr.substring(len-6, len-3)+","+
                    priceStr.substring(len-3);
        } else if(len > 3) {
            priceStr = priceStr.substring(0, len-3)+","+
                    priceStr.substring(len-3);
        }
        return priceStr + "하트";
    }

}

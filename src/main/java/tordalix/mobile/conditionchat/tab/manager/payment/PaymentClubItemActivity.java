/*
 * Shows the items of server category 7 as three fixed rows and buys the chosen one with hearts
 * after a confirm dialog. Each onResume sends "item.list", and itemListHandler fills the parallel
 * item arrays, the row labels and the heart count, and may preselect a row. Row taps and radio
 * buttons both go through selectType, which sets selectedIndex. requestBuyItem and the buy reply
 * handler later read selectedIndex. buyHandler sends the "buy.item" reply to the life-member
 * screen, the heart purchase screen, a success dialog or an error dialog. A static reference to
 * the live screen is set in onCreate and cleared in onDestroy.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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

public class PaymentClubItemActivity extends Activity {

    /**
     * Set in onCreate and reset to null in onDestroy, so getInstance returns null once the screen
     * is destroyed and before it is created.
     */
    private static PaymentClubItemActivity currentInstance;
    public static PaymentClubItemActivity getInstance() {
        return currentInstance;
    }

    private TextView heartCountText = null;
    private ImageButton heartBuyButton = null;

    /**
     * Entry i of the server's "info" array is written to these view ids. A reply with more than
     * three entries throws on the fourth, and the catch in itemListHandler ends the loop after
     * three rows are filled.
     */
    private int[] itemNameIds = { R.id.item_name_1 , R.id.item_name_2, R.id.item_name_3 };
    private int[] itemPriceIds = { R.id.item_price_1, R.id.item_price_2, R.id.item_price_3 };

    private Button typeButton1;
    private Button typeButton2;
    private Button typeButton3;

    /**
     * Parallel arrays indexed by position in the server list. itemListHandler replaces them with
     * arrays sized to each reply, so their length can differ from three.
     */
    private int[] itemNos = new int[3];
    private String[] itemNames = new String[3];
    private int[] itemPrices = new int[3];

    /**
     * -1 means nothing is selected. Buying and every payment launcher check it before indexing the
     * item arrays.
     */
    private int selectedIndex = -1;
    /**
     * Parsed from the item.list reply, then reduced locally after a successful purchase until the
     * next onResume reloads it.
     */
    private int heartCount = 0;

    private int unusedCounter = 0;

    /**
     * requestBuyItem registers this handler for both success and error replies, so it must cope
     * with failure payloads too. Any JSON key it needs that is missing throws and is caught below.
     */
    Handler buyHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            JSONObject output = (JSONObject) msg.obj;
            try {
                boolean needFam = false;
                // A missing or null need_fam counts as false.
                if (!output.isNull("need_fam")) {
                    needFam = output.getBoolean("need_fam");
                }
                // Stored before any branch is taken, so every reply that parses this far updates
                // the life-member flag, even a failed one.
                PreferenceStore.setLifeMember(PaymentClubItemActivity.this, needFam);
                boolean needHeart = false;
                if (!output.isNull("need_heart")) needHeart = output.getBoolean("need_heart");
                // need_fam takes priority: when true the life-member screen opens and need_heart
                // is ignored. Otherwise, need_heart true shows the server's errmsg and then opens
                // heart purchase; a successful reply means the purchase succeeded.
                if (needFam) {
                    // NEED_FAM is true
                    String message = "";

                    if (!needFam) {
                        message = output.getString("errmsg");
                    }

                    Intent intent = new Intent(PaymentClubItemActivity.this, PaymentLifeMemberDialog.class);
                    startActivity(intent);

                } else if (!needFam && needHeart) {
                    // NEED_FAM is false, NEED_HEART is true
                    final boolean heartRequired = needHeart;

                    MessageDialog dialog = new MessageDialog(PaymentClubItemActivity.this, output.getString("errmsg"), false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (heartRequired) {
                                Intent intent = new Intent(PaymentClubItemActivity.this, PaymentHeartItemActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    dialog.show();
                } else if (output.getBoolean("result")) {
                    // 구매 완료
                    MessageDialog dialog = new MessageDialog(PaymentClubItemActivity.this, "구매가 완료 되었습니다.", false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // selectedIndex is read when the dialog is dismissed, not when the
                            // request was sent. With 100 hearts and a price of 30 the label
                            // becomes 70. With 0 hearts the label is left unchanged.
                            if(heartCount > 0) {
                                heartCount = heartCount - itemPrices[selectedIndex];

                                heartCountText.setText(""+heartCount);
                            }
                        }
                    });
                    dialog.show();

                } else {
                    new MessageDialog(PaymentClubItemActivity.this, output.getString("errmsg"), false).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    Handler heartCountHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject output = (JSONObject)msg.obj;
            try {

                // Only the label is updated here. The heartCount field keeps its old value, so a
                // later purchase subtracts from that value.
                heartCountText.setText(""+output.getString("heart_cnt"));

            } catch (Exception e) {
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };

    Handler itemListHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject output = (JSONObject)msg.obj;
            try {
                // heart_cnt arrives as a string. A non-numeric value throws before the arrays are
                // touched, and the previous list stays on screen.
                heartCount = Integer.parseInt(output.getString("heart_cnt"));
                heartCountText.setText(""+heartCount);

                JSONArray body = output.getJSONArray("info");

                // The arrays are replaced before the emptiness check, so an empty "info" list
                // clears the old item data. selectedIndex is not reset, and requestBuyItem's
                // bounds check guards against a stale index.
                itemNos = new int[body.length()];
                itemNames = new String[body.length()];
                itemPrices = new int[body.length()];

                if(body == null) {
                    return;
                }
                else {
                    if(body.length() <= 0) {
                        return;
                    }
                }

                for (int i = 0; i < body.length(); i++) {
                    JSONObject obj = body.getJSONObject(i);

                    int itemNo = obj.getInt("item_no");
                    itemNos[i] = itemNo;

                    String itemName = obj.getString("item_name");
                    itemNames[i] = itemName;

                    int itemPrice = obj.getInt("item_price");
                    itemPrices[i] = itemPrice;

                    // If several entries have default_check 1, the last one wins, because each
                    // selectType call overwrites selectedIndex.
                    int checkDef = obj.getInt("default_check");
                    if(checkDef == 1) selectType(i);

                    ((TextView)findViewById(itemNameIds[i])).setText(itemName + " 버스 승차권");
                    ((TextView)findViewById(itemPriceIds[i])).setText(formatPrice(itemPrice));
                }

            } catch (Exception e) {
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };

    private Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject output = (JSONObject) msg.obj;
            try {

                // A true result ends silently. A missing result throws and is caught, and a false
                // result shows errmsg only when the server sent one.
                if(output.getBoolean("result") == true) return;

                if (!output.isNull("errmsg")) {
                    String message = output.getString("errmsg");
                    MessageDialog dialog = new MessageDialog(PaymentClubItemActivity.this,message,false);
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Clears the static reference first, so callers of getInstance stop reaching a screen that
        // is being torn down.
        currentInstance = null;
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // 상태바 색상변경 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag must be added first. Both calls exist only from Lollipop
            // on, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }

        setContentView( R.layout.activity_payment_club_item );

        // Published only after setContentView, so a caller that gets the instance finds its views
        // already inflated.
        currentInstance = this;

        ((TextView)findViewById(R.id.tvTitle)).setText("채널이동권");

        heartCountText = (TextView) findViewById(R.id.heartCountText);

        heartBuyButton = (ImageButton) findViewById(R.id.heart_buy_btn);

        // The heart button always opens heart purchase, whatever row is selected.
        heartBuyButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                Intent intent = new Intent(PaymentClubItemActivity.this, PaymentHeartItemActivity.class);
                startActivity(intent);
            }
        });

        /* 아이템 선택 화살표 */
        RelativeLayout RLayoutItemBG1 = (RelativeLayout)findViewById(R.id.RLayoutItemBG1);
        RelativeLayout RLayoutItemBG2 = (RelativeLayout)findViewById(R.id.RLayoutItemBG2);
        RelativeLayout RLayoutItemBG3 = (RelativeLayout)findViewById(R.id.RLayoutItemBG3);

        // Each row background and its radio button call selectType with the same index, so tapping
        // either one gives the same selection.
        RLayoutItemBG1.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onClickFinished() {
                selectType(0);
            }
        });

        RLayoutItemBG2.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onClickFinished() {
                selectType(1);
            }
        });

        RLayoutItemBG3.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onClickFinished() {
                selectType(2);
            }
        });

        typeButton1 = (Button)findViewById(R.id.typeBtn1);
        typeButton2 = (Button)findViewById(R.id.typeBtn2);
        typeButton3 = (Button)findViewById(R.id.typeBtn3);

        typeButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(0);
            }
        });
        typeButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(1);
            }
        });
        typeButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectType(2);
            }
        });

        ((Button) findViewById(R.id.byAppBtn3)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                // The purchase request is sent from the dismiss listener only when the dialog
                // reports confirmation. Cancelling or dismissing any other way sends nothing.
                final MessageDialog dialog = new MessageDialog(PaymentClubItemActivity.this, "해당 아이템을 구매하시겠습니까?", true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(dialog.isConfirmed()) requestBuyItem();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, for example after heart purchase, so the heart
        // count and the item list are reloaded each time. Only a success handler is set, so a
        // failed request leaves the current list on screen.
        HttpProtocol http = new HttpProtocol(PaymentClubItemActivity.this);
        http.addParam("device_id", DeviceInfo.getDeviceId(PaymentClubItemActivity.this));
        http.addParam("mem_no",  ""+PreferenceStore.getUserNo(PaymentClubItemActivity.this));
        http.addParam("cate_no", "7");
        http.setSuccessHandler(itemListHandler);
        http.request("item.list");
    }

    /**
     * 전화 결제 시작 처리
     */
    private void startPhonePayment() {
        // Passes item_no as a string extra. Calling finish right after launching removes this
        // screen from the back stack.
        if (selectedIndex != -1) {
            Intent intent = new Intent(this, PaymentByPhoneViaWebActivity.class);
            intent.putExtra("item_no", ""+itemNos[selectedIndex]);
            startActivityForResult(intent, 1);
            finish();
        }
    }

    /**
     * 카드 결제 시작 처리
     */
    private void startCardPayment() {
        if (selectedIndex != -1) {
            Intent intent = new Intent(this, PaymentByCardActivity.class);
            intent.putExtra("item_no", ""+itemNos[selectedIndex]);
            startActivityForResult(intent, 1);
            finish();
        }
    }

    /**
     * 무통장 결제 시작 처리
     */
    private void startBankbookPayment() {
        if (selectedIndex != -1) {
            Intent intent = new Intent(this, PaymentByBankbookActivity.class);
            // Unlike the phone and card launchers, item_no goes as an int extra, together with the
            // name and price. This screen also stays open.
            intent.putExtra("item_no", itemNos[selectedIndex]);
            intent.putExtra("item_name", itemNames[selectedIndex]);
            intent.putExtra("item_price", itemPrices[selectedIndex]);
            startActivity(intent);
        }
    }

    /**
     * 선택한 아이템 구매 요청
     */
    private void requestBuyItem() {
        // Rejects the -1 "nothing selected" state and an index left over from a longer list that
        // has since shrunk.
        if (selectedIndex < 0 || selectedIndex >= itemNos.length) return;

        HttpProtocol http = new HttpProtocol(PaymentClubItemActivity.this);

        http.addParam("device_id", DeviceInfo.getDeviceId(PaymentClubItemActivity.this));
        http.addParam("mem_no", ""+PreferenceStore.getUserNo(PaymentClubItemActivity.this));
        http.addParam("item_no", ""+itemNos[selectedIndex]);
        http.setSuccessHandler(buyHandler);
        // The same handler takes both outcomes, so server failures also show up as dialogs or
        // redirects rather than being dropped.
        http.setErrorHandler(buyHandler);
        http.request("buy.item");

    }

    /**
     * Sets the background of the three radio buttons and records the index. An index outside 0 to
     * 2 leaves the buttons as they are but is still stored in selectedIndex.
     */
    private void selectType(int index) {
        switch (index) {
            case 0:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_on);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
                break;
            case 1:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_on);
                typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
                break;
            case 2:
                typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton2.setBackgroundResource(R.drawable.radio_btn_off);
                typeButton3.setBackgroundResource(R.drawable.radio_btn_on);
                break;
        }

        selectedIndex = index;
    }

    private String formatPrice(int price) {

        // Inserts thousands separators by length. 999 stays "999", 12345 becomes "12,345", and
        // 1234567 becomes "1,234,567".
        String priceString = ""+price;
        int len =  priceString.length();

        if (len > 6) {
            priceString = priceString.substring(0,len-6) + "," + priceString.substring(len-6, len-3) + "," + priceString.substring(len-3);
        } else if (len > 3) {
            priceString = priceString.substring(0,len-3) + "," + priceString.substring(len-3);
        }

        // The heart unit is appended directly to the number, with no space.
        priceString += "하트";

        return priceString;
    }
}

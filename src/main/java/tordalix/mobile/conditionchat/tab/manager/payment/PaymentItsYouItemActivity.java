/*
 * Shows the heart balance and one purchasable item from a fixed category, and lets the user buy
 * it. Each onResume asks the server for the list; itemListHandler stores the reply in the parallel
 * item arrays and fills the name and price views. The buy button opens a confirmation dialog, and
 * on confirm buyItem sends the number of the first item. buyResultHandler then opens the
 * life-member screen or the heart purchase screen, or shows a result dialog. A static reference to
 * the running activity is set in onCreate and cleared in onDestroy.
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

public class PaymentItsYouItemActivity extends Activity {
	/**
	 * Holds the current activity between onCreate and onDestroy, and is null outside that span.
	 */
	private static PaymentItsYouItemActivity instance;
	public static PaymentItsYouItemActivity getInstance() {
		return instance;
	}

	private TextView heartCountView = null;
	private ImageButton heartBuyButton = null;
	private Button typeButton;

	/**
	 * Only one view id exists per column, so index i of the server's item list maps to these ids.
	 * A reply with a second item throws at itemNameIds[1] after the first item is shown, and the
	 * handler's catch logs it.
	 */
	private int[] itemNameIds = {R.id.item_name_1};
	private int[] itemPriceIds = {R.id.item_price_1};
	/**
	 * These three arrays are parallel and are replaced on every list reply. Slot 0 supplies the
	 * item number sent by buyItem and the price subtracted after a purchase.
	 */
	private int[] itemNos = new int[1];
	private String[] itemNames = new String[1];
	private int[] itemPrices = new int[1];

	/**
	 * Mirrors the server's heart_cnt from the last list reply and is lowered locally after a
	 * successful purchase.
	 */
	private int heartCount = 0;
	private int spareCount = 0;

	@Override
	protected void onDestroy() {
		instance = null;
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}

		setContentView(R.layout.activity_payment_its_you_item);

		instance = this;

		((TextView) findViewById(R.id.tvTitle)).setText("누굴까");

		heartCountView = (TextView) findViewById(R.id.heartCountText);
		heartBuyButton = (ImageButton) findViewById(R.id.heart_buy_btn);
		heartBuyButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Intent intent = new Intent(PaymentItsYouItemActivity.this, PaymentHeartItemActivity.class);
				startActivity(intent);
			}
		});

		typeButton = (Button) findViewById(R.id.typeBtn1);
		// Shown in its selected state only; no click handling is attached to it.
		typeButton.setBackgroundResource(R.drawable.radio_btn_on);

		Button itemBuyButton = (Button) findViewById(R.id.byAppBtn3);
		itemBuyButton.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onClickFinished() {
				final MessageDialog dialog = new MessageDialog(PaymentItsYouItemActivity.this, "해당 아이템을 구매하시겠습니까?", true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog2) {
						// The dismiss listener runs for both confirm and cancel, so isConfirmed
						// decides whether the purchase request is sent.
						if (dialog.isConfirmed())
							buyItem();
						}
				});
				dialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requested in onResume rather than onCreate, so the balance and list reload when the user
		// returns from the heart purchase screen.
		HttpProtocol findListRequest = new HttpProtocol(this);
		findListRequest.addParam("device_id", DeviceInfo.getDeviceId(this));
		findListRequest.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
		findListRequest.addParam("cate_no", "9");
		findListRequest.setSuccessHandler(itemListHandler);
		findListRequest.request("item.list");
	}

	/**
	 * Receives both success and error replies, so keys may be missing. A missing need_fam or
	 * need_heart counts as false. need_fam is checked first, then need_heart, then result. A
	 * missing result throws JSONException, which is only printed, so no dialog appears.
	 */
	Handler buyResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject result = (JSONObject) msg.obj;

			try {
				boolean msg_fam;
				if (result.isNull("need_fam")) {
					msg_fam = false;
				} else {
					msg_fam = result.getBoolean("need_fam");
				}

				// Stored before branching, so an absent need_fam clears the life-member flag.
				PreferenceStore.setLifeMember(PaymentItsYouItemActivity.this, msg_fam);

				boolean need_heart;
				if (result.isNull("need_heart")) {
					need_heart = false;
				} else {
					need_heart = result.getBoolean("need_heart");
				}

				if (msg_fam == true) {
					Intent intent = new Intent(PaymentItsYouItemActivity.this, PaymentLifeMemberDialog.class);
					startActivity(intent);
				} else if (msg_fam == false && need_heart == true) {
					MessageDialog msgDialog = new MessageDialog(PaymentItsYouItemActivity.this, result.getString("errmsg"), false);
					// In this branch need_heart is true, so the dismiss always leads to the heart
					// purchase screen.
					final boolean hasHeart = need_heart;
					msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (hasHeart) {
								Intent intent = new Intent(PaymentItsYouItemActivity.this, PaymentHeartItemActivity.class);
								startActivity(intent);
							}
						}
					});
					msgDialog.show();
				} else if (result.getBoolean("result")) {
					MessageDialog msgDialog = new MessageDialog(PaymentItsYouItemActivity.this, "구매가 완료 되었습니다.", false);
					msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Lowers the displayed balance by the item price only when it is positive.
							// Result code 1 is set for the calling screen.
							if (heartCount > 0) {
								// With a balance of 50 and a price of 30 the view shows 20. A zero
								// balance is left unchanged and no result code is set.
								heartCount = heartCount - itemPrices[0];
								heartCountView.setText("" + heartCount);
								setResult(1);
							}
						}
					});
					msgDialog.show();
				} else {
					new MessageDialog(PaymentItsYouItemActivity.this, result.getString("errmsg"), false).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sets the text from heart_cnt without updating the heartCount field used for the
	 * post-purchase subtraction.
	 */
	Handler heartCountHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject result = (JSONObject) msg.obj;
			try {
				JSONObject info = (JSONObject) result;
				heartCountView.setText("" + info.getString("heart_cnt"));
			} catch (Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};

	Handler itemListHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			try {
				// A non-numeric heart_cnt throws NumberFormatException, which the catch below
				// logs, and the previous arrays are kept.
				heartCount = Integer.parseInt(jo.getString("heart_cnt"));
				heartCountView.setText("" + heartCount);

				JSONArray jArry;
				jArry = jo.getJSONArray("info");
				// The arrays are reallocated before the loop, so a failure partway leaves later
				// slots at 0 or null. An empty info array gives length 0, and buyItem then returns
				// without a request.
				itemNos = new int[jArry.length()];
				itemNames = new String[jArry.length()];
				itemPrices = new int[jArry.length()];

				if (jArry != null && jArry.length() > 0) {
					for (int i = 0; i < jArry.length(); i++) {
						JSONObject item = jArry.getJSONObject(i);
						int item_no = item.getInt("item_no");
						itemNos[i] = item_no;
						String item_name = item.getString("item_name");
						itemNames[i] = item_name;
						int item_price = item.getInt("item_price");
						itemPrices[i] = item_price;

						TextView itemNameView = (TextView) findViewById(itemNameIds[i]);
						itemNameView.setText(item_name);
						TextView itemPriceView = (TextView) findViewById(itemPriceIds[i]);
						itemPriceView.setText(formatPrice(item_price));
					}
				}

			} catch (Exception e) {
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};

	private void buyItem() {
		// Without a loaded item there is no item number to send.
		if (itemNos.length == 0)
			return;
		HttpProtocol buyItemRequest = new HttpProtocol(this);
		buyItemRequest.addParam("device_id", DeviceInfo.getDeviceId(this));
		buyItemRequest.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
		buyItemRequest.addParam("item_no", "" + itemNos[0]);
		buyItemRequest.setSuccessHandler(buyResultHandler);
		// Errors go to the same handler, which reads the reply's flags and messages in the same
		// way as a success.
		buyItemRequest.setErrorHandler(buyResultHandler);
		buyItemRequest.request("buy.item");
	}

	// Inserts thousands separators and appends the heart unit.
	private String formatPrice(int i) {
		// For example, 1234567 becomes "1,234,567하트", 12345 becomes "12,345하트", and 999 stays
		// "999하트". A ten-digit value such as 1234567890 gets only two separators:
		// "1234,567,890하트".
		String sum = "" + i;
		int leng = sum.length();
		if (leng > 6) {
			sum = sum.substring(0, (leng - 6)) + "," + sum.substring((leng - 6), (leng - 3)) + "," + sum.substring((leng - 3));
		} else if (leng > 3) {
			sum = sum.substring(0, (leng - 3)) + "," + sum.substring((leng - 3));
		}
		return sum + "하트";
	}

	/**
	 * Shows the server's errmsg only when result is false and errmsg is present. A missing result
	 * key throws, and the exception is only printed.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject result = (JSONObject) msg.obj;

			try {
				if (result.getBoolean("result") == false && !result.isNull("errmsg")) {
					String errMsg = result.getString("errmsg");
					MessageDialog msgDialog = new MessageDialog(PaymentItsYouItemActivity.this, errMsg, false);
					msgDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

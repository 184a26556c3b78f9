/*
 * Lists up to three items from the server's "item.list" call with category 8 and buys the selected
 * one through "buy.item". Each onResume refills the parallel arrays itemNos, itemNames and
 * itemPrices and the heart count. selectItem stores an index into those arrays and marks one of
 * three radio-style buttons. The buy button asks for confirmation, purchaseItem sends the request,
 * and buyResultHandler routes the reply to the life-member dialog, the heart item screen, a
 * success message that lowers the shown count, or an error message. A static instance exposes the
 * live screen to other code.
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

public class PaymentPhoneItemActivity extends Activity 
{
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no screen is
	 * live.
	 */
	private static PaymentPhoneItemActivity instance;
	public static PaymentPhoneItemActivity getInstance(){
		return instance;
	}
	
	private Button typeButton1, typeButton2, typeButton3;
	private TextView heartCountText = null;
	private ImageButton heartBuyButton = null;
	
	/**
	 * The layout has three fixed slots; itemListHandler writes the i-th server entry into the
	 * views at index i of these arrays.
	 */
	private int[] itemNameIds = new int[]{R.id.item_name_1, R.id.item_name_2, R.id.item_name_3};
	private int[] itemPriceIds = new int[]{R.id.item_price_1, R.id.item_price_2, R.id.item_price_3};
	/**
	 * The three-slot arrays are only initial values; itemListHandler replaces them with arrays
	 * sized to the server list.
	 */
	private int[] itemNos = new int[3];
	private String[] itemNames = new String[3];
	private int[] itemPrices = new int[3];
	/**
	 * -1 means nothing is selected, and purchaseItem returns early in that case.
	 */
	private int selectedIndex = -1;
	private int heartCount = 0;
	
	/**
	 * The static instance is cleared first, so getInstance stops returning this screen once it is
	 * being destroyed.
	 */
	@Override
	protected void onDestroy() {
		instance = null;
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// 상태바 색상 변경
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int stateBarColor=getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(stateBarColor);
		}
		
		setContentView(R.layout.activity_payment_phone_item);
		
		instance = this;

		TextView titleText = (TextView)findViewById(R.id.tvTitle);
		titleText.setText("\uc5f0\ub77d\ucc98\uc5f4\ub78c");
		
		heartCountText = (TextView)findViewById(R.id.heartCountText);
		heartBuyButton = (ImageButton)findViewById(R.id.heart_buy_btn);
		// Opens the heart item screen; onResume reloads the list and the heart count when the user
		// comes back.
		heartBuyButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Intent intent = new Intent(PaymentPhoneItemActivity.this, PaymentHeartItemActivity.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout itemBg1 = (RelativeLayout)findViewById(R.id.RLayoutItemBG1);
		RelativeLayout itemBg2 = (RelativeLayout)findViewById(R.id.RLayoutItemBG2);
		RelativeLayout itemBg3 = (RelativeLayout)findViewById(R.id.RLayoutItemBG3);
		// A tap on an item's background row and a tap on its type button both select the same
		// index.
		itemBg1.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {  selectItem(0); }
		});
		itemBg2.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {  selectItem(1); }
		});
		itemBg3.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {  selectItem(2); }
		});
		
		this.typeButton1 = (Button)this.findViewById(R.id.typeBtn1);
		this.typeButton2 = (Button)this.findViewById(R.id.typeBtn2);
		this.typeButton3 = (Button)this.findViewById(R.id.typeBtn3);
		
		this.typeButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { selectItem(0); }
		});
		this.typeButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { selectItem(1); }
		});
		this.typeButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { selectItem(2); }
		});
		
		((Button)findViewById(R.id.byAppBtn3)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				// The boolean flag asks the dialog for a confirm choice; the purchase runs from
				// the dismiss listener only when isConfirmed reports that the user confirmed.
				final MessageDialog dialog = new MessageDialog(PaymentPhoneItemActivity.this, "\ud574\ub2f9 \uc544\uc774\ud15c\uc744 \uad6c\ub9e4\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if(dialog.isConfirmed() == true) {
							purchaseItem();
						}
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * The list is requested on every resume so the heart count stays current. No error handler is
	 * set, so a failed request shows nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HttpProtocol request = new HttpProtocol(this);
		request.addParam("device_id", DeviceInfo.getDeviceId(this));
		request.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
		request.addParam("cate_no", "8");
		request.setSuccessHandler(this.itemListHandler);
		request.request("item.list");
	}
	
	/**
	 * 모바일 웹 결제 액티비티 띄우기
	 */
	private void startViaWebActivity()
	{
		if(this.selectedIndex == -1)	return;
		
		Intent intent = new Intent(PaymentPhoneItemActivity.this, PaymentByPhoneViaWebActivity.class);
		intent.putExtra("item_no", "" + this.itemNos[this.selectedIndex]);
		startActivityForResult(intent, 1);
		PaymentPhoneItemActivity.this.finish();		
	}
	
	/**
	 * 카드결제 액티비티 띄우기
	 */
	private void startCardPayment()
	{
		if(this.selectedIndex == -1)	return;
		
		Intent intent = new Intent(PaymentPhoneItemActivity.this, PaymentByCardActivity.class);
		intent.putExtra("item_no", "" + this.itemNos[this.selectedIndex]);
		startActivityForResult(intent, 1);
		PaymentPhoneItemActivity.this.finish();
	}
	
	
	/**
	 * 계좌이체 액티비티 띄우기
	 */
	private void startBankbookPayment()
	{
		if(this.selectedIndex == -1)	return;
		
		Intent intent = new Intent(PaymentPhoneItemActivity.this, PaymentByBankbookActivity.class);
		intent.putExtra("item_no", this.itemNos[this.selectedIndex]);
		intent.putExtra("item_name", this.itemNames[this.selectedIndex]);
		intent.putExtra("item_price", this.itemPrices[this.selectedIndex]);
		startActivity(intent);
	}
	
	/**
	 * Sends the selected entry of itemNos. The same handler receives both success and error
	 * replies, so buyResultHandler reads the outcome from the JSON itself.
	 */
	private void purchaseItem()
	{
		if(this.selectedIndex == -1)	return;
		
		HttpProtocol request = new HttpProtocol(this);
		request.addParam("device_id", DeviceInfo.getDeviceId(this));
		request.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
		// A selection made before a reload can point past a shorter new list, and this check stops
		// the request in that case.
		if(this.selectedIndex >= this.itemNos.length)	return;
		request.addParam("item_no", "" + this.itemNos[this.selectedIndex]);
		request.setSuccessHandler(this.buyResultHandler);
		request.setErrorHandler(this.buyResultHandler);
		request.request("buy.item");
	}
	
	/**
	 * need_fam is checked first and always saved with setLifeMember, even as false. true opens
	 * PaymentLifeMemberDialog. Otherwise need_heart shows "errmsg" and then opens the heart item
	 * screen. Otherwise "result" chooses between the success message and "errmsg". A missing
	 * "result" or "errmsg" throws a JSONException, which is only printed.
	 */
	Handler buyResultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			boolean needFam = false;
			boolean needHeart = false;
			
			JSONObject jsonObject = (JSONObject)msg.obj;
			try
			{
				if(!jsonObject.isNull("need_fam"))  needFam = jsonObject.getBoolean("need_fam");
				PreferenceStore.setLifeMember(PaymentPhoneItemActivity.this, needFam);
				if(!jsonObject.isNull("need_heart"))  needHeart = jsonObject.getBoolean("need_heart");
				
				if(needFam == true)
				{
					Intent intent = new Intent(PaymentPhoneItemActivity.this, PaymentLifeMemberDialog.class);
					startActivity(intent);
				}
				else if(needFam == false && needHeart == true)
				{
					MessageDialog messageDialog = new MessageDialog(PaymentPhoneItemActivity.this,	jsonObject.getString("errmsg"), false);
					final boolean openHeartItem = needHeart;
					messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(openHeartItem) {
								Intent intent = new Intent(PaymentPhoneItemActivity.this, PaymentHeartItemActivity.class);
								PaymentPhoneItemActivity.this.startActivity(intent);
							}
						}
					});
					messageDialog.show();
				}
				else if(jsonObject.getBoolean("result"))
				{
					MessageDialog messageDialog = new MessageDialog(PaymentPhoneItemActivity.this,	"\uad6c\ub9e4\uac00 \uc644\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4.", false);
					messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The count drops by the selected item's price read at dismiss time,
							// and only while it is positive; for example, 120 hearts and a price
							// of 30 show 90.
							if(heartCount > 0) {
								heartCount = heartCount - itemPrices[selectedIndex];
								heartCountText.setText(""+heartCount);
							}
						}
					});
					messageDialog.show();
				}
				else new MessageDialog(PaymentPhoneItemActivity.this, jsonObject.getString("errmsg"), false).show();
			} 
			catch (JSONException e) { e.printStackTrace(); }
		}
	};
	
	/**
	 * Parses "heart_cnt" as a string integer and resizes all three arrays before the loop, so
	 * entries from an earlier load do not survive. An entry with default_check 1 is selected while
	 * loading. Any exception is logged, and the arrays and views keep whatever was filled before
	 * it.
	 */
	Handler itemListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			JSONObject jsonObject = (JSONObject)msg.obj;
			try
			{
				heartCount = Integer.parseInt(jsonObject.getString("heart_cnt"));
				heartCountText.setText(""+heartCount);
				JSONArray jsonArray = jsonObject.getJSONArray("info");
				
				itemNos = new int[jsonArray.length()];
				itemNames = new String[jsonArray.length()];
				itemPrices = new int[jsonArray.length()];
				
				if(jsonArray != null && jsonArray.length()>0)
				{
					for(int i=0; i<jsonArray.length(); i++)
					{
						JSONObject object = jsonArray.getJSONObject(i);
						
						int itemNo = object.getInt("item_no");
						itemNos[i] = itemNo;
						
						String itemName = object.getString("item_name");
						itemNames[i] = itemName;
						
						int itemPrice = object.getInt("item_price");
						itemPrices[i] = itemPrice;
						
						int defaultCheck = object.getInt("default_check");
						if(defaultCheck == 1)  selectItem(i);
						
						((TextView)PaymentPhoneItemActivity.this.findViewById(itemNameIds[i])).setText(itemName + " \uc5f0\ub77d\ucc98 \uc5f0\ub78c\uad8c");
						((TextView)PaymentPhoneItemActivity.this.findViewById(itemPriceIds[i])).setText(formatPrice(itemPrice));
					}
				}
			}
			catch(Exception e)
			{
				Log.e("trace", "list parssing error!\n" + e);
			}
		}
	};
	
	private Handler errorHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			JSONObject jsonObject = (JSONObject)msg.obj;
			try
			{
				Boolean result = jsonObject.getBoolean("result");
				
				if(result == false)
				{
					if(!jsonObject.isNull("errmsg"))
					{
						String errmsg = jsonObject.getString("errmsg");
						MessageDialog dialog = new MessageDialog(PaymentPhoneItemActivity.this, errmsg, false);
						dialog.show();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * An index outside 0 to 2 is still stored as the selection but changes no button.
	 */
	private void selectItem(int index) {
		switch(index) {
		case 0:
			this.typeButton1.setBackgroundResource(R.drawable.radio_btn_on);
			this.typeButton2.setBackgroundResource(R.drawable.radio_btn_off);
			this.typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
			break;
		case 1:
			this.typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
			this.typeButton2.setBackgroundResource(R.drawable.radio_btn_on);
			this.typeButton3.setBackgroundResource(R.drawable.radio_btn_off);
			break;
		case 2:
			this.typeButton1.setBackgroundResource(R.drawable.radio_btn_off);
			this.typeButton2.setBackgroundResource(R.drawable.radio_btn_off);
			this.typeButton3.setBackgroundResource(R.drawable.radio_btn_on);
			break;
		}
		this.selectedIndex = index;
	}
	
	/**
	 * Inserts comma groups for up to nine digits and then appends a fixed suffix: 4500 gives
	 * "4,500", and 1234567 (length 7) gives "1" + "," + "234" + "," + "567" = "1,234,567". A
	 * ten-digit value keeps its first four digits ungrouped.
	 */
	private String formatPrice(int price) {
		String result = "" + price;
		int len = result.length();
		if(len>6) {
			result = result.substring(0, len-6) + "," + result.substring(len-6, len-3) + "," + result.substring(len-3);
		} else if(len>3) {
			result = result.substring(0, len-3) + "," + result.substring(len-3);
		}
		result += "\ud558\ud2b8";
		return result;
	}
}

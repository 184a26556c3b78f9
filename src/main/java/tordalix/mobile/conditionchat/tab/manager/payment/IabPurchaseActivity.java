/*
 * Runs in-app billing through IabHelper for a fixed set of consumable products and reports each
 * consumed purchase to the app's server for verification. Setup starts in onCreate, and its
 * callback queries the inventory, which consumes any purchase still owned for a listed product.
 * Callers start a purchase with launchPurchase; a successful result is checked by verifyPurchase
 * and consumed, and the consume listener posts the signed purchase data to "inapp.pay.verify". The
 * server reply reaches payVerifyHandler or payFailHandler, which close the activity or show a
 * dialog. All listeners share iabHelper, which onDestroy disposes and sets to null so that late
 * callbacks return early.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.billing.IabHelper;
import tordalix.mobile.conditionchat.billing.IabResult;
import tordalix.mobile.conditionchat.billing.Inventory;
import tordalix.mobile.conditionchat.billing.Purchase;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;

import org.json.JSONObject;

public class IabPurchaseActivity extends Activity 
{
	private IabHelper iabHelper;
	private String logTag = "trace";
	// 구매 product id 값
	protected final String skuRegular180 = "regular180";
	protected final String skuRegular190 = "regular190";
	protected final String skuRegular200 = "regular200";
	protected final String skuRegular210 = "regular210";
	protected final String skuRegular220 = "regular220";
	protected final String skuRegular230 = "regular230";
	protected final String skuRegular240 = "regular240";
	protected final String skuRegular250 = "regular250";
	protected final String skuRegular260 = "regular260";
	protected final String skuRegular270 = "regular270";
	protected final String skuRegular280 = "regular280";
	protected final String skuRegular290 = "regular290";
	
	protected final String skuLime50 = "lime50";
	protected final String skuLime100 = "lime100";
	protected final String skuLime210 = "lime210";
	protected final String skuLime321 = "lime321";
	protected final String skuLime550 = "lime550";
	
	/**
	 * Set by launchPurchase and sent as "from_method" only when non-null, so a purchase consumed
	 * from the startup inventory query carries the value from the most recent launch, or none in a
	 * fresh activity.
	 */
	String fromMethod = null;
	
	/**
	 * Every product this activity consumes; a purchase whose SKU is not listed here is never
	 * consumed by the inventory query or by the purchase listener.
	 */
	private String[] allSkus ={
			skuRegular180, skuRegular190, skuRegular200, skuRegular210, skuRegular220, skuRegular230, skuRegular240, skuRegular250, skuRegular260, skuRegular270, skuRegular280, skuRegular290,
			skuLime50, skuLime100, skuLime210, skuLime321, skuLime550};
	/**
	 * The purchase most recently sent for server verification; it is assigned in the consume
	 * listener right after the request is issued, and payVerifyHandler reads its SKU to choose its
	 * branch.
	 */
	private Purchase purchase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 상태바 색상 변경
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int stateBarColor=getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(stateBarColor);
		}
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		iabHelper = new IabHelper(this, base64EncodedPublicKey);
		iabHelper.enableDebugLogging(false, "trace");
		
		// Setup is asynchronous, so the inventory query can only run inside this callback, after
		// the helper is ready.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(!result.isSuccess()) Log.e(logTag, "Problem setting up In-app Billing: " + result);
				// The helper is null when the activity was destroyed before setup finished,
				// because onDestroy clears it.
				if(iabHelper == null) return;
				iabHelper.queryInventoryAsync(queryListener);
			}
		});
	}
	
	/**
	 * Consumes every owned purchase whose SKU is in allSkus; each consume ends in consumeListener,
	 * so a purchase left unconsumed earlier is reported to the server again here.
	 */
	IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,	Inventory inventory) {
			if(iabHelper == null) return;
			
			if(result.isFailure()) Log.e(logTag, "Failed to query inventory: " + result);
			else {
				Log.d(logTag, "Query inventory was successful.");
				for (String sku : allSkus) {
					if (inventory.getPurchase(sku) != null) {
						iabHelper.consumeAsync(inventory.getPurchase(sku), consumeListener);
					}
				}
			}
		}
	};

	/**
	 * The request code 10001 is what handleActivityResult matches in onActivityResult to finish
	 * the flow. A NullPointerException or IllegalStateException from the helper is only logged, so
	 * the caller gets no signal that the flow did not start.
	 */
	protected void launchPurchase(String sku, String _fromMethod) {
		fromMethod = _fromMethod;
		try {
			iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, "");
		} catch (NullPointerException e) {
			Log.w("TAG", e.getMessage());
		} catch (IllegalStateException e) {
			Log.w("TAG", e.getMessage());
		}
	}
	
	/**
	 * A successful purchase is consumed only when its SKU is one of allSkus; any other SKU is
	 * logged and stays owned.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if(iabHelper == null) return;
			
			if(result.isFailure()) Log.e(logTag, "Error purchasing: " + result);
			else {
				Log.d(logTag, "Purchase finished: " + info.getSku());
				if(verifyPurchase(info)) {
					Log.d(logTag, "in onIabPurchaseFinished");
					for(String sku : allSkus) {
						Log.d(logTag, "sku = " + sku);
						if(sku.equals(info.getSku())) {
							Log.d(logTag, "find " + info.getSku() + "!!!");
							iabHelper.consumeAsync(info, consumeListener);
							break;
						}
					}
				} else Log.d(logTag, "Error purchasing. Authenticity verification failed.");
			}
		}
	};
	
	/**
	 * After a successful consume, the device id, member number, original purchase JSON and
	 * signature go to "inapp.pay.verify". When getUserNo returns -1 nothing is sent. A failed
	 * consume is only logged.
	 */
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if(result.isSuccess()) {
				int mem_no = PreferenceStore.getUserNo(IabPurchaseActivity.this);
				if(mem_no != -1) {
					HttpProtocol request = new HttpProtocol(IabPurchaseActivity.this);
					request.addParam("device_id", DeviceInfo.getDeviceId(IabPurchaseActivity.this));
					request.addParam("mem_no", mem_no+"");
					request.addParam("signed_data", purchase.getOriginalJson());
					request.addParam("signature", purchase.getSignature());
					if(fromMethod != null) request.addParam("from_method", fromMethod);
					request.setSuccessHandler(payVerifyHandler);
					request.setErrorHandler(payFailHandler);
					request.request("inapp.pay.verify");
					IabPurchaseActivity.this.purchase = purchase;
				}
			} else {
				Log.e(logTag, "Error while consuming: " + result);
			}
			Log.d(logTag, "End consumption flow.");
		}
	};

	boolean verifyPurchase(Purchase purchase) {
		purchase.verify();

		return true;
	}
	
	/**
	 * Passing the result to the helper completes a purchase flow started with request code 10001
	 * and fires purchaseListener; any result the helper does not claim goes to the default
	 * handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if(iabHelper == null) return;
		if(!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else Log.d(logTag, "onActivityResult handled by IABUtil.");
	}

	/**
	 * Handles a successful server verification. A SKU that is not one of the twelve regular
	 * products closes the activity at once. A regular product refreshes the main screen's home
	 * data when a MainActivity instance exists, then shows a message dialog.
	 */
	private Handler payVerifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!(purchase.getSku().equals(skuRegular180) || purchase.getSku().equals(skuRegular190) || purchase.getSku().equals(skuRegular200) || purchase.getSku().equals(skuRegular210) 
					|| purchase.getSku().equals(skuRegular220) || purchase.getSku().equals(skuRegular230) || purchase.getSku().equals(skuRegular240) || purchase.getSku().equals(skuRegular250) 
					|| purchase.getSku().equals(skuRegular260) || purchase.getSku().equals(skuRegular270) || purchase.getSku().equals(skuRegular280) || purchase.getSku().equals(skuRegular290))) {
				Log.d(logTag, "payResult finish()");
				IabPurchaseActivity.this.finish();
			} else {
				if(MainActivity.getInstance()!=null) {
					MainActivity.getInstance().requestMyHome(false);
				}
				final MessageDialog dialog = new MessageDialog(IabPurchaseActivity.this, "\ud3c9\uc0dd\ud68c\uc6d0\uc774 \ub418\uc2e0\uac78 \ucd95\ud558\ud569\ub2c8\ub2e4.", false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// The 500 ms timer ignores its 100 ms ticks and runs its preference work
						// in onFinish. This dismiss path also finishes the activity immediately,
						// while the cancel path below does not.
						new CountDownTimer(500, 100) {
							@Override public void onTick(long l) {}
							@Override public void onFinish() {
								PreferenceStore.setLifeMember(IabPurchaseActivity.this, false);
								// The "Y" flag is cleared, and the booking screen is closed, only
								// when a BookingViewActivity instance is live; with no instance
								// the flag stays set.
								if(PreferenceStore.getChatNeedFam(IabPurchaseActivity.this)!=null && PreferenceStore.getChatNeedFam(IabPurchaseActivity.this).equals("Y")) {
									if(BookingViewActivity.getInstance()!=null) {
										PreferenceStore.setChatNeedFam(IabPurchaseActivity.this, null);
										BookingViewActivity.getInstance().finish();
									}
								}
							}
						}.start();
						IabPurchaseActivity.this.finish();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						new CountDownTimer(500, 100) {
							@Override public void onTick(long l) {}
							@Override public void onFinish() {
								PreferenceStore.setLifeMember(IabPurchaseActivity.this, false);
								if(PreferenceStore.getChatNeedFam(IabPurchaseActivity.this)!=null && PreferenceStore.getChatNeedFam(IabPurchaseActivity.this).equals("Y")) {
									if(BookingViewActivity.getInstance()!=null) {
										PreferenceStore.setChatNeedFam(IabPurchaseActivity.this, null);
										BookingViewActivity.getInstance().finish();
									}
								}
							}
						}.start();
					}
				});
				dialog.show();
			}
		}
	};
	
	/**
	 * Handles a server error whose msg.obj is a JSON object. A non-empty "errmsg" is shown, and
	 * the activity closes when that dialog is dismissed; with no message it closes at once. Any
	 * exception, such as a failed cast, is swallowed, and the activity stays open.
	 */
	private Handler payFailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			JSONObject jsonObject = (JSONObject)msg.obj;
			try 
			{
				if(!jsonObject.isNull("errmsg") && !jsonObject.getString("errmsg").equals("")) 
				{
					MessageDialog messageDialog = new MessageDialog(IabPurchaseActivity.this, jsonObject.getString("errmsg"), false);
					messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							IabPurchaseActivity.this.finish();
						}
					});
					messageDialog.show();
				} else {
					Log.d(logTag, "payFailResult finish()");
					IabPurchaseActivity.this.finish();
				}
			} catch (Exception e) {}
		}	
	};
	
	/**
	 * Disposing and then clearing the helper makes every listener's null check stop further
	 * billing work after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(logTag, "IABV3Activity onDestroy");
		if(iabHelper != null) iabHelper.dispose();
		iabHelper = null;
	}
}

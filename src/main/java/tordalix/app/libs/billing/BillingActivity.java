/*
 * Base activity that runs in-app purchases through the store named by the app config's market:
 * Google Play through IabHelper, or T store through IapPlugin. For Google, onCreate offers to
 * resend a stored unverified purchase, binds the billing service, sets up the helper and consumes
 * owned SKUs found in the inventory. buyItem starts the purchase flow; its listener saves the
 * purchase data in default SharedPreferences before posting it, with the extra params, to the
 * server for verification, and verifyHandler clears that data only when the server reports
 * success. For T store, buyItem sends a payment request and forwards the receipt to a separate
 * verify endpoint. The callbacks call listener without a null check, so setListener must be called
 * before any purchase or retry.
 */
package tordalix.app.libs.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.network.HttpProtocol;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class BillingActivity extends Activity {
	/**
	 * Set when the billing service connection comes up and reset to null when it drops.
	 */
	private IInAppBillingService billingService = null;
	private IapPlugin iapPlugin = null;
	//Vars for log
	public static String logFileName = "log";
	public static String missedLogFileName = "log_missed";

	//Vars for purchase
	private String[] skuList = null;
	/**
	 * Extra key/value pairs sent with every verification request; purchaseListener also saves them
	 * to preferences so a retry after restart can resend them.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	protected PaymentCallback listener = null;
	public IabHelper iabHelper;
	/**
	 * Purchase passed to listener.onPaymentComplete once the server confirms it; set by
	 * sendPurchaseToServer or rebuilt from preferences by retrySavedPayment.
	 */
	private Purchase pendingPurchase;

	public void setListener(PaymentCallback listener) {
		this.listener = listener;
	}

	/**
	 * A repeated key replaces the earlier value; params stay in place across purchases made by
	 * this activity instance.
	 */
	public void addParam(String key, String value) {
		params.put(key, value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getMarket() must not be null. Any store other than "google" or "tstore" leaves both
		// helpers null, and buyItem then does nothing.
		if(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("google")) {
			// Must be non-null for the Google store, since inventoryListener and purchaseListener
			// iterate it.
			skuList = ((LibsApplication)getApplicationContext()).getAppConfig().getSkuList();
			// The retry prompt does not depend on the helper, so it can run before billing setup
			// starts.
			retrySavedPayment();
			
			try {
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				intent.setPackage("com.android.vending");
				// Failures are caught so helper setup still runs; the binding is undone in
				// onDestroy.
				bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			iabHelper = new IabHelper(this, ((LibsApplication)getApplicationContext()).getAppConfig().getPublicKey());
			// Setup finishes asynchronously; the inventory query starts only on success, and the
			// null check covers an activity destroyed in between.
			iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
				public void onSetupFinished(IabResult result) {
					if (result.isSuccess() && iabHelper != null) {
						iabHelper.queryInventoryAsync(inventoryListener);
					}
				}
			});
		} else if(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("tstore")) {
    		try {
	            // A build type of "debug" selects the development plugin mode and any other value
	            // selects release; getBuildType must not be null.
	            if(((LibsApplication)getApplicationContext()).getAppConfig().getBuildType().equals("debug")) {
	            	iapPlugin = IapPlugin.getPlugin(this, "development");
	            } else {
	            	iapPlugin = IapPlugin.getPlugin(this, "release");
	            }
            }catch(NoClassDefFoundError e) {
	            e.printStackTrace();
            }catch(ExceptionInInitializerError e) {
            	e.printStackTrace();
            }
    	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(iapPlugin != null) iapPlugin.exit();
		
		if (iabHelper != null) try {
			iabHelper.dispose();
		} catch (IabHelper.IabHelperException e) {
			e.printStackTrace();
		}
		try {
			// For a market other than google the service was never bound, and unbindService then
			// throws; the catch absorbs that.
			if(mServiceConn != null) unbindService(mServiceConn);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Cleared so helper callbacks that arrive after destroy see null and return early.
		iabHelper = null;
	}

	/**
	 * The flag is set true by purchaseListener and set false by verifyHandler on success. If the
	 * user confirms, saved params are restored and the stored signed data and signature are posted
	 * with yn_retry=Y; declining leaves the flag set, so the prompt appears again on the next
	 * create.
	 */
	private void retrySavedPayment() {

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (prefs.getBoolean("exist_payment_info", false)) {
			final MessageDialog dialog = new MessageDialog(this, "결제되었지만 지급되지 않은 항목이있습니다.\n재지급 요청을 하시겠습니까?", true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (dialog.isConfirmed()) {
						//결제정보 재전송
						Set<String> paramSet = new HashSet<String>();
						// The set holds only key names; each value was saved under its own key. It
						// is null when no purchase with params was ever saved, since
						// purchaseListener writes the set only when it is non-empty.
						Set<String> retriedParams = prefs.getStringSet("params", null);
						if (retriedParams != null) {
							for (Object param : retriedParams.toArray()) {
								params.put(param.toString(), prefs.getString(param.toString(), null));
							}
						}

						log("process=send info to server(retry) data=" + prefs.getString("signed_data", ""));

						HttpProtocol request = new HttpProtocol(BillingActivity.this);
						for (String key : params.keySet()) {
							request.addParam(key, params.get(key));
						}
						request.addParam("signed_data", prefs.getString("signed_data", ""));
						request.addParam("signature", prefs.getString("signature", ""));
						request.addParam("yn_retry", "Y");
						// The listener gets the saved purchase, as it gets a new one.
						try {
							// If the stored signed data is not valid JSON the exception is ignored
							// and pendingPurchase keeps its earlier value, null on a fresh
							// activity.
							pendingPurchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, prefs.getString("signed_data", ""), prefs.getString("signature", ""), null);
						} catch (org.json.JSONException e) {
						}
						request.setSuccessHandler(verifyHandler);
						request.request("inapp.pay.verify");
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * For google the request code 10001 ties the purchase result to the helper in
	 * onActivityResult; for tstore the SKU is stored in productId, which requestPayment reads. Any
	 * other market does nothing.
	 */
	protected void buyItem(String sku) {
		if(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("google")) {
			for (String key : params.keySet()) {
				log("process=buyItem function setted param=" + String.format("[key : %s, value : %s]", key, params.get(key)));
			}

			iabHelper.subscriptionsSupported = false;
			try {
				// 10001 must match the request code checked in onActivityResult.
				iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener);
			} catch (IabHelper.IabHelperException e) {
				e.printStackTrace();
			}
		} else if(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("tstore")) {
			productId = sku;
			requestPayment();
		}
	}

	//For purchase request
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (requestCode == 10001) {
		}else{
			// For other request codes, a RESULT_OK with response code 0 is only logged.
			if(resultCode == Activity.RESULT_OK){
				if(getResponseCode(data) == 0){
					log("purchase_data:" + data.getStringExtra("INAPP_PURCHASE_DATA") + "\tdata signature:" + data.getStringExtra("INAPP_DATA_SIGNATURE"));
				}
			}
		}
		// Every result is offered to the helper first; super runs only when the helper does not
		// take it, and not at all once iabHelper is null.
		if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A missing code counts as 0; Integer and Long values are accepted, with a Long narrowed to
	 * int, and any other type throws. data and its extras must be non-null.
	 */
	int getResponseCode(Intent data) {
		Object code = data.getExtras().get("RESPONSE_CODE");
		if (code == null) {
			return 0;
		} else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		} else {
			throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
		}
	}
	
	/**
	 * On result true, the stored purchase is cleared so the retry prompt stops, log files are
	 * deleted, and the listener is notified. On false, the stored data remains and the prompt
	 * returns on the next create.
	 */
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expects the JSONObject delivered by HttpProtocol; a missing "result" key or a wrong
			// type throws into the catch below, which leaves the saved purchase for a later retry.
			JSONObject jo = (JSONObject) msg.obj;
			log("process=response from server data=" + jo.toString());
			//로컬에 저장한 결제 정보를 삭제한다
			try {
				if (jo.getBoolean("result")) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BillingActivity.this).edit();
					editor.putBoolean("exist_payment_info", false);
					editor.putString("signed_data", "");
					editor.putString("signature", "");
					// commit writes synchronously, so the flag is cleared before the listener is
					// told.
					editor.commit();

					deleteLogFile(logFileName);
					deleteLogFile(missedLogFileName);
					listener.onPaymentComplete(pendingPurchase);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	void log(String msg) {
	}

	/**
	 * The outcome of delete is ignored, so a missing file is not an error.
	 */
	static void deleteLogFile(String fileName) {
		File root = new File(Environment.getExternalStorageDirectory() + "/iab_log");
		File f = new File(root, fileName);
		f.delete();
	}

	/**
	 * Each of the two files is uploaded in its own request only if it exists; its handler deletes
	 * it only after the server returns result true, so a failed upload keeps the file for the next
	 * call.
	 */
	public static void uploadLogs(Context context) {
		File root = new File(Environment.getExternalStorageDirectory() + "/iab_log");

		File logFile = new File(root, logFileName);
		if (logFile != null && logFile.exists()) {
			HttpProtocol request = new HttpProtocol(context);
			request.setShowProgress(false);
			request.setFile(logFile, 0);
			request.setSuccessHandler(uploadLogHandler);
			request.request("upload.log");
		}

		File missedLogFile = new File(root, missedLogFileName);
		if (missedLogFile != null && missedLogFile.exists()) {
			HttpProtocol request = new HttpProtocol(context);
			request.setShowProgress(false);
			request.setFile(missedLogFile, 0);
			request.setSuccessHandler(uploadMissedLogHandler);
			request.request("upload.log");
		}
	}

	private static Handler uploadLogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;

			try {
				if (jo.getBoolean("result")) {
					deleteLogFile(logFileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private static Handler uploadMissedLogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;

			try {
				if (jo.getBoolean("result")) {
					deleteLogFile(missedLogFileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * On failure the error goes to listener.onPurchaseError; on success every SKU in skuList still
	 * owned is consumed, which clears purchases left unconsumed earlier without sending them to
	 * the server.
	 */
	IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (iabHelper == null)
				return;
			if (result.isFailure()) {
				listener.onPurchaseError(result.toString());
				Log.e("HandaIabManager", "Failed to query inventory: " + result);
				return;
			} else {
				Log.d("HandaIabManager", "Query inventory was successful.");
				for (String sku : skuList) {
					if (inv.getPurchase(sku) != null) {
						iabHelper.consumeAsync(inv.getPurchase(sku), consumeListener);
					}
				}
			}
		}
	};

	/**
	 * The request reads signed data and signature back from preferences, not from p, so it must
	 * run after purchaseListener has committed them; p is kept only for the listener.
	 */
	private void sendPurchaseToServer(Purchase p) {
		pendingPurchase = p;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		log("process=send info to server data=" + prefs.getString("signed_data", ""));

		HttpProtocol request = new HttpProtocol(this);
		for (String key : params.keySet()) {
			request.addParam(key, params.get(key));
		}
		request.addParam("signed_data", prefs.getString("signed_data", ""));
		request.addParam("signature", prefs.getString("signature", ""));
		request.setSuccessHandler(verifyHandler);
		request.request("inapp.pay.verify");
	}

	/**
	 * Order on success: save the purchase and params, commit, post for verification, then consume
	 * if the SKU is in skuList. Consumption does not wait for the server reply. On failure the
	 * async flag is ended before reporting the error.
	 */
	IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			Log.d("HandaIabManager", "Purchase finished: " + result + ", purchase: " + purchase);

			if (iabHelper == null)
				return;

			if (result.isFailure()) {
				iabHelper.flagEndAsync();
				listener.onPurchaseError(result.toString());
				Log.e("HandaIabManager", "Error purchasing: " + result);
				log("process=purchase finished message=Error purchasing: " + result);
				return;
			}

			Log.d("HandaIabManager", "Purchase finished: " + purchase.getSku());
			log("process=purchase finished message=Purchase finished: " + purchase.getSku());

			log("process=save info to local data=" + purchase.getOriginalJson());

			// Keep the purchase locally so it can be resent if server verification does not complete
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BillingActivity.this).edit();
			Set<String> paramSet = new HashSet<String>();
			for (String key : params.keySet()) {
				editor.putString(key, params.get(key));
				paramSet.add(key);
			}
			// With params {user_id=7}, this stores user_id="7" and the set {"user_id"}; with no
			// params the set is not written.
			if (paramSet.size() != 0) editor.putStringSet("params", paramSet);
			editor.putBoolean("exist_payment_info", true);
			editor.putString("signed_data", purchase.getOriginalJson());
			editor.putString("signature", purchase.getSignature());
			editor.commit();

			sendPurchaseToServer(purchase);

			// A SKU not listed in skuList is not consumed here.
			for (String sku : skuList) {
				if (sku.equals(purchase.getSku())) {
					iabHelper.consumeAsync(purchase, consumeListener);
					return;
				}
			}
		}
	};

	/**
	 * Outcomes are only logged; nothing is reported to the listener.
	 */
	IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			Log.d("HandaIabManager", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (iabHelper == null)
				return;

			if (result.isSuccess()) {
				Log.e("HandaIabManager", "Success consuming: " + result);
			} else {
				Log.e("HandaIabManager", "Error while consuming: " + result);
			}
			Log.d("HandaIabManager", "End consumption flow.");
		}
	};


	boolean finishPurchase(Purchase purchase) {
		purchase.verify();
		return true;
	}	
	

	/**
	 * Returns 0 if the app's own package cannot be found.
	 */
	private int getVersionCode() {
		int versionCode = 0;
		PackageManager pm = getPackageManager();
		String appPkg = getApplicationInfo().packageName;
		try {
			PackageInfo pi = pm.getPackageInfo(appPkg, 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Set by buyItem just before requestPayment reads it.
	 */
	String productId;

	/**
	 * Builds the request from the app id and productId with empty name, BP info and transaction
	 * id. The callback parses a non-empty response, treats any code other than "0000" as a request
	 * error, and otherwise posts the app id, txid and receipt for server verification. iapPlugin
	 * must be non-null here. The return value only says whether the plugin returned a response;
	 * the payment result arrives later through the callback.
	 */
	private boolean requestPayment() {
		PaymentParams inappPaymentRequestParams = new PaymentParams.Builder(((LibsApplication)getApplicationContext()).getAppConfig().getAppId(), productId)
				.addProductName("")
				.addBpInfo("")
				.addTid("")
				.build();

		Log.d("HandaIabManager", "parameter:" + inappPaymentRequestParams);

		IapResponse response = iapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse iapResponse) {
				if (iapResponse != null && iapResponse.getContentLength() > 0) {
					final Response resp = ConverterFactory.getConverter().fromJson(iapResponse.getContentToString());

					if (resp == null) {
						Log.e("HandaIabManager", "onResponse() invalid response data");
						listener.onRequestError("invalid response data");
						return;
					} else {
						StringBuffer sb = new StringBuffer("onResponse() \n");
						sb.append("From:" + iapResponse.getContentToString()).append("\n").append("To:" + resp.toString());

						Log.d("HandaIabManager", sb.toString());
					}

					if (!resp.result.code.equals("0000")) {
						Log.e("HandaIabManager", "Failed to request to purchase a item");
						listener.onRequestError("Failed to request to purchase a item");
						return;
					}

					HttpProtocol request = new HttpProtocol(BillingActivity.this);
					for (String key : params.keySet()) {
						request.addParam(key, params.get(key));
					}
					request.addParam("appid", ((LibsApplication)getApplicationContext()).getAppConfig().getAppId());
					request.addParam("txid", resp.result.txid);
					request.addParam("signdata", resp.result.receipt);
					// The server reply body is not examined; any success delivery passes the store
					// response to the listener.
					request.setSuccessHandler(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							listener.onPaymentResponse(resp);
						}
					});
					request.request("tstore.inapp.pay.verify");
				} else {
					Log.e("HandaIabManager", "onResponse() response data is null");
					listener.onRequestError("response data is null");
				}
			}

			@Override
			public void onError(String errorTxId, String errorCode, String errorMsg) {
				listener.onRequestError("onError() identifier:" + errorTxId + " code:" + errorCode + " msg:" + errorMsg);
				Log.e("HandaIabManager", "onError() identifier:" + errorTxId + " code:" + errorCode + " msg:" + errorMsg);
			}
		}, inappPaymentRequestParams);

		boolean result = (response != null) ? true : false;
		String requestId = "req.id";

		if (result == true) {
			if (requestId != null && requestId.length() != 0) {
				// 성공
			} else {
				// 실패
			}
		}
		return result;
	}

}

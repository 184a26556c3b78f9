/*
 * Wraps the in-app billing service. startSetup binds the service and must report success before
 * any other call works, because each call checks setupDone and the service reference. Inventory
 * queries and consumes go through runAsync to a single worker thread and report back through post
 * on the main looper, so their listeners run on the main thread. A purchase starts in
 * launchPurchaseFlow, which stores the request code and the listener, and ends when the activity
 * hands its result to handleActivityResult. After dispose, queued work and pending reports are
 * dropped.
 */
package tordalix.app.libs.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Google Play in-app billing (API version 3) over the bound IInAppBillingService. Setup binds the
 * service; inventory queries and consumes run one at a time on a worker thread and report on the
 * main thread. Only one purchase flow runs at a time. Every outcome is reported as an IabResult.
 */
public class IabHelper {
	/**
	 * Passed on every service call; setup fails unless the service supports this version for
	 * in-app items.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";

	// Response codes of the billing service
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	// Codes for failures found on this side
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * All four local codes are negative, so none of them collides with a service code, and
	 * IabResult counts each one as a failure.
	 */
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	public interface SetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface PurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabHelperException extends Exception {
		private static final long serialVersionUID = 1L;

		public IabHelperException(String msg) {
			super(msg);
		}

		public IabHelperException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}

	/**
	 * Set during setup; queryInventoryAsync reads it to decide whether to also list subscriptions.
	 */
	public boolean subscriptionsSupported = false;

	Context context;
	String publicKey;
	/**
	 * Volatile because the worker thread reads it while the connection callbacks on the main
	 * thread write it. Each method copies it to a local first, so a disconnect in the middle of a
	 * call cannot null it under that call.
	 */
	volatile IInAppBillingService service;
	ServiceConnection serviceConn;
	volatile boolean setupDone = false;
	volatile boolean disposed = false;
	/**
	 * Set once the buy screen is launched. handleActivityResult, a failed send and flagEndAsync
	 * clear it. While it is set, launchPurchaseFlow refuses with a developer error.
	 */
	boolean purchaseInProgress = false;
	/**
	 * Stays at -1 until the first launch; handleActivityResult ignores any result whose request
	 * code does not match.
	 */
	int requestCode = -1;
	PurchaseFinishedListener purchaseListener;
	/**
	 * Bound to the main looper, so reports from the worker reach listeners on the main thread,
	 * whatever thread made the call.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One thread, so queries and consumes run one at a time in the order they were submitted.
	 */
	ExecutorService worker = Executors.newSingleThreadExecutor();

	public IabHelper(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	/**
	 * Binds the billing service and checks that it supports in-app items. The listener gets a
	 * failure when no service answers the bind or the service lacks API version 3.
	 */
	public void startSetup(final SetupFinishedListener listener) {
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect every call reports not set up. If the system reconnects,
				// onServiceConnected runs the checks again and calls the same setup listener a
				// second time.
				service = null;
				setupDone = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Once disposed, a late connection is ignored and the listener is not called.
				if (disposed) return;
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					// A missing subscription feature does not fail setup; it only leaves the flag
					// false.
					subscriptionsSupported = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
				} catch (RemoteException e) {
					listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				// setupDone is set before the listener runs, so the listener can start a query at
				// once.
				setupDone = true;
				listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit, which bindService requires from Android 5.0 on.
		intent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
		}
		// On a successful bind the listener is called later, from onServiceConnected. The
		// connection is kept only in this case, so dispose unbinds only a binding that exists.
		if (bound) {
			serviceConn = conn;
		} else {
			listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Lists the owned items (and subscriptions, where supported). Purchases whose signature does
	 * not verify are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryListener listener) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result = queryPurchases(inv, ITEM_TYPE_INAPP);
				// Subscriptions go into the same inventory and are asked for only after the in-app
				// query succeeded.
				if (result.isSuccess() && subscriptionsSupported) result = queryPurchases(inv, ITEM_TYPE_SUBS);
				final IabResult finalResult = result;
				post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		});
	}

	IabResult queryPurchases(Inventory inv, String itemType) {
		IInAppBillingService s = service;
		// Reports not set up before setup finishes, after a disconnect and after dispose.
		if (!setupDone || s == null) return notSetUp();
		String continueToken = null;
		try {
			// Results come in pages; the loop follows the continuation token until the token is
			// null or empty.
			do {
				Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
				// A bundle without RESPONSE_CODE counts as OK, as responseCode decides.
				int response = responseCode(owned == null ? null : owned.get("RESPONSE_CODE"));
				if (owned == null || response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(owned == null ? IABHELPER_BAD_RESPONSE : response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists must pair one to one. A mismatch fails the whole query, but
				// purchases from earlier pages remain in inv.
				if (data == null || signatures == null || data.size() != signatures.size()) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items response lacks purchase data or signatures.");
				}
				for (int i = 0; i < data.size(); i++) {
					// Purchase data that is not valid JSON throws here and ends the whole query as
					// a bad response.
					Purchase p = new Purchase(itemType, data.get(i), signatures.get(i), publicKey);
					if (p.verify()) inv.addPurchase(p);
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Starts the store's buy screen for an in-app item. Its result comes back through
	 * handleActivityResult with the same request code. Any failure to start is reported to the
	 * listener; only a call after dispose throws.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener) throws IabHelperException {
		// Only this case throws; every other failure reaches the listener.
		if (disposed) throw new IabHelperException("IabHelper was disposed of.");
		IInAppBillingService s = service;
		if (!setupDone || s == null) {
			listener.onIabPurchaseFinished(notSetUp(), null);
			return;
		}
		if (purchaseInProgress) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Another purchase is in progress."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = responseCode(buyIntentBundle == null ? null : buyIntentBundle.get("RESPONSE_CODE"));
			PendingIntent pendingIntent = buyIntentBundle == null ? null : (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			// A service error code takes priority: response 7 with no intent reports 7, while
			// response 0 with no intent reports -1002.
			if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
				listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Unable to buy item " + sku + "."), null);
				return;
			}
			// Stored before the screen starts so that handleActivityResult can match the result. A
			// failed send resets them below.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			purchaseInProgress = true;
			// The activity has to forward its onActivityResult to handleActivityResult, or the
			// listener is never called and the flow stays in progress.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			purchaseInProgress = false;
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// getBuyIntent is the only call here that throws this, and it runs before any state
			// changes, so nothing needs resetting.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Takes the store's answer to a purchase flow. Returns false for any other request. A
	 * purchase is a success only when the store says so and its signature verifies.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also returns false when no listener is waiting, for example on a second delivery or
		// after dispose.
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// Cleared before the report, so the listener can start the next purchase straight away.
		purchaseInProgress = false;

		Bundle extras = data == null ? null : data.getExtras();
		// Missing extras or a missing code read as OK, so only resultCode decides the branch
		// below.
		int response = responseCode(extras == null ? null : extras.get("RESPONSE_CODE"));
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		IabResult result;
		Purchase purchase = null;
		// RESULT_OK with code 0 leads to verification. RESULT_OK with a code of, say, 7 reports 7.
		// A cancelled result with code 0 reports user canceled (1).
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data or signature.");
			} else try {
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature, publicKey);
				result = purchase.verify()
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
						: new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed (result code " + resultCode + ").");
		}
		// The purchase is handed over only on success, so a purchase whose signature fails to
		// verify reaches the listener as null.
		listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
		return true;
	}

	/**
	 * Consumes an owned in-app item so it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				IInAppBillingService s = service;
				IabResult result;
				if (!setupDone || s == null) {
					result = notSetUp();
				} else if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
					result = new IabResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
				} else if (TextUtils.isEmpty(purchase.token)) {
					result = new IabResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Can't consume " + purchase.getSku() + ". No token.");
				} else try {
					int response = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
					// The service's own code becomes the result, so any nonzero code is reported
					// as a failure.
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
				}
				final IabResult finalResult = result;
				post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		});
	}

	/**
	 * Ends the current purchase flow, so another one can start.
	 */
	public void flagEndAsync() {
		// Only the flag is cleared. The stored listener stays, so a late result still reaches it
		// unless a new launchPurchaseFlow has replaced it.
		purchaseInProgress = false;
	}

	/**
	 * Unbinds the service. Results of work still running are dropped.
	 */
	public void dispose() throws IabHelperException {
		// Set first, so that runAsync, post and the connection callback all see it before the rest
		// is torn down.
		disposed = true;
		setupDone = false;
		purchaseListener = null;
		// Interrupts the running job and discards queued ones; their listeners are never called.
		worker.shutdownNow();
		ServiceConnection conn = serviceConn;
		serviceConn = null;
		// The fields are cleared before unbinding, so a second dispose finds no connection and
		// does not unbind twice.
		service = null;
		if (conn != null) {
			try {
				context.unbindService(conn);
			} catch (IllegalArgumentException e) {
				throw new IabHelperException("Billing service was not bound.", e);
			}
		}
	}

	void runAsync(Runnable job) {
		// After dispose, jobs are dropped silently, and execute is never called on the shut-down
		// executor.
		if (!disposed) worker.execute(job);
	}

	void post(final Runnable report) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the report runs on the main thread, not when it was posted, so a
				// dispose in between still drops it.
				if (!disposed) report.run();
			}
		});
	}

	/**
	 * Not being set up is reported as billing unavailable (3).
	 */
	static IabResult notSetUp() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up.");
	}

	/**
	 * A missing code counts as OK; a Long is narrowed to int; any other type is a bad response.
	 */
	static int responseCode(Object code) {
		// For example, a Long of 5 gives 5, while a String "0" gives -1002.
		if (code == null) return BILLING_RESPONSE_RESULT_OK;
		if (code instanceof Integer) return ((Integer) code).intValue();
		if (code instanceof Long) return (int) ((Long) code).longValue();
		return IABHELPER_BAD_RESPONSE;
	}
}

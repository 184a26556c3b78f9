/*
 * Wraps the library billing helper so that callbacks arrive in this package's listener types. Each
 * method forwards to the helper and wraps every library IabResult and Purchase in the local class
 * of the same name before calling the caller's listener. When debug logging is on, each result is
 * logged under debugTag. The inventory query also narrows what the store reports to the SKUs in
 * the app's configuration.
 */
package tordalix.mobile.conditionchat.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tordalix.app.libs.LibsApplication;

/**
 * Google Play in-app billing for IabPurchaseActivity, in the listener names it uses. The work is
 * done by the billing helper of tordalix.app.libs.billing; owned items are looked up among the
 * app's SKUs (AppConfig getSkuList).
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The application context, kept so it can be cast to LibsApplication when the inventory is
	 * read; an activity context would fail that cast.
	 */
	private final Context context;
	private final tordalix.app.libs.billing.IabHelper helper;
	/**
	 * Off by default, so log() writes nothing until enableDebugLogging turns it on.
	 */
	private boolean debugLogging = false;
	private String debugTag = "IabHelper";

	public IabHelper(Context context, String publicKey) {
		this.context = context.getApplicationContext();
		helper = new tordalix.app.libs.billing.IabHelper(context, publicKey);
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLogging = enable;
		debugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		helper.startSetup(new tordalix.app.libs.billing.IabHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(tordalix.app.libs.billing.IabResult result) {
				log("setup: " + result);
				listener.onIabSetupFinished(new IabResult(result));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		helper.queryInventoryAsync(new tordalix.app.libs.billing.IabHelper.QueryInventoryListener() {
			@Override
			public void onQueryInventoryFinished(tordalix.app.libs.billing.IabResult result, tordalix.app.libs.billing.Inventory owned) {
				log("inventory: " + result);
				Inventory inv = new Inventory();
				if (result.isSuccess()) {
					// Only the configured SKUs are checked, so a purchase of any other product is
					// left out of the inventory. On failure the inventory stays empty, but the
					// listener is still called.
					for (String sku : ((LibsApplication) context).getAppConfig().getSkuList()) {
						if (owned.getPurchase(sku) != null) inv.addPurchase(new Purchase(owned.getPurchase(sku)));
					}
				}
				listener.onQueryInventoryFinished(new IabResult(result), inv);
			}
		});
	}

	/** extraData is not sent: the helper underneath has no developer payload. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			helper.launchPurchaseFlow(act, sku, requestCode, new tordalix.app.libs.billing.IabHelper.PurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(tordalix.app.libs.billing.IabResult result, tordalix.app.libs.billing.Purchase purchase) {
					log("purchase: " + result);
					// A null library purchase reaches the listener as null rather than as a
					// wrapper around null.
					listener.onIabPurchaseFinished(new IabResult(result), purchase == null ? null : new Purchase(purchase));
				}
			});
		} catch (tordalix.app.libs.billing.IabHelper.IabHelperException e) {
			// Rethrown unchecked, so callers need no catch clause; only the message is kept, not
			// the cause.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		// Hands the wrapped library purchase back to the helper; since Purchase's constructor is
		// package-private, only a Purchase built in this package can be passed in.
		helper.consumeAsync(purchase.purchase, new tordalix.app.libs.billing.IabHelper.ConsumeListener() {
			@Override
			public void onConsumeFinished(tordalix.app.libs.billing.Purchase consumed, tordalix.app.libs.billing.IabResult result) {
				log("consume: " + result);
				listener.onConsumeFinished(new Purchase(consumed), new IabResult(result));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return helper.handleActivityResult(requestCode, resultCode, data);
	}

	public void dispose() {
		try {
			// A failure to dispose is only logged, and only when debug logging is on, so dispose
			// never throws IabHelperException.
			helper.dispose();
		} catch (tordalix.app.libs.billing.IabHelper.IabHelperException e) {
			log("dispose: " + e.getMessage());
		}
	}

	private void log(String message) {
		if (debugLogging) Log.d(debugTag, message);
	}
}

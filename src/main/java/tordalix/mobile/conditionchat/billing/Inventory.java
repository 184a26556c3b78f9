package tordalix.mobile.conditionchat.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is used to hold all the inventory
 * details about {@link SkuDetails} and {@link Purchase} of different items.
 * Inventory class also provides the utility methods to query the
 * {@link SkuDetails} and {@link Purchase}
 * 
 */
public class Inventory {
	/**
	 * Both maps are keyed by SKU, so adding an entry whose SKU is already present replaces the
	 * earlier one.
	 */
	Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * Package-private, so only the billing package creates inventories and fills them through
	 * addSkuDetails and addPurchase.
	 */
	Inventory() {
	}

	/** Returns the listing details for an in-app product. */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	/** Returns purchase information for a given product, or null if there is no purchase. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/** Returns whether or not there exists a purchase of the given product. */
	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	/** Return whether or not details about the given product are available. */
	public boolean hasSkuDetails(String sku) {
		return skuDetails.containsKey(sku);
	}

	/** Erase a purchase (locally) from the inventory. */
	public void removePurchase(String sku) {
		// Removing a SKU that is not present does nothing.
		if (purchases.containsKey(sku)) purchases.remove(sku);
	}

	/** Returns a list of all owned product Ids. */
	List<String> getPurchaseIds() {
		// Returns a copy, so changing the list leaves the inventory unchanged.
		return new ArrayList<String>(purchases.keySet());
	}

	/** Returns a list of all owned product Ids of a given type */
	List<String> getPurchaseIdsByType(String itemType) {
		List<String> ret = new ArrayList<String>();
		for (Purchase item : purchases.values()) {
			// The type match is exact and case-sensitive.
			if (item.getItemType().equals(itemType)) ret.add(item.getSku());
		}
		return ret;
	}

	/** 모든 소유 내역을 반환한다 */
	List<Purchase> getPurchases() {
		// Returns a copy in no fixed order, since the backing map is a HashMap.
		return new ArrayList<Purchase>(purchases.values());
	}

	void addSkuDetails(SkuDetails d) {
		skuDetails.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}
}

/*
 * Holds SKU details and owned purchases, each keyed by SKU, filled through the package-private add
 * methods and read by the inventory query listener. Adding again for the same SKU replaces the
 * earlier entry.
 */
package tordalix.app.libs.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() { }
    
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }
    
    public void erasePurchase(String sku) {
        if (purchaseMap.containsKey(sku)) purchaseMap.remove(sku);
    }

    /**
     * Returns a new list, so changing it leaves the inventory untouched; order follows the map and
     * is unspecified.
     */
    List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    /**
     * Matches each purchase's item type with equals, e.g. passing "inapp" returns only in-app
     * SKUs.
     */
    List<String> getSkusByType(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }
    
    List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }
    
    void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getProductId(), d);
    }
    
    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}

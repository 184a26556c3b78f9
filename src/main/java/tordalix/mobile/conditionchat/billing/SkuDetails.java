/*
 * Parses one product-listing JSON string into its fields and keeps the raw text for toString;
 * Inventory files each instance under getSku, the "productId" value. optString turns a missing key
 * into an empty string, so only malformed JSON throws.
 */
package tordalix.mobile.conditionchat.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** The class represents in-app product's details. */
public class SkuDetails {
	String billingType;
	String price; // (공개)판매가격
	String type; // 상품유형
	String description; // 설명
	String title; // 상품명
	String productId; // SKU
	String json;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		// Without an item type, billingType defaults to "inapp".
		this("inapp", jsonSkuDetails);
	}

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		billingType = itemType;
		json = jsonSkuDetails;
		JSONObject o = new JSONObject(json);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	/** 관리상의 키(SKU) 반환 */
	public String getSku() {
		return productId;
	}

	/** 상품유형 */
	public String getType() {
		return type;
	}

	/** 공개판매가격 */
	public String getPrice() {
		return price;
	}

	/** 상품명 */
	public String getTitle() {
		return title;
	}

	/** 설명 */
	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}

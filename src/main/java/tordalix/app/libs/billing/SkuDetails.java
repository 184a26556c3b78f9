/*
 * Parses one SKU details JSON string into its fields and keeps the raw string for toString.
 * Missing keys become empty strings through optString, while malformed JSON makes the constructor
 * throw JSONException.
 */
package tordalix.app.libs.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	/**
	 * Supplied by the caller, unlike type, which is read from the JSON.
	 */
	String itemType;
	String productId;
	String type;
	String price;
	String title;
	String description;
	String json;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		// The item type defaults to "inapp".
		this("inapp", jsonSkuDetails);
	}

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		this.json = jsonSkuDetails;

		JSONObject o = new JSONObject(this.json);
		this.productId = o.optString("productId");
		this.type = o.optString("type");
		this.price = o.optString("price");
		this.title = o.optString("title");
		this.description = o.optString("description");
	}

	public String getProductId() { return productId; }
	public String getType() { return type; }
	public String getPrice() { return price; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }

	@Override
	public String toString() { return "SkuDetails:" + json; }

}

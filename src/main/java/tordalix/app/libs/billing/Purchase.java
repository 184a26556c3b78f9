package tordalix.app.libs.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the signed purchase JSON, its signature, and the fields
 * read from that JSON.
 */
public class Purchase {
	String itemType;
	String originalJson;
	String signature;
	String publicKey;
	String sku;
	String token;

	Purchase(String itemType, String jsonPurchaseInfo, String signature, String publicKey) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.publicKey = publicKey;

		JSONObject o = new JSONObject(originalJson);
		this.sku = o.optString("productId");
		this.token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() { return sku; }
	public String getProductId() { return sku; }
	public String getOriginalJson() { return originalJson; }
	public String getSignature() { return signature; }
	public String getItemType() { return itemType; }

	/**
	 * True only when the signature is a valid SHA1withRSA signature of the purchase JSON under
	 * the app's base64 public key.
	 */
	public boolean verify() {
		if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(originalJson.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}

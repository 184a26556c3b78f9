package tordalix.mobile.conditionchat.billing;

/**
 * One purchase as the store reports it, as read by the billing helper of tordalix.app.libs.billing.
 */
public class Purchase {
	final tordalix.app.libs.billing.Purchase purchase;

	Purchase(tordalix.app.libs.billing.Purchase purchase) {
		this.purchase = purchase;
	}

	public String getSku() { return purchase.getSku(); }
	public String getOriginalJson() { return purchase.getOriginalJson(); }
	public String getSignature() { return purchase.getSignature(); }
	public String getItemType() { return purchase.getItemType(); }
	public boolean verify() { return purchase.verify(); }

	@Override
	public String toString() { return purchase.toString(); }
}

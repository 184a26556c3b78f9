package tordalix.mobile.conditionchat.billing;

/**
 * Outcome of an IabHelper operation, as the billing helper of tordalix.app.libs.billing reports it.
 */
public class IabResult {
	private final tordalix.app.libs.billing.IabResult result;

	IabResult(tordalix.app.libs.billing.IabResult result) {
		this.result = result;
	}

	public boolean isSuccess() { return result.isSuccess(); }
	public boolean isFailure() { return result.isFailure(); }

	@Override
	public String toString() { return result.toString(); }
}

package tordalix.app.libs.billing;

/**
 * Outcome of an IabHelper operation: a billing response code (0 means success) and a readable
 * message.
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = (message == null ? "" : message) + " (response: " + response + ")";
	}

	public String getMessage() { return message; }
	public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IabResult: " + message; }
}

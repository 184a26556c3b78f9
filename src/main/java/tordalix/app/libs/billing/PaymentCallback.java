/*
 * Receives billing outcomes: store errors, T store payment responses, verified Google purchases
 * and request failures.
 */
package tordalix.app.libs.billing;

import com.skplanet.dev.guide.pdu.Response;

public interface PaymentCallback {
    public void onPurchaseError(String error);
    public void onPaymentResponse(Response paymentResponse);
    public void onPaymentComplete(Purchase purchase);
    public void onRequestError(String error);
}

package tordalix.app.libs.billing;

/**
 * The PaymentCallback that the membership screens hand to BillingActivity.
 */
public interface PaymentListener extends PaymentCallback {
}

package tordalix.app.libs.billing;

/**
 * The PaymentCallback that the heart item screen hands to BillingActivity.
 */
public interface PurchaseListener extends PaymentCallback {
}

/*
 * Checked exception with an optional message, declared for billing errors.
 */
package tordalix.app.libs.billing;

public class BillingException extends Exception{
    private  static final long serialVersionUID = 1L;

    public BillingException() {
        super();
    }

    public BillingException(String msg) {
        super(msg);
    }
}

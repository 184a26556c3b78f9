/*
 * Runs the same two steps as CertifyDialog on its e-mail layout and sends the code to the address
 * typed in its input field.
 */
package tordalix.app.libs.auth.certify;

import android.content.Context;
import android.widget.TextView;

import tordalix.app.libs.R;

/**
 * CertifyDialog with an explanation text, where the code goes to an e-mail address.
 */
public class CertifyTextDialog extends CertifyDialog {
    public CertifyTextDialog(Context context, String mode, String company, String text, int deviceGubun) {
        super(context, R.layout.handa_activity_auth_phone_email, mode, company, deviceGubun);
        ((TextView) findViewById(R.id.visibleTxtTv01)).setText(text);
        // The views are bound after the text is set; the protected constructor binds nothing, so
        // only these three ids get listeners.
        bind(R.id.auth_receive1, R.id.auth_confirm1, R.id.input_authNum1);
    }

    @Override
    protected String getTarget() {
        return text(R.id.emailInputEt);
    }
}

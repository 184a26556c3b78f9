/*
 * Runs a two-step check against one server endpoint: the receive button asks for a code, and the
 * confirm button sends the code the user typed back. The public constructor wires the phone
 * layout's views. Subclasses use the protected constructor and call bind with their own view ids,
 * and they override getTarget to choose where the code goes. Only a successful confirm marks
 * AuthManager as succeeded and closes the dialog.
 */
package tordalix.app.libs.auth.certify;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import tordalix.app.libs.R;
import tordalix.app.libs.auth.AuthManager;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

/**
 * Identity check by SMS: a code is sent to the phone number (prcs.auth.mobile) and confirmed with
 * auth_key. A confirmed code marks the AuthManager that opened the dialog as succeeded.
 */
public class CertifyDialog extends Dialog {
    /**
     * Kept for the message dialogs and the request, which are built on each button press.
     */
    protected Context context;
    private String mode;
    private String company;
    private int deviceGubun;

    public CertifyDialog(Context context, String mode, String company, int deviceGubun) {
        // Delegation has to come first; bind runs after it because the views exist only once the
        // layout is set.
        this(context, R.layout.handa_activity_auth_phone, mode, company, deviceGubun);
        bind(R.id.auth_receive, R.id.auth_confirm, R.id.input_authNum);
    }

    protected CertifyDialog(Context context, int layout, String mode, String company, int deviceGubun) {
        // The translucent theme with no title lets the layout draw its own frame over the screen
        // below.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(layout);
        this.context = context;
        this.mode = mode;
        this.company = company;
        this.deviceGubun = deviceGubun;
    }

    /** The phone number the code goes to, as 010-1234-5678. */
    protected String getTarget() {
        // Trims each part and joins the parts with hyphens, so the fields 010, 1234 and 5678 give
        // 010-1234-5678.
        return text(R.id.phoneNum1) + "-" + text(R.id.phoneNum2) + "-" + text(R.id.phoneNum3);
    }

    protected String text(int id) {
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    /**
     * The code field's id is final because the confirm listener reads it later, each time it is
     * clicked.
     */
    protected void bind(int receiveId, int confirmId, final int codeId) {
        findViewById(receiveId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(null);
            }
        });
        findViewById(confirmId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText) findViewById(codeId)).getText().toString().trim();
                // An empty or all-blank code stops here with a message and sends no request.
                if (code.length() == 0) {
                    new MessageDialog(context, context.getString(R.string.handa_auth_msg2), false).show();
                } else {
                    send(code);
                }
            }
        });
    }

    /**
     * A null code means ask for a code, and a non-null code means confirm it; the only difference
     * in the request is whether auth_key is present.
     */
    private void send(final String code) {
        HttpProtocol request = new HttpProtocol(context);
        request.addParam("device_id", DeviceInfo.getDeviceId(context));
        request.addParam("mobile_no", getTarget());
        request.addParam("auth_type", mode);
        // A null company goes out as an empty parameter.
        request.addParam("company", company == null ? "" : company);
        request.addParam("device_gubun", "" + deviceGubun);
        if (code != null) request.addParam("auth_key", code);
        request.setSuccessHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After a request for a code the dialog stays open and only shows a message, so
                // the user can type the code and confirm.
                if (code == null) {
                    new MessageDialog(context, context.getString(R.string.handa_auth_msg3), false).show();
                } else {
                    AuthManager.getInstance().markSucceeded();
                    dismiss();
                }
            }
        });
        request.request("prcs.auth.mobile");
    }
}

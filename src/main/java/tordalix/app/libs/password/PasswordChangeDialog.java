/*
 * Dialog where a member sets a new password: two entries are checked locally, sent to the server
 * over HTTPS, and on success the new password goes to the AuthManager listener before
 * authentication is marked as succeeded and the dialog closes. The change type picks the title and
 * message; any other value leaves the layout's own text. On a server failure the dialog stays open
 * so the user can try again.
 */
package tordalix.app.libs.password;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.R;
import tordalix.app.libs.auth.AuthManager;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

import org.json.JSONObject;

public class PasswordChangeDialog extends Dialog {

    private TextView titleText = null;
    private EditText password1Edit = null;
    private EditText password2Edit = null;
    private Context context = null;
    private int memNo = 0;
    private TextView visibleText = null;
    /**
     * Kept so the success handler can hand the confirmed password to the listener after the server
     * replies.
     */
    private String newPassword = null;

    /**
     * chg_type must be non-null; "protect" and "protect_passwd" give the dormant-member text,
     * "policy" and "policy_passwd" the privacy-campaign text.
     */
    public PasswordChangeDialog(final Context context, String chg_type, int memNo) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.memNo = memNo;

        setContentView(R.layout.handa_activity_auth_changepassword);

        this.context = context;

        titleText = (TextView) findViewById(R.id.titleTv);

        visibleText = (TextView) findViewById(R.id.visibleTxtTv01);

        if(chg_type.equals("protect") || chg_type.equals("protect_passwd")) {
            titleText.setText("휴면 회원 비밀번호 변경");
            visibleText.setText(context.getResources().getString(R.string.handa_auth_msg7));
        }else if(chg_type.equals("policy") || chg_type.equals("policy_passwd")) {
            titleText.setText("개인정보 보호 캠페인 비밀번호 변경");
            visibleText.setText(context.getResources().getString(R.string.handa_auth_msg8));
        }

        password1Edit = (EditText) findViewById(R.id.password01);
        password2Edit = (EditText) findViewById(R.id.password02);

        ((ImageButton) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: first entry empty, second empty, first shorter than 4,
                // second shorter than 4, then mismatch; the first failing check shows its message
                // and stops. For example "abc"/"abc" fails on length and "abcd"/"abce" fails on
                // the match.
                if(password1Edit.getText().toString().length() == 0) {
                    new MessageDialog(PasswordChangeDialog.this.context, "변경하실 비밀번호를 입력해주세요.", false).show();
                }else if(password2Edit.getText().toString().length() == 0) {
                    new MessageDialog(PasswordChangeDialog.this.context, "변경하실 비밀번호를 입력해주세요", false).show();
                } else if (password1Edit.getText().toString().length() < 4) {
                    new MessageDialog(PasswordChangeDialog.this.context, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false).show();
                }else if (password2Edit.getText().toString().length() < 4) {
                    new MessageDialog(PasswordChangeDialog.this.context, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false).show();
                } else if (!password1Edit.getText().toString().equals(password2Edit.getText().toString())) {
                    new MessageDialog(PasswordChangeDialog.this.context, "변경하실 비밀번호를 다시 확인을 해주세요.", false).show();
                } else {
                    changePassword(password1Edit.getText().toString(), password2Edit.getText().toString());
                }
            }
        });
    }

    private void changePassword(String pw1, String pw2) {
        newPassword = pw2;

        HttpProtocol request = new HttpProtocol(context);
        // The member number is sent as a decimal string.
        request.addParam("mem_no", memNo + "");
        request.addParam("pw1", pw1);
        request.addParam("pw2", pw2);
        request.addParam("str_key", DeviceInfo.getStrKey(context));
        request.setHttps(true);
        request.setSuccessHandler(resultHandler);
        request.request("protect.passwd.post");
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception, such as a missing result key or a non-JSON message, is swallowed and
            // the user sees nothing.
            try{
                JSONObject jo = (JSONObject) msg.obj;
                if (jo.getBoolean("result")) {
                    MessageDialog dialog = new MessageDialog(context, "비밀번호 변경이 완료 되었습니다.", false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs only after the user dismisses the confirmation; getListener
                            // must return non-null here, and the listener is told before
                            // markSucceeded and the dialog close.
                            AuthManager.getInstance().getListener().onReceived(newPassword);
                            AuthManager.getInstance().markSucceeded();
                            PasswordChangeDialog.this.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    // A false result shows the server's errmsg only when it is present and
                    // non-empty; otherwise nothing is shown.
                    if (!jo.isNull("errmsg") && !jo.getString("errmsg").equals("")) {
                        new MessageDialog(context, jo.getString("errmsg"), false).show();
                    }
                }
            }catch(Exception e){}
        }
    };
}

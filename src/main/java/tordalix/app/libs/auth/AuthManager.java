/*
 * Picks an authentication dialog from the mode and user id, shows it and reports the outcome
 * through an AuthCallback. The constructor does this at once and stores itself as the static
 * instance, so other code can reach it through getInstance() and call markSucceeded(). Paths that
 * need no dialog post a message to the internal handler instead of calling back directly. This
 * leaves time to call setListener() right after construction. Dialog paths report on dismiss:
 * onAuthenticated if succeeded was set, otherwise onFailed.
 */
package tordalix.app.libs.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tordalix.app.libs.auth.certify.CertifyDialog;
import tordalix.app.libs.auth.certify.CertifyTextDialog;
import tordalix.app.libs.password.PasswordChangeDialog;

public class AuthManager {

	private AuthCallback listener;
	private boolean succeeded;

    private static AuthManager instance;
    public static AuthManager getInstance() { return instance; }

    public static final String POLICY = "policy";
    public static final String PROTECT_PASSWD = "protect_passwd";
    public static final String POLICY_PASSWD = "policy_passwd";
    public static final String POLICY_KEY = "policy_key";
    public static final String PROTECT = "protect";

	public AuthManager(Context context, int userId, String authMode, String companyCode , String text,int device_gubun) {
		authenticate(context, userId, authMode, companyCode, text,device_gubun);
	}

	private void authenticate(Context context, int userId, String authMode, String companyCode , String text,int device_gubun) {
        instance = this;
        if (authMode==null) {
		    // 인증 모드가 없으면 바로 통과
		    handler.sendEmptyMessage(0);
		} else if (userId == 3) {
		    // Only userId 3 reaches a dialog; any other value posts success from the final else.
		    try {
		        // Both password modes open the password change dialog. Every other mode goes to
		        // one of the certify dialogs.
		        if (authMode.equals(PROTECT_PASSWD) || authMode.equals(POLICY_PASSWD)) {
		    	    //패스워드 변경창 띄운다
			    	PasswordChangeDialog dlg = new PasswordChangeDialog(context,authMode, device_gubun);
			    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if(succeeded) listener.onAuthenticated();
							else listener.onFailed();
						}
					});
			    	dlg.show();
		        } else {
                    // A non-empty text with any mode but POLICY_KEY shows the text variant.
                    // POLICY_KEY, or a null or empty text, falls back to CertifyDialog. For
                    // example, mode "protect" with text "" goes to CertifyDialog.
                    if (!authMode.equals(POLICY_KEY) && text != null && !text.equals("")) {
                        CertifyTextDialog fragment = new CertifyTextDialog(context, authMode, companyCode, text, device_gubun);
                        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (succeeded) listener.onAuthenticated();
                                else listener.onFailed();
                            }
                        });
                        fragment.show();
                    } else {
                        CertifyDialog dlg = new CertifyDialog(context, authMode, companyCode, device_gubun);
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (succeeded) listener.onAuthenticated();
                                else listener.onFailed();
                            }
                        });
                        dlg.show();
                    }
		        }
		    } catch(Exception e) {
		        Log.e("trace", "AuthMember Exception:"+e);
		        // An exception while building or showing a dialog posts 1, which the handler turns
		        // into onFailed.
		        handler.sendEmptyMessage(1);
		    }
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Message 1 maps to onFailed and any other what value maps to onAuthenticated. Because
	 * messages are posted, listener only has to be set before the looper delivers them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) listener.onFailed();
			else listener.onAuthenticated();
		}

	};

	public void setListener(AuthCallback listener) {
		this.listener = listener;
	}

	public AuthCallback getListener() {
		return listener;
	}

	/**
	 * This is the only place succeeded is set. It must be called before the dialog is dismissed,
	 * or the dismiss listener reports onFailed.
	 */
	public void markSucceeded() {
        succeeded = true;
	}

    /**
     * This class never calls onReceived or onClosed itself.
     */
    public interface AuthCallback {
        public void onAuthenticated();
        public void onReceived(String key);
        public void onFailed();
        public void onClosed();
    }
}

/*
 * Reads each PDU of a received SMS and hands every part's tail to whichever verification screens
 * currently have live instances; either, both or neither may receive it. Every failure is caught
 * and printed, so nothing escapes the receiver.
 */
package tordalix.mobile.conditionchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

/**
 *
 * Broadcast receiver for incoming SMS messages. Passes the last five
 * characters of each message body to the open phone auth and
 * find-id/password screens.
 *
 */
public class SMSReceiver extends BroadcastReceiver {

    static final String TAG = "SmsReceiver";

    /**
     * Any other action delivered to this receiver is ignored.
     */
    static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private Context savedContext;

    /**
     * Default constructor c'tor
     */
    public SMSReceiver() {
        // Empty implementation
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        savedContext = context;
        try {
            String action = intent.getAction();
            if (action.equals(SMS_RECEIVED_ACTION)) {
                StringBuilder smsStr = new StringBuilder();
                SmsMessage[] msgs = null;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The pdus extra is an array whose elements are the raw byte arrays of the
                    // message parts, and each part is parsed and forwarded on its own.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null && pdus.length > 0) {
                        msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            try {
                                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                                String sms_from = msgs[i].getMessageBody();

                                if (JoinPhoneAuthActivity.getInstance() != null) {
                                    // For a body ending in "code 48213" this takes "48213". A body
                                    // under five characters throws here, and the catch below skips
                                    // just this part.
                                    String number = sms_from.substring(sms_from.length() - 5, sms_from.length());
                                    Log.i("receiver", "auth number received");
                                    JoinPhoneAuthActivity.getInstance().setAuthNumber(number);
                                }

                                // 아이디 패스워드 자동 입력.
                                if (FindIdPwActivity.getInstance() != null) {
                                    String number = sms_from.substring(sms_from.length() - 5, sms_from.length());
                                    Log.i("receiver", "auth number received");
                                    FindIdPwActivity.getInstance().setAuthCode(number);
                                }

                            } catch (Exception e) {
                                // Catching per part lets the later parts still be parsed after one
                                // fails.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Throwable thr) {
            // The outer catch also covers a null action or a failing extras read.
            thr.printStackTrace();
        }
    }

}

/*
 * Shows a nickname with a sent message and its reply, and reports through isTalkStarted whether
 * the begin-talk button closed it. Both buttons dismiss, so the overridden dismiss runs
 * ViewCleaner.clean on the decor view and requests garbage collection before the normal dismissal.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class TalkReplyDialog extends Dialog {
    /**
     * Stays false unless btnBeginTalk is pressed; the cancel button leaves it untouched.
     */
    private boolean talkStarted = false;

    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }

    public TalkReplyDialog(Context context, String tnick, String msg, String msgReply) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_realmeeting_reply);

        ((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        ((Button)findViewById(R.id.btnBeginTalk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                talkStarted = true;
                dismiss();
            }
        });

        // Strips the bracketed tag text from the sent message before display; msg must be non-null
        // or replace throws.
        msg = msg.replace("[실시간 미팅 아쉬운 마음 쪽지]", "");

        ((TextView)findViewById(R.id.tvNick)).setText(tnick);
        ((TextView)findViewById(R.id.tvSendMessage)).setText(msg);
        ((TextView)findViewById(R.id.tvRecvMessage)).setText(msgReply);
    }

    public boolean isTalkStarted() { return talkStarted; }
}

/*
 * Shows a translucent dialog with a text field and two buttons, and records the user's choice in
 * public fields that callers read after it closes. Send copies the field's text into message, sets
 * confirmed and dismisses. Close clears confirmed and calls cancel, which in Android also
 * dismisses, so the overridden dismiss runs on both paths.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class MessageInputDialog extends Dialog {
    /**
     * Only the send button writes this, so after close it keeps its earlier value, which is null
     * on a new dialog.
     */
    public String message;
    public boolean confirmed;

    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }

    public MessageInputDialog(Context context, int confirmType) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(R.layout.dialog_realmeeting_list1_c);

        ((Button)findViewById(R.id.sendBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText et_msg = (EditText)findViewById(R.id.et);
                message = et_msg.getText().toString();

                confirmed = true;
                dismiss();
            }
        });

        ((Button)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmed = false;
                cancel();
            }
        });
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}

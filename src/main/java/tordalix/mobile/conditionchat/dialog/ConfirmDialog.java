/*
 * Translucent full-screen yes/no dialog. Either button records the choice in confirmed and
 * dismisses it, and callers read the choice through isConfirmed after it closes.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class ConfirmDialog extends Dialog {

    /**
     * Starts false, so closing without a button, for example by the back key, reads as not
     * confirmed.
     */
    private boolean confirmed;

    public ConfirmDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(R.layout.dialog_use_chat_item);

        Button okButton = (Button) findViewById(R.id.ok);
        // onClickFinished is the hook ThrottledClickListener calls for a click.
        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                confirmed = true;
                dismiss();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                confirmed = false;
                dismiss();
            }
        });
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Both buttons close through here, after their flag has been set.
     */
    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }
}

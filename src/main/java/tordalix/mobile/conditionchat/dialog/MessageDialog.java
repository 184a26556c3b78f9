/*
 * Translucent full-screen dialog that shows one message with an OK button and an optional cancel
 * button. OK sets confirmed, and callers read it through isConfirmed after the dialog closes.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class MessageDialog extends Dialog{

    /**
     * True only after OK; cancel, the back key or any other close leaves it false.
     */
    private boolean confirmed;

    public MessageDialog(Context context, String message, boolean showCancel) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(R.layout.dialog_alert_common);

        TextView txt = (TextView) findViewById(R.id.txt);
        txt.setText(message);

        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                confirmed = true;
                dismiss();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel);
        // With showCancel false the cancel button is removed from the layout and gets no listener,
        // so OK is the only button.
        if (showCancel) {
            cancelButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished() {
                    confirmed = false;
                    dismiss();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Both buttons close through this override, after the flag is set.
     */
    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }
}

/*
 * Builds a full-screen translucent alert from the alert layout, puts the message in its text view
 * and records which button closed it. Without showCancel the cancel button is hidden and only OK
 * remains.
 */
package tordalix.app.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tordalix.app.libs.R;

/**
 * Shows a message with OK and an optional cancel button. Callers read isConfirmed after dismissal.
 */
public class MessageDialog extends Dialog {

    /**
     * Starts false and is set only by the two buttons, so any other dismissal leaves it as it was.
     */
    private boolean confirmed;

    public MessageDialog(Context context, String message, boolean showCancel) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(R.layout.handa_dialog_alert);

        ((TextView) findViewById(R.id.txt)).setText(message);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                dismiss();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel);
        if (showCancel) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmed = false;
                    dismiss();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
            cancelButton.setVisibility(View.GONE);
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}

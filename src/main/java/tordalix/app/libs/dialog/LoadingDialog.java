package tordalix.app.libs.dialog;

import android.app.Dialog;
import android.content.Context;

import tordalix.app.libs.R;

/**
 * The spinner shown while a request is under way.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.handa_dialog_loading);
    }
}

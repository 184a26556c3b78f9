/*
 * A full-screen translucent dialog that only shows the simple progress layout; callers show and
 * dismiss it.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;

import tordalix.mobile.conditionchat.R;

public class SimpleProgressDialog extends Dialog {
	public SimpleProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_progress_simple);
	}
}

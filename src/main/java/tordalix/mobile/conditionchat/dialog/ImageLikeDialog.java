/*
 * A full-screen translucent yes/no dialog whose answer the caller reads through isConfirmed once
 * it closes. The ok button sets confirmed to true and cancel sets it to false. The close button
 * only dismisses, so the flag keeps whatever it held before, which is false on a fresh dialog.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class ImageLikeDialog extends Dialog {
	private boolean confirmed;
	
	@Override
	public void dismiss() {
		// Before closing, the view tree is handed to ViewCleaner and a garbage collection is
		// requested.
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.dismiss();
	}
	
	public ImageLikeDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_img_like);
		
		((Button)findViewById(R.id.ok)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				confirmed = true;
				dismiss();
			}
		});
		((Button)findViewById(R.id.cancel)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				confirmed = false;
				dismiss();
			}
		});
		((ImageButton)findViewById(R.id.closeBtn)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				dismiss();
			}
		});
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
}

/*
 * Reports a back press to an optional listener from onKeyPreIme, which runs before the keyboard
 * handles the key.
 */
package tordalix.mobile.conditionchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when back is pressed while it has the keyboard up.
 */
public class CustomEditText extends EditText {
	public interface OnBackPressListener {
		void onBackPressed();
	}

	private OnBackPressListener backPressListener;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBackPressListener(OnBackPressListener listener) {
		backPressListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key's release is reported, so one press calls the listener once. The event
		// still goes on to super, so the default handling is kept.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressListener != null) {
			backPressListener.onBackPressed();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}

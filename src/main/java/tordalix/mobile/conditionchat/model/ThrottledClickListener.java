/*
 * Blocks repeat taps: each click selects and disables the view at once, calls the onClickFinished
 * hook after 10 ms, and re-enables the view 500 ms later, about 510 ms in all.
 */
package tordalix.mobile.conditionchat.model;

import android.os.Handler;
import android.view.View;

/**
 * 연타 방지 클래스 
 */

public class ThrottledClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) { 
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onClickFinished();
                new Handler().postDelayed(new Runnable() {
                	public void run() {
						view.setSelected(false);
						view.setEnabled(true);
                	}
                }, 500);
            }
        }, 10);
        view.setSelected(true);
        view.setEnabled(false);
    }

    /**
     * Subclasses override this; it runs on the clicking thread's Looper while the view is still
     * disabled.
     */
    public void onClickFinished() {
    }

}

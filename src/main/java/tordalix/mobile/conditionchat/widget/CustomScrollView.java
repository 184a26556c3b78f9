package tordalix.mobile.conditionchat.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its handler (message 0) when it is scrolled to the bottom of its
 * content, so the screen can load the next page.
 */
public class CustomScrollView extends ScrollView {
	private Handler handler;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(getChildCount() - 1);
		if (handler != null && content != null && t > oldt && content.getBottom() - (getHeight() + t) <= 0) {
			handler.sendEmptyMessage(0);
		}
	}
}

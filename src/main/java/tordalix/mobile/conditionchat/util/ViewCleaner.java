package tordalix.mobile.conditionchat.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Frees a closing screen's views: called with the window's decor view when an activity or dialog
 * goes away, it unhooks every drawable from its view, so cached drawables and bitmaps no longer
 * keep the screen alive.
 */
public class ViewCleaner {
	public static void clean(View view) {
		if (view == null) return;
		Drawable background = view.getBackground();
		if (background != null) background.setCallback(null);
		if (view instanceof ImageView) {
			Drawable image = ((ImageView) view).getDrawable();
			if (image != null) image.setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) clean(group.getChildAt(i));
		}
	}
}

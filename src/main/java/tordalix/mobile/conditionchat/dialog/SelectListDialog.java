/*
 * Builds a tappable list from a string array and remembers the index of the item that closed the
 * dialog. Each item becomes a text row followed by a divider image in one container. Disabled rows
 * are grey and get no listener, so they cannot close the dialog.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

/**
 * 선택을 위한 기본 다이얼로그
 * 
 */
public class SelectListDialog extends Dialog {
	/**
	 * Stays -1 when the dialog closes without a pick, for example by the back key.
	 */
	private int selectedIndex = -1;

	/**
	 * enabled may be null to enable every row; otherwise it is read by the same index as items, so
	 * it must be at least as long.
	 */
	public SelectListDialog(Context context, String[] items, boolean[] enabled) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_list_common);

		LinearLayout layout = (LinearLayout)findViewById(R.id.layout);

		ImageView iv = null;
		TextView tv = null;
		
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			
			tv = new TextView(context);
			tv.setText(item);
			tv.setTextSize(20);
			LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);
			tv.setLayoutParams(layoutParams);

			if(enabled != null && !enabled[i]) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(context.getResources().getColor(R.color.color_value04));
				// Copied to a final local so that each listener keeps its own row index.
				final int index = i;
				tv.setOnClickListener(new ThrottledClickListener() {
					@Override
					public void onClickFinished() {
						selectedIndex = index;
						dismiss();
					}
				});
			}

			layout.addView(tv);

			iv = new ImageView(context);
			iv.setImageResource(R.drawable.line);
			LayoutParams layoutParams2 = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setLayoutParams(layoutParams2);
			layout.addView(iv);
		}
		
		// 마지막 구분선은 숨김
		if(iv != null) {
			// Only the divider after the last row is hidden; an empty array adds nothing and
			// leaves iv null.
			iv.setVisibility(View.GONE);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void dismiss() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();

		super.dismiss();
	}
}

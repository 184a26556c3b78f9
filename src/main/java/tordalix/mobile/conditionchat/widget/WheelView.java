/*
 * Builds a column of centred text rows in a LinearLayout inside the ScrollView and keeps
 * selectedIndex as an index into items, blank rows included. Dragging only moves and recolours
 * rows. When a touch ends, the settle runnable waits for scrolling to stop, snaps to the nearest
 * row and passes it to select. select clamps the row to a real item, recolours the rows and tells
 * the listener. setSeletion takes the same path from code.
 */
package tordalix.mobile.conditionchat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll past a centre row and stop on one. `offset` blank rows
 * above and below let the first and last items reach the centre, so 2 * offset + 1 rows show.
 * The index given to the listener counts those blank rows (the first item is `offset`);
 * getSeletedIndex() is the item's own 0-based index.
 */
public class WheelView extends ScrollView {
	/** Told the selected row when the wheel stops on it, under either of its two names. */
	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}

		public void onItemSelected(int selectedIndex, String item) {
		}
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	/**
	 * Must be set before setItems, which pads with the offset in force at that moment.
	 */
	private int offset = 1;
	private int selectedIndex = 1;
	/**
	 * Zero until setItems measures a row; while it is zero the wheel neither snaps nor sizes
	 * itself.
	 */
	private int itemHeight = 0;
	private float textSize = 20;
	private OnWheelViewListener listener;
	/**
	 * Keeps select from reporting again from inside a listener call, such as a listener that calls
	 * setSeletion.
	 */
	private boolean reporting = false;

	private final Runnable settle = new Runnable() {
		int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			// Polls every 50 ms until two reads agree, that is, until the scroll has stopped.
			// lastY goes back to -1 so the next settle starts afresh.
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			if (itemHeight == 0) return;
			// Example: itemHeight 60 and y 130 give 2.17, so row 2. The wheel snaps to 120, and
			// the item at index 2 + offset sits in the centre row.
			int row = Math.round(y / (float) itemHeight);
			smoothScrollTo(0, row * itemHeight);
			select(row + offset);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** Fills the wheel; textSize is in sp. */
	public void setItems(List<String> list, int textSize) {
		this.textSize = textSize;
		items = new ArrayList<String>();
		for (int i = 0; i < offset; i++) items.add("");
		items.addAll(list);
		for (int i = 0; i < offset; i++) items.add("");
		views.removeAllViews();
		for (String item : items) views.addView(createRow(item));
		itemHeight = measureRow();
		if (itemHeight > 0) setMinimumHeight(itemHeight * (offset * 2 + 1));
		requestLayout();
		// The first real item starts selected; the listener is not told.
		selectedIndex = offset;
		paintRows();
	}

	/** Scrolls to the item at 0-based position and reports it as selected. */
	public void setSeletion(int position) {
		// Clamps to the real items. Five items with offset 1 make items 7 long, so position runs 0
		// to 4. An empty list gives 0, which select then ignores.
		final int row = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
		// Posted so the scroll runs after the pending layout gives the new rows their height; the
		// selection and report happen at once.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, row * itemHeight);
			}
		});
		select(row + offset);
	}

	public String getSeletedItem() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) return null;
		return items.get(selectedIndex);
	}

	public int getSeletedIndex() {
		return selectedIndex - offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0) {
			// Exactly 2 * offset + 1 rows tall, for example 180 px for offset 1 and 60 px rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Dropping a pending settle first keeps a single poll running.
			removeCallbacks(settle);
			postDelayed(settle, 50);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Recolours the row nearest the centre while scrolling, without changing the selection.
		if (itemHeight > 0) paintRows(Math.round(t / (float) itemHeight) + offset);
	}

	private void select(int index) {
		if (items.size() <= offset * 2) return;
		selectedIndex = Math.max(offset, Math.min(index, items.size() - offset - 1));
		paintRows();
		if (listener == null || reporting) return;
		reporting = true;
		try {
			listener.onSelected(selectedIndex, items.get(selectedIndex));
			listener.onItemSelected(selectedIndex, items.get(selectedIndex));
		} finally {
			reporting = false;
		}
	}

	private TextView createRow(String item) {
		TextView row = new TextView(getContext());
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.setSingleLine(true);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		row.setText(item);
		row.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		row.setPadding(padding, padding, padding, padding);
		return row;
	}

	private int measureRow() {
		if (views.getChildCount() == 0) return 0;
		View row = views.getChildAt(0);
		// Measured unconstrained because the row is not laid out yet. All rows share one style, so
		// its height stands for every row.
		row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return row.getMeasuredHeight();
	}

	private void paintRows() {
		paintRows(selectedIndex);
	}

	private void paintRows(int centre) {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == centre ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
	}
}

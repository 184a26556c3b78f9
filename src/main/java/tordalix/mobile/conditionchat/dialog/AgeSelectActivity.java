/*
 * Shows a wheel of entries from the birth_day1 string array and returns the picked one to the
 * caller as an activity result. onCreate fills the wheel, seeds selectedIndex and selectedItem
 * from its starting position and keeps both current through the wheel listener. OK returns them as
 * the "selectPos" and "age" extras with RESULT_OK after a 300 ms delay, and cancel returns
 * RESULT_CANCELED. The latest created instance is published through getInstance.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.Arrays;

public class AgeSelectActivity extends Activity {
	private WheelView wheelView;
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	private static AgeSelectActivity instance;
	public int selectedIndex;
	public String selectedItem;
	public int initialSelection;
	private int age;

	public static AgeSelectActivity getInstance() {
		return instance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setStatusBarColor exists from API 21, and the system-bar flag must be set for the color
		// to be drawn.
		if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }
		
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_age_picker);
		Intent intent = getIntent();
		instance = this;
		try {
			// With no extras getExtras returns null; the exception is printed and age keeps 0.
			age = (int) intent.getExtras().getInt("age");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String datas[] = getResources().getStringArray(R.array.birth_day1);

		wheelView = (WheelView) findViewById(R.id.wheel_view_wv1);
		wheelView.setOffset(1);
		wheelView.setItems(Arrays.asList(datas), 20);
		wheelView.setSeletion(10);
		// Read back right after setSeletion, so pressing OK without scrolling still returns the
		// initial entry.
		selectedIndex = wheelView.getSeletedIndex();
		selectedItem = wheelView.getSeletedItem();
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int index, String item) {
				selectedIndex = index;
				Log.d("LOG_TAG", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
				selectedItem = wheelView.getSeletedItem();
			}
		});

		Button ageSelectOk = (Button) findViewById(R.id.btnOk);
		ImageButton ageSelectCancel = (ImageButton) findViewById(R.id.cancel);
		
		ageSelectCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {

						setResult(RESULT_CANCELED);
						finish();
					}
				}, 300);

			}
		});

		ageSelectOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						// The index goes out as an int and the entry text as a String under "age".
						intent.putExtra("selectPos", selectedIndex);
						intent.putExtra("age", selectedItem);
						setResult(RESULT_OK, intent);
						finish();
					}
				}, 300);

			}
		});
		ageSelectOk.setText("확인");
	}

	/**
	 * Linear search for the first array entry whose integer value equals checkValue, returning its
	 * position or -1. For entries "20", "21" and checkValue 21 it returns 1. A non-numeric entry
	 * makes Integer.valueOf throw.
	 */
	private int indexOfAge(int checkValue) {
		String datas[] = getResources().getStringArray(R.array.birth_day1);
		for (int i = 0; i < datas.length; i++) {
			String item = datas[i];
			int value = Integer.valueOf(item).intValue();

			if (checkValue == value) {
				return i;

			}
		}
		return -1;
	}


}

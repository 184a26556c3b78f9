/*
 * Fills a Spinner with the strings of the inquire array resource and records the position the user
 * picks, so callers can read the choice by index.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import tordalix.mobile.conditionchat.R;

public class InquireSpinner {
	private Spinner spinner;
	private String[] items;
	/**
	 * Starts at 0 and follows each selection event; it keeps its last value when nothing is
	 * selected.
	 */
	private int selectedIndex = 0;

	public InquireSpinner(Context context, Spinner spinner) {
        this.spinner = spinner;
		items = context.getResources().getStringArray(R.array.inquire);
		this.spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				selectedIndex = pos;
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (context, R.layout.spinner_layout, items);
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
		this.spinner.setAdapter(dataAdapter);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
}

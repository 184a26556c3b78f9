/*
 * Drives a pair of linked spinners in which the second lists the sub-regions of the region chosen
 * in the first. Picking a region rebuilds the second spinner's adapter from the matching
 * sub-region array, and picking a sub-region notifies the optional listener. The constructor
 * preselects a given region and sub-region by passing the sub-region position through the first
 * spinner's tag. It also mutes the listener for that first, programmatic selection.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import tordalix.mobile.conditionchat.R;

public class RegionSpinners {
	private Spinner regionSpinner;
	private Spinner subRegionSpinner;
	private String[] regions;
	private String[][] subRegions;
	private int regionIndex = 0;
	private int subRegionIndex = 0;
	private boolean suppressSelection;
	OnSubRegionChangedListener listener = null;

	public RegionSpinners(Context context, Spinner regionSpinner, Spinner subRegionSpinner, 
			String region, String subRegion) {
		this.regionSpinner = regionSpinner;
		this.subRegionSpinner = subRegionSpinner;
		Resources res = context.getResources();
		regions = res.getStringArray(R.array.region1);
		int i = 0;
		// Row i holds the sub-regions of regions[i]; the region array and these 16 arrays must
		// line up by index, because a region position is used directly as the row index.
		subRegions = new String[16][];
		subRegions[i++] = res.getStringArray(R.array.region2_1);
		subRegions[i++] = res.getStringArray(R.array.region2_2);
		subRegions[i++] = res.getStringArray(R.array.region2_3);
		subRegions[i++] = res.getStringArray(R.array.region2_4);
		subRegions[i++] = res.getStringArray(R.array.region2_5);
		subRegions[i++] = res.getStringArray(R.array.region2_6);
		subRegions[i++] = res.getStringArray(R.array.region2_7);
		subRegions[i++] = res.getStringArray(R.array.region2_8);
		subRegions[i++] = res.getStringArray(R.array.region2_9);
		subRegions[i++] = res.getStringArray(R.array.region2_10);
		subRegions[i++] = res.getStringArray(R.array.region2_11);
		subRegions[i++] = res.getStringArray(R.array.region2_12);
		subRegions[i++] = res.getStringArray(R.array.region2_13);
		subRegions[i++] = res.getStringArray(R.array.region2_14);
		subRegions[i++] = res.getStringArray(R.array.region2_15);
		subRegions[i++] = res.getStringArray(R.array.region2_16);
		this.regionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				regionIndex = pos;
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (parent.getContext(), 
						R.layout.spinner_layout, subRegions[pos]);
				dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
				RegionSpinners.this.subRegionSpinner.setAdapter(dataAdapter);
				subRegionIndex = 0;
				// Only the constructor sets a tag, so a tag marks the initial restore: the stored
				// sub-region is selected and the tag cleared. After a region change made by the
				// user, the sub-region list is opened at once instead.
				if(RegionSpinners.this.regionSpinner.getTag() != null) {
					RegionSpinners.this.subRegionSpinner.setSelection((Integer)RegionSpinners.this.regionSpinner.getTag());
					RegionSpinners.this.regionSpinner.setTag(null);
				}
				else RegionSpinners.this.subRegionSpinner.performClick();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		this.subRegionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				subRegionIndex = pos;
				// The first sub-region selection after the constructor is its own restore, so it
				// is consumed without calling the listener.
				if(suppressSelection) suppressSelection = false;
				else
				if(listener != null) listener.onSubRegionChanged();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (context, R.layout.spinner_layout, regions);
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
		this.regionSpinner.setAdapter(dataAdapter);
		// Missing values fall back to the first region and its first sub-region.
		if(region == null || subRegion == null) {
			region = regions[0];
			subRegion = subRegions[0][0];
		}
		int cur_r = 0;
		int cur_sr = 0;
		// 주어진 지역/세부지역을 찾아 초기 선택값으로 지정한다. 세부지역이 없으면 첫 항목을 선택한다.
		for(i = cur_r; i < regions.length; i++) {
			if(region.equals(regions[i])) {
				cur_r = i;
				for(int ii=cur_sr; ii < subRegions[i].length; ii++) {
					if(subRegion.equals(subRegions[i][ii])) {
						cur_sr = ii;
						suppressSelection = true;
						this.regionSpinner.setTag(new Integer(cur_sr));
						this.regionSpinner.setSelection(cur_r);
						return;
					}
				}
				// When the region is found but the sub-region is not, the loop ends here and the
				// code below selects that region with sub-region 0; when no region matches, region
				// 0 is used.
				break;
			}
		}
		suppressSelection = true;
		this.regionSpinner.setTag(new Integer(cur_sr));
		this.regionSpinner.setSelection(cur_r);
	}

	public String getRegion() {
		return regions[regionIndex];
	}

	public String getSubRegion() {
		return subRegions[regionIndex][subRegionIndex];
	}

	public void setListener(OnSubRegionChangedListener l) {
		listener = l;
	}

	public interface OnSubRegionChangedListener {
		public void onSubRegionChanged();
	}
}

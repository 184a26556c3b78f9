/*
 * Shows the real-time meeting guide layout with the status bar tinted to the app's background
 * colour; its close button just finishes the screen.
 */
package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * The guide to real-time 3:3 meetings that the real-time meeting tabs open from their info
 * buttons.
 */
public class RealTimeMeetingGuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21, and the flag is needed for the colour to be
		// drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.default_bg3));
		}
		setContentView(R.layout.activity_realtime_meeting_guide);
		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

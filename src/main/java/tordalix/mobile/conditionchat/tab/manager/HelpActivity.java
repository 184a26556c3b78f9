/*
 * Shows the help screen: on API 21 and up it tints the status bar, then sets the layout and the
 * "도움말" title, and stores itself for getInstance.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;

/**
 * 도움말
 */
public class HelpActivity extends Activity {

	private static HelpActivity instance = null;
	
	public static HelpActivity getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}
        
        setContentView(R.layout.activity_help);

    	TextView _title = (TextView) findViewById(R.id.tvTitle);
        _title.setText("도움말");
		
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// The decor view tree goes to ViewCleaner before the superclass teardown, as in the other
		// screens here.
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}

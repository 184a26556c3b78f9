/*
 * Hosts four list screens as tabs, each tab's content being an activity started from an Intent and
 * labelled by a TabIndicatorView. onCreate picks the opening tab from a launch extra or from a
 * pending flag kept in FirebaseMessagingService. onTabChanged recolors the indicator text and the
 * host background on each switch. The static instance is set in onCreate so other code can reach
 * it.
 */
package tordalix.mobile.conditionchat.tab;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList1Activity;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList2Activity;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList3Activity;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList4Activity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class MeetingActivity extends TabActivity implements OnTabChangeListener {
	/**
	 * Set in onCreate and not cleared on destroy.
	 */
	private static MeetingActivity activeInstance;

	/***********************************************************************************************
	 * 현재 인스턴스
	 * 
	 * @return
	 */
	public static MeetingActivity getInstance() {
		return activeInstance;
	}

	private TabHost tabHost;
	private TabWidget tabWidget;

	private boolean joinMode = false;

	/***********************************************************************************************
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/***********************************************************************************************
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = this.getResources().getColor(R.color.default_bg3);
			window.setStatusBarColor(color);
		}
		setContentView(R.layout.activity_meeting);

		String managerMetting = null;
		// 데이터 추출
		Intent intent = getIntent();
		if (intent != null) {
			joinMode = intent.getBooleanExtra("isJoin", false);
			// Holds "newMeeting" when this screen is opened from ManagerActivity's menu4 row;
			// without the extra it stays null.
			managerMetting = intent.getStringExtra("managerMetting");
		}
		// 탭 만들기
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();

		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		// Registered before the tabs are added and before setCurrentTab below, so the opening tab
		// selection also runs onTabChanged when it changes the tab.
		tabHost.setOnTabChangedListener(this);

		Intent tab1 = new Intent(this, MeetingList1Activity.class);
		Intent tab2 = new Intent(this, MeetingList2Activity.class);
		Intent tab3 = new Intent(this, MeetingList3Activity.class);
		Intent tab4 = new Intent(this, MeetingList4Activity.class);

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(
						new TabIndicatorView(this, R.drawable.tab_bg_selector,
								"연락처\n물어보기")).setContent(tab1));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(
						new TabIndicatorView(this, R.drawable.tab_bg_selector,
								"받은\n연락처")).setContent(tab2));

		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(
						new TabIndicatorView(this, R.drawable.tab_bg_selector,
								"보낸\n연락처")).setContent(tab3));

		tabHost.addTab(tabHost
				.newTabSpec("tab4")
				.setIndicator(
						new TabIndicatorView(this, R.drawable.tab_bg_selector,
								"성공한\n연락처")).setContent(tab4));

		// The opening tab is index 1 when launched with "newMeeting". Otherwise it is index 1 if
		// FirebaseMessagingService left meetingPending set, which is cleared so the next open
		// starts normally, and index 0 in all other cases.
		if (managerMetting != null && managerMetting.equals("newMeeting")) {
			tabHost.setCurrentTab(1);
		} else if (FirebaseMessagingService.meetingPending) {
			FirebaseMessagingService.meetingPending = false;
			tabHost.setCurrentTab(1);
		} else {
			tabHost.setCurrentTab(0);
		}

		// 20 dp is converted to pixels for the current screen (40 px at density 2.0) and used as
		// each indicator's minimum width.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());
		TabWidget tw = tabHost.getTabWidget();
		for (int i = 0; i < tw.getChildCount(); i++) {
			tw.getChildAt(i).setMinimumWidth(padding);
		}

		tabWidget.setBackgroundColor(getResources()
				.getColor(R.color.default_bg1));

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 7791 whenever this screen is created, whichever
		// tab it opens on.
		notificationManager.cancel(7791);

	}

	/***********************************************************************************************
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/***********************************************************************************************
	 * onTabChanged
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Only LinearLayout indicators are inspected, and TabIndicatorView is one. The selected
		// tab's text takes default_bg1 and the rest take white.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildAt(i);
			if (v instanceof LinearLayout) {
				LinearLayout linearLayout = (LinearLayout) v;
				for (int j = 0; j < linearLayout.getChildCount(); j++) {
					View v2 = linearLayout.getChildAt(j);
					if (v2 instanceof TextView) {
						TextView tv = (TextView) v2;
						if (tabHost.getCurrentTab() == i) {
							tv.setTextColor(getResources().getColor(
									R.color.default_bg1));
							// The host background is set once for each TextView visited, so the
							// last indicator decides it. With four tabs it ends as default_bg when
							// the fourth tab is current, and default_bg1 otherwise.
							tabHost.setBackgroundColor(getResources().getColor(
									R.color.default_bg));
						} else {
							tv.setTextColor(getResources().getColor(
									R.color.white));
							tabHost.setBackgroundColor(getResources().getColor(
									R.color.default_bg1));
						}
					}
				}
			}
		}

		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				switch (i) {
				case 0:

					break;
				case 1:

					break;
				case 2:

					break;
				case 3:

					break;
				}
			}
		}
	}

	/***********************************************************************************************
	 * 탭인디케이터 클래스
	 */
	private class TabIndicatorView extends LinearLayout {
		/**
		 * Builds a centered 14sp text in tab_text_gray on the given background selector;
		 * onTabChanged later overrides the text color according to the selection.
		 */
		public TabIndicatorView(Context context, int bgResId, String title) {
			super(context);

			TextView textView = new TextView(context);
			textView.setText(title);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(14);
			textView.setTextColor(getResources().getColor(
					R.color.tab_text_gray));
			addView(textView);

			setGravity(Gravity.CENTER);
			setBackgroundResource(bgResId);
		}
	}
}

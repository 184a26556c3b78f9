/*
 * Shows four tabs, each hosting its own list activity started from an intent, under a custom title
 * bar. onCreate stores a static instance, resets two static pending flags on
 * FirebaseMessagingService and cancels two notifications. A reply extra makes it open the third
 * tab. onTabChanged recolors every indicator so only the current one looks selected. Other screens
 * reach this activity through getInstance to switch tabs, set the title or refresh the first list.
 */
package tordalix.mobile.conditionchat.tab.realmeeting;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;

public class RealMeetingActivity extends TabActivity implements OnTabChangeListener {

	private TabHost tabHost;

	private int[] tabCounts = new int[]{0, 0, 0, 0};

	private TabWidget tabWidget;

	private TextView titleView;
	private MessageDialog dialog;

	boolean fromReply;
	/**
	 * Set in onCreate so other screens can call selectTab, setTitle or refreshMeetingLists without
	 * holding a reference; it is null until the first onCreate.
	 */
	private static RealMeetingActivity instance;

	public static RealMeetingActivity getInstance() {
		return instance;
	}


	/**
	 * Returns the field captured in onCreate rather than calling TabActivity.getTabHost, so it is
	 * null before onCreate has run.
	 */
	public TabHost getTabHost2() {
		return tabHost;
	}

	public void setTabHost(TabHost tabHost) {
		this.tabHost = tabHost;
	}

	public TabWidget getTabWidget2() {
		return tabWidget;
	}

	public void setTabWidget(TabWidget tabWidget) {
		this.tabWidget = tabWidget;
	}

	/**
	 * Does nothing before onCreate; the index follows the order in which tabs are added, 0 to 3.
	 */
	public void selectTab(int index) {
		if (tabHost != null)
			tabHost.setCurrentTab(index);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		if (Build.VERSION.SDK_INT >= 21) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(statusBarColor);
		}


		setContentView(R.layout.activity_realmeeting);

		// Only the presence of the reply extra matters, not its value; it later selects tab index
		// 2.
		if (getIntent().hasExtra("reply")) {
			fromReply = true;
		}
		titleView = (TextView)findViewById(R.id.tvTitle);

		// Opening this screen resets both static pending flags to false.
		if (FirebaseMessagingService.replyPending) {
			FirebaseMessagingService.replyPending = false;
		}
		if (FirebaseMessagingService.realMeetingPending) {
			FirebaseMessagingService.realMeetingPending = false;
		}
		tabHost = getTabHost();

		tabWidget = tabHost.getTabWidget();
		
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		
		// Registered before the tabs are added, so the first addTab, which selects tab 0, already
		// runs onTabChanged and colors the first indicator.
		tabHost.setOnTabChangedListener(this);

		Intent intentSendMessage = new Intent(this, RealMeetingList1Activity.class);
		Intent intentReplyMessage = new Intent(this, RealMeetingList2Activity.class);
		Intent intentFreeMessage = new Intent(this, RealMeetingList3Activity.class);
		Intent intentReservationMessage = new Intent(this, RealMeetingList4Activity.class);

        // The order of these four calls fixes the tab indices used by selectTab, fromReply and
        // onTabChanged.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(new TabIndicatorView(this, R.drawable.tab_bg_selector, "미팅신청")).setContent(intentSendMessage));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(new TabIndicatorView(this, R.drawable.tab_bg_selector, "성공한 미팅")).setContent(intentReplyMessage));
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(new TabIndicatorView(this, R.drawable.tab_bg_selector, "아쉬운 마음")).setContent(intentFreeMessage));
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(new TabIndicatorView(this, R.drawable.tab_bg_selector, "날 선택한 이성")).setContent(intentReservationMessage));



		// 20 dp converted to pixels; at density 3.0 this gives a 60 px minimum width for each
		// indicator.
		float a = 20;
		int width = (int) (a * getResources().getDisplayMetrics().density);
		
		TabWidget tw = tabHost.getTabWidget();
		
		for (int i = 0; i < tw.getChildCount(); i++) {	
			tw.getChildAt(i).setMinimumWidth(width);
		}
		
		// Runs after all four tabs exist, since index 2 would not be valid earlier.
		if (fromReply) {
			tabHost.setCurrentTab(2);
		}


		tabWidget.setBackgroundColor(getResources().getColor(R.color.default_bg1));

		// Cancels the notifications with ids 7793 and 7795 once this screen is open.
		NotificationManager mNotificationManager = (NotificationManager)
				getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(7793);

		mNotificationManager = (NotificationManager)
				getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(7795);




	}



	/**
	 * Refreshes only the first list, and only when its activity instance exists; otherwise this
	 * call does nothing.
	 */
	public void refreshMeetingLists () {

		if (RealMeetingList1Activity.getInstance() != null) {

			RealMeetingList1Activity.getInstance().reload();
			RealMeetingList1Activity.getInstance().clearLists();
			RealMeetingList1Activity.getInstance().requestRoomState(false);
		}



	}


	/**
	 * onTabChanged relies on this shape, a LinearLayout whose child is a TextView; its background
	 * selector is overwritten by the colors set there.
	 */
	private class TabIndicatorView extends LinearLayout {

        public TabIndicatorView(Context context, int backgoundDrawableId, String text) {
            super(context);

            TextView tv = new TextView(context);

            tv.setText(text);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setTextColor(getResources().getColor(R.color.tab_text_gray));

            addView(tv);
            setGravity(Gravity.CENTER);
            setBackgroundResource(backgoundDrawableId);

        }

    }

	/**
	 * Overloads Activity.setTitle with a String and writes to the custom tvTitle view; it does
	 * nothing before onCreate.
	 */
	public void setTitle(String title) {
		if (titleView != null)
			titleView.setText(title);
	}

	/**
	 * callback for tab change
	 */
	@Override
	public void onTabChanged(String tabId) {

		// Compares each indicator's position with getCurrentTab, so indicators must stay in tab
		// order. The current one gets default_bg1 text on a default_bg background, and the rest
		// get white text on default_bg1.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			View child = tabWidget.getChildAt(i);

			if (child instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout)child;
				for (int j = 0; j < layout.getChildCount(); j++) {
					View view = layout.getChildAt(j);
					if (view instanceof TextView) {
						TextView tv = (TextView)view;

						if (tabHost.getCurrentTab() == i) {
							tv.setTextColor(getResources().getColor(R.color.default_bg1));
							layout.setBackgroundColor(getResources().getColor(R.color.default_bg));
						} else {
							tv.setTextColor(getResources().getColor(R.color.white));
							layout.setBackgroundColor(getResources().getColor(R.color.default_bg1));
						}
					}

				}


			}


		}


	}


	@Override
	protected void onDestroy() {

		// Runs before super.onDestroy while the decor view is still attached.
		ViewCleaner.clean(this.getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}
}

/*
 * Hosts two tabs in a TabActivity. "보유 아이템" shows ItemListActivity and "아이템 사용내역" shows
 * UseListActivity, and each tab's label is a TabIndicatorView. The activity registers itself as
 * the tab-change listener. onTabChanged then recolors every tab's label text and the host
 * background according to the current tab index.
 */
package tordalix.mobile.conditionchat.tab.manager;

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

public class ItemManagerActivity extends TabActivity implements
OnTabChangeListener {
	
	private static ItemManagerActivity instance;
	public static ItemManagerActivity getInstance() {return instance;}
	
	private TabHost tabHost;
    private TabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance =this;
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = this.getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(statusBarColor);
		}
		setContentView(R.layout.activity_item_manager);
		
		TextView titleTv = (TextView) this.findViewById(R.id.tvTitle);	// 제목 set
		titleTv.setText("내 아이템");
		
		// 보유 아이템 탭에 던져줄 인텐트
		Intent mapIntent = new Intent(this, ItemListActivity.class);
				
		// 아이템 사용내역 탭에 던져줄 인텐트
		Intent listIntent = new Intent(this, UseListActivity.class);
		
		// 탭 세팅
		tabHost = getTabHost();
	    // Kept in a field because onTabChanged walks its children on every tab switch.
	    tabWidget = tabHost.getTabWidget();
	    tabHost.setOnTabChangedListener(this);
	    
	    tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(new TabIndicatorView(this, R.drawable.tab_bg_selector, "보유 아이템"))
                .setContent(mapIntent));
	    tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(new TabIndicatorView(this, R.drawable.tab_bg_selector, "아이템 사용내역"))
                .setContent(listIntent));
	    // The screen opens on the first tab, the held-items list.
	    tabHost.setCurrentTab(0);
		
	}
	
	@Override
	protected void onDestroy(){
		// 뷰 객체 클리어
		tordalix.mobile.conditionchat.util.ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Each indicator is checked for a LinearLayout with TextView children, which is the shape
		// TabIndicatorView builds. The current tab's text becomes default_bg1 and every other
		// tab's text becomes white.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);

            if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;

                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View children = linearLayout.getChildAt(j);
                    if (children instanceof TextView) {
                        TextView textView = (TextView) children;

                        if (tabHost.getCurrentTab() == i) {
                            textView.setTextColor(getResources().getColor(R.color.default_bg1));
                            // The host background is set on every pass of the loop, so the last
                            // tab decides the final color. With two tabs and tab 0 current, index
                            // 1 takes the else branch and leaves default_bg1. With tab 1 current,
                            // index 1 leaves default_bg.
                            tabHost.setBackgroundColor(getResources().getColor(R.color.default_bg));
                        } else {
                            textView.setTextColor(getResources().getColor(R.color.white));
                            tabHost.setBackgroundColor(getResources().getColor(R.color.default_bg1));
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Tab label made of one centered 14sp TextView in tab_text_gray over the given background
	 * drawable. The gray text stays until onTabChanged recolors it.
	 */
	private class TabIndicatorView extends LinearLayout {
        public TabIndicatorView(Context context, int resourceId, String title) {
            super(context);
            TextView tv = new TextView(context);
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setTextColor(getResources().getColor(R.color.tab_text_gray));
            addView(tv);
            setGravity(Gravity.CENTER);
            setBackgroundResource(resourceId);
        }
    }

}

/*
 * Customer-center menu with four entries: FAQ, 1:1 inquiry, notices and membership withdrawal.
 * onCreate reads an optional run_cs boolean from the launching intent and forwards it to
 * InquireActivity. The stored member number is passed to the inquiry and withdrawal screens. The
 * withdrawal entry is hidden when the stored member number is -1.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.manager.notice.InquireActivity;

public class ServiceCenterActivity extends Activity {
	
	private static ServiceCenterActivity instance;
	public static ServiceCenterActivity getInstance() {return instance;}
	
	/**
	 * Stays false when the launching intent carries no run_cs extra.
	 */
	private boolean run_cs = false; // 1:1 문의 화면에 전달할 run_cs 값

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = this.getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(statusBarColor);
		}
		setContentView(R.layout.activity_servicecenter);
		
		Intent gintent = getIntent();
		
		if(gintent.hasExtra("run_cs" )){
			Bundle rbundle = getIntent().getExtras();
			run_cs = rbundle.getBoolean( "run_cs");
		}
		else{
			run_cs = false;
		}
				
		TextView titleTv =	(TextView) findViewById(R.id.tvTitle);	// 제목 set
		titleTv.setText("고객센터");
		
		RelativeLayout button01 =	(RelativeLayout) findViewById(R.id.button01);
		RelativeLayout button02 =	(RelativeLayout) findViewById(R.id.button02);
		RelativeLayout button03 =	(RelativeLayout) findViewById(R.id.button03);
		RelativeLayout button04 = (RelativeLayout) findViewById(R.id.button04);	// 회원탈퇴 버튼

		// 비회원일경우 회원 탈퇴 View 안보이도록 처리
		if(PreferenceStore.getUserNo(instance) == -1){
			// The listener below is still attached, but a view set to GONE receives no taps, so
			// non-members cannot reach withdrawal from here.
			button04.setVisibility(View.GONE);
		}

		// 회원 탈퇴 클릭 시
		button04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(instance, WithDrawActivity.class);
				// The member number is read from PreferenceStore at tap time, not when the screen
				// is created.
				it.putExtra("memNo",PreferenceStore.getUserNo(instance));
				startActivity(it);
			}
		});

		button03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(instance, NoticeActivity.class);
				startActivity(it);
			}
		});
		
		button01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(instance, FaqActivity.class);
				startActivity(it);
			}
		});
		
		button02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(instance, InquireActivity.class);
				// Passes along the run_cs value this screen received, unchanged.
				it.putExtra("run_cs",run_cs);
				it.putExtra("memNo",PreferenceStore.getUserNo(instance));
				startActivity(it);
			}
		});
	}
	
	@Override
	protected void onDestroy(){
		// 뷰 객체 클리어
		tordalix.mobile.conditionchat.util.ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}

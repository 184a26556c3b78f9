/*
 * Shows the member's item balances and links each item to its payment screen. onCreate binds the
 * row groups and icons, and hides three of them unless the stored gender is "M". Each onResume
 * sends a member.item.list request with the device id and member number. dataHandler then fills
 * the club, phone, vote and chat labels from each reply object's cur_cnt, and attaches click
 * listeners that open the matching payment activity. Because the request repeats on every resume,
 * the labels reload whenever the user returns from a payment screen.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentClubItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentItsYouItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentPhoneItemActivity;

import org.json.JSONObject;

public class ItemListActivity extends Activity {
	/**
	 * Set in onCreate, so getInstance returns the most recently created activity, or null before
	 * any has been created.
	 */
	private static ItemListActivity instance;
	public static ItemListActivity getInstance() {return instance;}

	private ImageView[] icons;
	private RelativeLayout[] groups;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = this.getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(statusBarColor);
		}
		setContentView(R.layout.activity_item_list);
		
		instance = this;
		
		// Rows and icons are looked up by fixed ids into arrays. The index order matters because
		// the gender check below hides groups 0, 1 and 3 and icons 0, 1 and 3 by position.
		groups = new RelativeLayout[5];
		groups[0] = (RelativeLayout) this.findViewById(R.id.itemgroup01);
		groups[1] = (RelativeLayout) this.findViewById(R.id.itemgroup02);
		groups[2] = (RelativeLayout) this.findViewById(R.id.itemgroup03);
		groups[3] = (RelativeLayout) this.findViewById(R.id.itemgroup04);
		groups[4] = (RelativeLayout) this.findViewById(R.id.itemgroup05);

		icons = new ImageView[4];
		icons[0] = (ImageView) this.findViewById(R.id.imageView1);
		icons[1] = (ImageView) this.findViewById(R.id.imageView2);
		icons[2] = (ImageView) this.findViewById(R.id.imageView3);
		icons[3] = (ImageView) this.findViewById(R.id.imageView4);
		
		// 남성 아닐경우 일부 아이템 항목 안보이도록 처리
		if (!PreferenceStore.getUserGen(ItemListActivity.this).equals("M")){
			// Any stored value other than exactly "M" takes this branch, so an empty gender value
			// also hides these rows.
			groups[0].setVisibility(View.GONE);
			groups[1].setVisibility(View.GONE);
			groups[3].setVisibility(View.GONE);
			icons[0].setVisibility(View.GONE);
			icons[1].setVisibility(View.GONE);
			icons[3].setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// This runs on every resume, not only on first creation, so balances are fetched again
		// after a purchase screen closes. The member number is sent as its decimal string.
		HttpProtocol http = new HttpProtocol(ItemListActivity.this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", ""+(PreferenceStore.getUserNo(this)));
		http.setSuccessHandler(dataHandler);	// 응답받을 핸들러 등록
		http.request("member.item.list");
		
	}
	
	/**
	 * Receives the parsed reply as msg.obj and expects a JSONObject holding club, phone, vote and
	 * chat objects, each with an integer cur_cnt.
	 */
	Handler dataHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 응답으로 받은 JSONObject를 객체변수로 전달시킨다.
			JSONObject response = (JSONObject) msg.obj;
			try {
				/* 클럽이용권 set */
				JSONObject item_detail;
				item_detail = response.getJSONObject("club");
				// Club and phone counts are shown only when nonzero. At 0 the label is hidden.
				if(item_detail.getInt("cur_cnt")!=0){
					TextView item2Tv = (TextView) findViewById(R.id.item2Tv);	// 클럽 이용권 개수 
					item2Tv.setVisibility(View.VISIBLE);
					// A cur_cnt of 3 is shown as "3개".
					item2Tv.setText( item_detail.getInt("cur_cnt") + "개");
				}else{
					findViewById(R.id.item2Tv).setVisibility(View.INVISIBLE);
				}
				
				/* 전화이용권 set */
				item_detail = response.getJSONObject("phone");
				if(item_detail.getInt("cur_cnt")!=0){
					TextView item3Tv = (TextView) findViewById(R.id.item3Tv);	// 전화 이용권 개수 
					item3Tv.setVisibility(View.VISIBLE);
					item3Tv.setText( item_detail.getInt("cur_cnt") + "개");
				}else{
					findViewById(R.id.item3Tv).setVisibility(View.INVISIBLE);
				}
				
				/* Special Home-Page set */
				item_detail = response.getJSONObject("vote");
				// Unlike club and phone, the vote and chat labels are always made visible, so a
				// cur_cnt of 0 is shown as "0일".
				TextView item4Tv = (TextView) findViewById(R.id.item4Tv);	// 스페셜 홈페이지 이용 기간 
				item4Tv.setVisibility(View.VISIBLE);
				item4Tv.setText( item_detail.getInt("cur_cnt") + "일");
				
				/* 채팅 무료이용권 set */
				item_detail = response.getJSONObject("chat");
				TextView item5Tv = (TextView) findViewById(R.id.item5Tv);	// 무료 채팅 이용권 기간 
				item5Tv.setVisibility(View.VISIBLE);
				item5Tv.setText( item_detail.getInt("cur_cnt") + "일");
				
			}catch (Exception e) {
				// A missing object or a non-integer cur_cnt jumps here, leaving every label after
				// the failing one unchanged. Execution then continues to the button setup below,
				// so the purchase buttons are still wired when parsing fails.
				Log.e("trace", "ItemListActivity parssing error!\n" + e);
			}
			
			/* 클럽이용권 set */
			Button item2Btn	=	(Button) findViewById(R.id.item2Btn);	// 클럽 이용권 구매 Btn
			item2Btn.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					Intent i = new Intent(ItemListActivity.this, PaymentClubItemActivity.class);
					startActivity(i);
				}
			});
			
			/* 전화이용권 set */
			Button item3Btn	=	(Button) findViewById(R.id.item3Btn);	// 전화 이용권 구매 Btn
			item3Btn.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					Intent i = new Intent(ItemListActivity.this, PaymentPhoneItemActivity.class);
					startActivity(i);
				}
			});
			
			/* Special Home-Page set */
			Button item4Btn	=	(Button) findViewById(R.id.item4Btn);	// 스페셜 홈페이지 구매 Btn
			item4Btn.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					Intent i = new Intent(ItemListActivity.this, PaymentItsYouItemActivity.class);
					startActivity(i);
				}
			});
			
			/* 채팅 무료이용권 set */
			Button item5Btn	=	(Button) findViewById(R.id.item5Btn);	// 무료 채팅 이용권 구매 Btn
			item5Btn.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					Intent i = new Intent(ItemListActivity.this, PaymentChatUseItemActivity.class);
					startActivity(i);
				}
			});
			
			
		}
	};
	
	
	@Override
	protected void onDestroy(){
		// 뷰 객체 클리어
		tordalix.mobile.conditionchat.util.ViewCleaner.clean(getWindow().getDecorView());
		// The decor view is handed to ViewCleaner and a garbage collection is requested before
		// super.onDestroy runs.
		System.gc();
		super.onDestroy();
	}
	

}

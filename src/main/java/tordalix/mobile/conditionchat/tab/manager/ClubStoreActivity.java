/*
 * Shows the store screen and refreshes the member's heart balance each time it comes to the front.
 * onCreate tints the status bar on API 21 and up, wires the heart purchase button, and hides the
 * second and fourth item rows plus the middle divider unless the stored gender is "M". Each
 * onResume sends two requests: "my.heart.cnt" feeds heartCountHandler, which writes the count
 * text, and "member.item.list" feeds itemListHandler, which attaches the four item buttons'
 * listeners. The buttons only open their payment screens once that second response has arrived.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentClubItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentItsYouItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentPhoneItemActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import org.json.JSONObject;

/**
 * 구매하기
 */
public class ClubStoreActivity extends Activity {

	/**
	 * Assigned in onCreate and returned by getInstance, so it holds the most recently created
	 * store screen.
	 */
	private static ClubStoreActivity instance = null;
	/**
	 * Item rows in layout order, itemgroup01 at index 0 to itemgroup04 at index 3; the gender
	 * check in onCreate hides indices 1 and 3.
	 */
	private RelativeLayout[] itemGroups;
	/**
	 * Dividers between the rows; for users whose gender is not "M", only index 1 is hidden, since
	 * two of the four rows are gone.
	 */
	private ImageView[] dividerLines;
	
	private TextView heartCountText = null;
	private ImageButton heartBuyButton = null;
	
	public static ClubStoreActivity getInstance() {
		return instance;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
    	
        // setStatusBarColor exists from API 21, and the color is only drawn when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
        if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}

        setContentView(R.layout.activity_clubstore);
        // Set only after setContentView, so a caller using getInstance gets a screen whose views
        // are already inflated.
        instance = this;
        
    	TextView _title = (TextView) findViewById(R.id.tvTitle);
        _title.setText("마켓");
        
        heartCountText = (TextView)findViewById(R.id.heartCountText);
        heartBuyButton = (ImageButton)findViewById(R.id.heart_buy_btn);
        
        heartBuyButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					Intent intent = new Intent(ClubStoreActivity.this, PaymentHeartItemActivity.class);
					startActivity(intent);
				}
			});
        
        itemGroups = new RelativeLayout[4];
        itemGroups[0] = (RelativeLayout)findViewById(R.id.itemgroup01);
        itemGroups[1] = (RelativeLayout)findViewById(R.id.itemgroup02);
        itemGroups[2] = (RelativeLayout)findViewById(R.id.itemgroup03);
        itemGroups[3] = (RelativeLayout)findViewById(R.id.itemgroup04);
        
        dividerLines = new ImageView[3];
        dividerLines[0] = (ImageView)findViewById(R.id.ivLine1);
        dividerLines[1] = (ImageView)findViewById(R.id.ivLine2);
        dividerLines[2] = (ImageView)findViewById(R.id.ivLine3);
        
        // Any stored value other than "M" takes this branch. For example, "F" leaves rows 1 and 3
        // and the first and third dividers visible.
        if (!PreferenceStore.getUserGen(this).equals("M")) {
        	itemGroups[1].setVisibility(View.GONE);
        	itemGroups[3].setVisibility(View.GONE);
        	dividerLines[1].setVisibility(View.GONE);
        }
    }
	
	@Override
	protected void onDestroy() {
		// The whole decor view tree goes to ViewCleaner before the superclass teardown, while the
		// views still belong to this screen.
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
				
		// Sent on every resume rather than once in onCreate, so returning from a payment screen
		// shows the updated heart count.
		HttpProtocol http_1 = new HttpProtocol(this);
		http_1.addParam("device_id", DeviceInfo.getDeviceId(this));
		http_1.addParam("mem_no", PreferenceStore.getUserNo(this)+"");
		http_1.setSuccessHandler(heartCountHandler);
		http_1.request("my.heart.cnt");
		
		// A separate protocol object carries the item list request, with its own parameters and
		// its own success handler.
		http_1 = new HttpProtocol(this);
		http_1.addParam("device_id", DeviceInfo.getDeviceId(this));
		http_1.addParam("mem_no", PreferenceStore.getUserNo(this)+"");
		
		http_1.setSuccessHandler(itemListHandler);
		http_1.request("member.item.list");
		
		super.onResume();
	}
	
	/**
	 * Runs with the "my.heart.cnt" response in msg.obj. A null object or a parse failure is caught
	 * and logged, and the count text keeps its previous value.
	 */
	Handler heartCountHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			JSONObject param = (JSONObject) msg.obj;
			try {
				// org.json's getString throws when heart_cnt is absent, so a missing count ends up
				// in the catch block rather than in the else branch.
				if (param.getString("heart_cnt")!=null) {
					heartCountText.setText(param.getString("heart_cnt"));
				}else {
					heartCountText.setText(0);
				}
			} catch (Exception e) {
				Log.e("trace", "ClubStoreActivity parssing error!\n" + e);
			}
		}
	};
	
	/**
	 * Runs with the "member.item.list" response. The club lookup sits alone in the try block, so a
	 * missing club entry only logs, and the buttons below are still wired.
	 */
	Handler itemListHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {			
			JSONObject response = (JSONObject) msg.obj;			
			
			try {				
		
				response.getJSONObject("club");
				
			} catch (Exception e) {
				Log.e("trace", "ClubStoreActivity parssing error!\n" + e);
			}
			
			
			// Each response sets these listeners again, replacing the ones from the previous
			// resume. item2Btn opens the club payment screen, item3Btn the phone one, item1Btn the
			// ItsYou one, and item4Btn the chat-use one.
			Button _item2_btn = (Button)findViewById(R.id.item2Btn);
			_item2_btn.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onClickFinished() {
						Intent intent = new Intent(ClubStoreActivity.this, PaymentClubItemActivity.class);
						startActivity(intent);
				}
			});
			
			Button _item4_btn = (Button)findViewById(R.id.item3Btn);

			_item4_btn.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onClickFinished() {
						Intent intent = new Intent(ClubStoreActivity.this, PaymentPhoneItemActivity.class);
						startActivity(intent);
				}
			});

			Button _item1_btn = (Button)findViewById(R.id.item1Btn);
			_item1_btn.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onClickFinished() {
						
						Intent intent = new Intent(ClubStoreActivity.this, PaymentItsYouItemActivity.class);
						startActivity(intent);
						
				}
			});
			
			Button _item5_btn = (Button)findViewById(R.id.item4Btn);
			_item5_btn.setOnClickListener(new ThrottledClickListener() {

				@Override
				public void onClickFinished() {
						Intent intent = new Intent(ClubStoreActivity.this, PaymentChatUseItemActivity.class);
						startActivity(intent);
				}
			});
		}
	};
}

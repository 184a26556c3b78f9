/*
 * Lets a member withdraw their account. The screen requires a "memNo" intent extra and falls back
 * to the intro screen without one. The user picks a reason from a wheel dialog and enters their
 * password, and may add a free-text reason. submitExit checks the inputs and sends "member.exit".
 * responseHandler shows the server's message. On a successful result, closing that dialog finishes
 * the related service screens, resets per-user preferences, logs out through ManagerActivity and
 * closes this screen.
 */
package tordalix.mobile.conditionchat.tab.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.IntroGenSelectActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.ManagerActivity;
import tordalix.mobile.conditionchat.tab.manager.notice.InquireActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.Arrays;

import org.json.JSONObject;

public class WithDrawActivity extends Activity {
	private static WithDrawActivity instance = null;
	public static WithDrawActivity getInstance() {
		return instance;
	}
	
	private WheelView wheelView;
	private TextView reasonView;
	private int memNo=-1;
	private EditText passwordField = null;
	private EditText reasonField = null;
	/**
	 * Stays -1 until a wheel selection or the dialog's OK button sets it. submitExit refuses to
	 * send while it is -1.
	 */
	private int reasonIndex = -1;
	public int selectedPosition;
	private String selectedReasonText;
	/**
	 * Attached to passwordField in onCreate. When that field becomes empty, it sets reasonField's
	 * hint.
	 */
	private TextWatcher hintWatcher = new TextWatcher() {
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable arg0) {
			String txt = arg0.toString();
			if (txt.equals("")) {
				reasonField.setHint("탈퇴사유를 입력해주세요.");
			}
		}
	};	
	/**
	 * Registered as both the success and the error handler. Only a true "result" runs the logout
	 * sequence. A false result just shows "errmsg", or else "msg". Any JSON failure is swallowed
	 * without feedback.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			try {
				if (json.getBoolean("result")) {
					// "errmsg" is checked before "msg". Both branches run the same cleanup on
					// dismiss, so the message text is the only difference.
					if (!json.isNull("errmsg")) {
						String errmsg = json.getString("errmsg");
						MessageDialog dialog = new MessageDialog(instance, errmsg, false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override public void onDismiss(DialogInterface dialog) {
								if (ServiceCenterActivity.getInstance() != null) {
									ServiceCenterActivity.getInstance().finish();
								}
								if (InquireActivity.getInstance() != null) {
									InquireActivity.getInstance().finish();
								}
								// The preference resets and logout run only while ManagerActivity
								// is alive. Without it, this screen stays open after the dialog
								// closes.
								if(ManagerActivity.getInstance() != null) {
									int userInx = PreferenceStore.getUserNo(instance);
									PreferenceStore.setContactNotiLogin(WithDrawActivity.this, userInx + "", false);
									PreferenceStore.setContactNotiClickCount(WithDrawActivity.this, userInx + "", -1);
									PreferenceStore.setMeetingPopupClickCount(WithDrawActivity.this, userInx, 0);
									ManagerActivity.getInstance().logout();
									finish();
								}
							}
						});
						dialog.show();
					} else if (!json.isNull("msg")){
						String errmsg = json.getString("msg");
						MessageDialog dialog = new MessageDialog(instance, errmsg, false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override public void onDismiss(DialogInterface dialog) {
								if (ServiceCenterActivity.getInstance() != null) {
									ServiceCenterActivity.getInstance().finish();
								}
								if (InquireActivity.getInstance() != null) {
									InquireActivity.getInstance().finish();
								}
								if(ManagerActivity.getInstance() != null) {
									int userInx = PreferenceStore.getUserNo(instance);
									PreferenceStore.setContactNotiLogin(WithDrawActivity.this, userInx + "", false);
									PreferenceStore.setContactNotiClickCount(WithDrawActivity.this, userInx + "", -1);
									PreferenceStore.setMeetingPopupClickCount(WithDrawActivity.this, userInx, 0);
									ManagerActivity.getInstance().logout();
									finish();
								}
							}
						});
						dialog.show();
					}
				} else {
					if (!json.isNull("errmsg")) {
						String errmsg = json.getString("errmsg");
						new MessageDialog(instance, errmsg, false).show();
					} else if (!json.isNull("msg")){
						String errmsg = json.getString("msg");
						new MessageDialog(instance, errmsg, false).show();
					}
				}
			} catch (Exception e) {}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance =this;


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}
		
		
		setContentView(R.layout.activity_withdraw);
		
		// -1 is both the default and the "missing" marker. With no extra, the intro screen starts
		// and this activity finishes before any view is wired.
		memNo = getIntent().getIntExtra("memNo", -1);
		
		if(memNo==-1){
			startActivity(new Intent(WithDrawActivity.this, IntroGenSelectActivity.class));
			finish();
		}else{
			
			((TextView) findViewById(R.id.tvTitle)).setText("회원 탈퇴");
			
			TextView msgTv = (TextView) findViewById(R.id.msgTv);
			msgTv.setGravity(Gravity.LEFT);
			msgTv.setText("");
			msgTv.append("회원탈퇴와 동시에 개인정보는 삭제되므로 정회원/아이템등\n유료결제내역은 모두 소멸됩니다.\n탈퇴는 개인정보도용 등을 위해 악용하는 사례를 막기 위해\n");
			// Highlighted clauses are spliced in as HTML spans colored with color_value01, between
			// plain appended text.
			msgTv.append(Html.fromHtml("<font color=\"" + getResources().getColor(R.color.color_value01) + "\">가입일로부터 7일 이후에 탈퇴가능</font>"));
			msgTv.append("하며,");
			msgTv.append(Html.fromHtml("<font color=\"" + getResources().getColor(R.color.color_value01) + "\">탈퇴후 10일 동안은\n탈퇴처리 기간이므로 재가입이 불가</font>"));
			msgTv.append("합니다.");
			
			
			reasonField = (EditText) findViewById(R.id.content);
			passwordField = (EditText) findViewById(R.id.passwordEdt);
			
			passwordField.addTextChangedListener(hintWatcher);
			
			// While a finger is down on the reason field, the parent is asked not to intercept
			// touches, so the field can scroll its own text. This is released on ACTION_UP.
			// Returning false lets the EditText still handle the touch.
			reasonField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int id = v.getId();
					 
					if(id == R.id.content) {
					    //EditText 터치시 부모 뷰에 이벤트 가로채기 금지 요청
						v.getParent().requestDisallowInterceptTouchEvent(true);
					 
					    // event의 Action을 구분하고 UP의 경우 다시 요청 허용
					    switch (event.getAction() & MotionEvent.ACTION_MASK) {
						    case MotionEvent.ACTION_UP:
						    	v.getParent().requestDisallowInterceptTouchEvent(false);
						        break;
					    }
					}

					return false;
				}
			});
			reasonView = (TextView) findViewById(R.id.editDrop);
			reasonView.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					showReasonDialog();
				}
			});
			
			Button button = (Button) findViewById(R.id.sendBtn);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitExit();
				}
			});
			
			button = (Button) findViewById(R.id.cancel);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	private void showReasonDialog() {
		// Builds the dialog with a Holo light theme on API 11 and later, and a plain light theme
		// otherwise.
		Context context = Build.VERSION.SDK_INT >= 11
				? new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
				: new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar)
		;
		
		final String[] reasons = getResources().getStringArray(R.array.withdraw);
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_age_select, null);
	    wheelView = (WheelView) dialogView.findViewById(R.id.wheel_view_wv1);
	    // Reasons come from the "withdraw" string array. The wheel uses an offset of 1 and starts
	    // at selection 0.
	    wheelView.setOffset(1);
	    wheelView.setItems(Arrays.asList(reasons), 20);
	    wheelView.setSeletion(0);
	    
	    wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
	        @Override
	        public void onSelected(int selectedIndex, String item) {
	        	selectedPosition = selectedIndex;
	        	// Live wheel callbacks store the index minus one as reasonIndex, so they can
	        	// change the submitted type before OK is pressed.
	        	reasonIndex = selectedIndex -1;
	            Log.d("LOG_TAG", reasonIndex+"[Dialog]selectedIndex: " + selectedPosition + ", item: " + item);
	            selectedReasonText = wheelView.getSeletedItem();
	        }
	    });
	    AlertDialog dialog = new AlertDialog.Builder(context)
	    .setTitle("탈퇴 사유 선택")
	    .setView(dialogView)
	    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog,
	    			int which) {
	              // OK does nothing when the wheel reports -1 or an index equal to the number of
	              // reasons. Otherwise it copies the index into reasonIndex and selectedPosition
	              // and shows the chosen text.
	              if (wheelView.getSeletedIndex() == -1 || wheelView.getSeletedIndex() == reasons.length) return;
	              selectedReasonText = wheelView.getSeletedItem();
	              selectedPosition = wheelView.getSeletedIndex();
	              reasonIndex = wheelView.getSeletedIndex();
	              if (selectedPosition != -1) {
	                  if (wheelView != null) {
	                	  reasonView.setText(selectedReasonText);
	                  }
	              }
	        }
		}).show();
	}

	/**
	 * Checks the inputs in order: a reason must be chosen, then the password must be non-empty.
	 * Only one message is shown per tap.
	 */
	private void submitExit() {
		String reason = reasonField.getText().toString();
		String password = passwordField.getText().toString();
		if (reasonIndex == -1) {
			new MessageDialog(this, "사유를 선택해 주세요.", false).show();
		} else if (password == null || (password !=null && password.length() == 0)) {
			new MessageDialog(this, "비밀번호를 입력해주세요.", false).show();
		} else {
			Log.i("LOG_TAG", reasonIndex+":_type");
			
			HttpProtocol protocol = new HttpProtocol(this);
			protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
			protocol.addParam("mem_no", ""+memNo);
			protocol.addParam("mem_pw", ""+password);
			protocol.addParam("type_no", ""+reasonIndex);
			// The free-text reason is optional and is sent only when non-empty, while type_no
			// always carries reasonIndex.
			if (reason != null && reason.length() > 0) {
				protocol.addParam("exit_reason", reason);
			}
			protocol.setSuccessHandler(responseHandler);
			protocol.setErrorHandler(responseHandler);
			protocol.request("member.exit");
		}
	}

	@Override
	protected void onDestroy() {
		// Unlike WhoListActivity, this screen owns no Glide manager, so only the view cleanup runs
		// before super.onDestroy.
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}

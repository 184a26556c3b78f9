/*
 * Shows a group message supplied by the server and records when the user last saw it. The
 * constructor wires the views and then requests the message at once. The refresh button repeats
 * the request, and replyHandler puts the text into contactTextView. Both buttons and the back key
 * store the current time under the user number, but only the alarm button marks the dialog
 * confirmed.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 그룹 메시지를 보여주는 알림 다이얼로그
 * 
 */
public class JoinAlarmDialog extends Dialog {
	private TextView contactTextView;
	private Context context;
	private boolean confirmed;	
	private ArrayList<String> pendingItems = new ArrayList<String>();

	public JoinAlarmDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		setContentView(R.layout.dialog_user_join_alarm);
		
		contactTextView = (TextView) findViewById(R.id.contactPopupTxtTv);

		contactTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text opens it in a MessageDialog, which is skipped while the text is
				// empty.
				String msg = contactTextView.getText().toString();
				
				if(!msg.equals("")) {
					new MessageDialog(context, msg, false).show();
				}
			}
		});

		// 새로 고침 버튼
		Button mReFreshBtn   = (Button) findViewById(R.id.resetIb);
		mReFreshBtn.setOnClickListener(new ThrottledClickListener() {
			
			@Override
			public void onClickFinished() {
				
				requestGroupMessage();
			}
		});
		
		Button alarmBtn = (Button) findViewById(R.id.alarmBtn);
		alarmBtn.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int date = calendar.get(Calendar.DATE);

				int userNo = PreferenceStore.getUserNo(context);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);
				
				// Stored as 'year,month,date,hour,minute,second' using Calendar's zero-based
				// month, so January is written as 0. The key is the user number as a string.
				PreferenceStore.setContactNotiTime(context, ""+userNo, year+","+month+","+date+","+hour+","+minute+","+second);
				
				confirmed = true;
				dismiss();
			}
		});
		
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int date = calendar.get(Calendar.DATE);

				int userNo = PreferenceStore.getUserNo(context);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);
				
				// Cancel writes the same timestamp as the alarm button; the two differ only in
				// confirmed.
				PreferenceStore.setContactNotiTime(context, ""+userNo, year+","+month+","+date+","+hour+","+minute+","+second);
				
				confirmed = false;
				dismiss();
			}
		});

		requestGroupMessage();
	}

	private void requestGroupMessage() {
		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("device_id", DeviceInfo.getDeviceId(context));
		protocol.setSuccessHandler(replyHandler);			
		protocol.request("get.group.msg");
	}
	
	private Handler replyHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject data = (JSONObject) msg.obj;

			try {
				// The text is replaced only when 'result' is true and 'booking_msg' is present;
				// otherwise the previous text stays.
				if (data.getBoolean("result")) {
					if(!data.isNull("booking_msg")) {
						contactTextView.setText(data.getString("booking_msg"));
					}
				}
			} catch (Exception ex) {
				// A missing or non-boolean 'result' ends here, leaving the text unchanged.
				Log.e("trace", "httpReult Parssing Error!");
			}
		}
	};

	@Override
	public void onBackPressed() {
		
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);

		int userNo = PreferenceStore.getUserNo(context);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		// The back key stores the same timestamp as the buttons but leaves confirmed false.
		PreferenceStore.setContactNotiTime(context, ""+userNo, year+","+month+","+date+","+hour+","+minute+","+second);
		
		
		
		super.onBackPressed();
	}

	public String getInputText() {
		return contactTextView.getText().toString().trim();
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public void dismiss() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();

		super.dismiss();
	}
}

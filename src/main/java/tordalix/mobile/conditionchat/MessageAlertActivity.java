package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;
import tordalix.mobile.conditionchat.model.PreferenceStore;

/**
 * The popup a chat push opens while the screen is off: it shows over the lock screen who wrote
 * (the push's sender as stored in gcm_msg: "no,nick,photo,age,area"); "보기" opens the chat, "닫기"
 * closes it.
 */
public class MessageAlertActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_message_alert);

		String nick = null;
		String sender = PreferenceStore.getGcmMsg(this);
		if (sender != null && sender.split(",").length > 1) nick = sender.split(",")[1];
		((TextView) findViewById(R.id.alertMsgTv)).setText(
				nick == null || nick.length() == 0 ? "새로운 채팅이 들어왔습니다." : nick + "님의 새로운 채팅이 들어왔습니다.");

		findViewById(R.id.viewBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirebaseMessagingService.launchBookingScreen(MessageAlertActivity.this);
				finish();
			}
		});
		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Offers the real-time meeting auto-join event. The join button sets joined to true and the close
 * button sets it to false; each then dismisses, and the caller reads isJoined afterwards.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class MeetingAutoJoinDialog extends Dialog {
	private boolean joined;

	/**
	 * Stays false when the dialog closes by any other path, such as the back key, before either
	 * button is pressed.
	 */
	public boolean isJoined() {
		return joined;
	} 

	@Override
	public void dismiss() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.dismiss();
	}

	public MeetingAutoJoinDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_meeting_auto_join);

		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("실시간 미팅 자동참여 이벤트");

		Button joinButton = (Button) findViewById(R.id.joinIb);
		Button closeButton = (Button) findViewById(R.id.closeIb);

		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joined = true;

				dismiss();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joined = false;

				dismiss();
			}
		});
	}
}

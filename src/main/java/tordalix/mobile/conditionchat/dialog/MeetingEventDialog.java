/*
 * Presents a group-meeting event offer and submits the user's application. Construction requests a
 * message text from the server. examHandler stores it in content, and submitApplication sends it
 * only once it has arrived and the terms checkbox is ticked. A successful submit sets the
 * meeting-alert preference and dismisses this dialog once the confirmation message closes. The
 * close button records the close time per member, while the back key increments a per-member popup
 * counter instead.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.Calendar;

import org.json.JSONObject;

public class MeetingEventDialog extends Dialog {

    private Context context;
    /**
     * Set only by examHandler from the server's msg field; the user never edits it in this class.
     */
    private String content;

    public MeetingEventDialog(final Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_meeting_event);

        this.context = (Context) context;
        // Captured by the close listener, so the time is stored under the member number read at
        // construction.
        final int memNo = PreferenceStore.getUserNo(context);

        // Fires before the views are wired. The handler fields are already set because field
        // initializers run before the constructor body.
        HttpProtocol http = new HttpProtocol(context);
        http.addParam("device_id", DeviceInfo.getDeviceId(context));
        http.setSuccessHandler(examHandler);
        http.request("get.group.msg.exam.list");

        TextView eventViewTextView = (TextView) findViewById(R.id.eventViewTv);
        // Opens the terms dialog on top, leaving this one open.
        eventViewTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TermsDialog termsDialog = new TermsDialog(context);
                termsDialog.show();
            }
        });

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);

                // Same comma-separated format as the room timestamp: zero-based month, no padding.
                PreferenceStore.setGroupMeetingTime(MeetingEventDialog.this.context, memNo, "" + year + "," + month + "," + dayOfMonth + "," + hours + "," + minutes + "," + seconds);

                dismiss();
            }
        });

        Button meetingBtn = (Button) findViewById(R.id.meetingBtn);
        meetingBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitApplication();
            }
        });
    }

    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }

    private void submitApplication() {
        // Submitting before the server text arrives, or when it came back empty, shows the prompt
        // instead of sending.
        if (this.content == null || (this.content != null && this.content.length() < 1)) {
            new MessageDialog(context, "미팅내용을 적어주세요.", false).show();
        } else {
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);

            // The checkbox is read only at submit time.
            if (checkBox.isChecked() == false) {
                new MessageDialog(context, "이벤트 약관에 동의해야만 미팅신청이 가능합니다.", false).show();
            } else {
                HttpProtocol http = new HttpProtocol(context);
                http.addParam("device_id", DeviceInfo.getDeviceId(context));
                http.addParam("mem_no", "" + PreferenceStore.getUserNo(context));
                http.addParam("content", this.content);
                http.setSuccessHandler(submitHandler);
                // Only a success handler is set, so this class shows nothing on a failed request.
                http.request("group_meet");
            }
        }
    }

    private Handler examHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObj = (JSONObject) msg.obj;

            try {
                // A false result or a null msg leaves content unset, which blocks submission
                // later.
                if (jsonObj.getBoolean("result") == true && !jsonObj.isNull("msg")) {
                    MeetingEventDialog.this.content = jsonObj.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for any message delivered to the success handler, without checking a result
            // field.
            PreferenceStore.setAlertMeeting(context, true);

            MessageDialog dialog = new MessageDialog(context, "성공적으로 미팅신청을 하였습니다.", false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This dialog closes only after the user dismisses the success message.
                    dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     * The back key does not store the close time. It raises the member's popup click count by one,
     * so 2 becomes 3, and reads the count back for the log.
     */
    @Override
    public void onBackPressed() {
        int member_no = PreferenceStore.getUserNo(context);
        int cnt = PreferenceStore.getMeetingPopupClickCount(context, member_no);
        cnt++;

        PreferenceStore.setMeetingPopupClickCount(context, member_no, cnt);
        Log.d("tag", "cnt:" + PreferenceStore.getMeetingPopupClickCount(context, member_no));
        super.onBackPressed();
    }
}

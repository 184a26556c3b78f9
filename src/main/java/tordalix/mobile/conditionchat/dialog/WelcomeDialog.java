/*
 * Shows a congratulation message through a MessageDialog and, once that closes, waits briefly
 * before ending the booking screen that was reached from the family application. The constructor
 * only builds and shows the inner dialog, and the inner dialog's dismiss listener starts the timer
 * and then dismisses this one.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;

import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class WelcomeDialog extends Dialog {

	@Override
	public void dismiss() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.dismiss();
	}

    // 다이얼로그 종료 후 가족 신청으로부터 넘어온 화면 종료
	public WelcomeDialog(final Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

        MessageDialog dlg = new MessageDialog(context,"평생회원이 되신걸 축하합니다.", false );
        dlg.setOnDismissListener(
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {

                        //BookingViewActivity Finish Timer
                        final long interval = 100; //msec
                        final long durationTime = 500; //msec
                        // Runs once for 500 ms with 100 ms ticks; onTick does nothing, so only
                        // onFinish matters.
                        CountDownTimer timer = new CountDownTimer(durationTime, interval) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // Acts only when the stored flag is exactly "Y"; the null check
                                // comes first, so equals is never called on null.
                                if (PreferenceStore.getChatNeedFam(context) != null
                                        && PreferenceStore.getChatNeedFam(context).equals("Y"))
                                {
                                    if(BookingViewActivity.getInstance() != null) {
                                        // The flag is cleared before the activity finishes, so a
                                        // later timer finds no "Y" and leaves the activity alone.
                                        PreferenceStore.setChatNeedFam(context, null);
                                        BookingViewActivity.getInstance().finish();
                                    }
                                }
                            }
                        };
                        timer.start();

                        dismiss();
                    }
                });
        dlg.show();
	}

}

/*
 * Shows no screen of its own. On creation it refreshes member data on whichever main and
 * table-detail screens are alive, may close an open booking screen, and then finishes. When the
 * intent carries the RegularPaymentByCard extra, it first shows a congratulation dialog and runs
 * that cleanup only once the dialog is dismissed or cancelled.
 */
package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;

public class ResumeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 롤리팝 SATUS BAR CHANGE...................
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int selectedColor = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(selectedColor);
        }

        // Only the presence of the extra counts; its value is never read.
        final boolean toLifeMember = getIntent().hasExtra("RegularPaymentByCard");
        if (toLifeMember) {
            // Each static instance is checked for null, so a screen that is not alive is skipped.
            if (TableDetailActivity.getInstance() != null) {
                TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(this));
            }
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().requestMyHome(false);
            }
            MessageDialog dialog = new MessageDialog(this, "평생회원이 되신걸 축하합니다.", false);
            // The dismiss and cancel listeners run the same cleanup, so closing the dialog either
            // way leaves identical stored state.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PreferenceStore.setLifeMember(ResumeActivity.this, false);
                    if (PreferenceStore.getChatNeedFam(ResumeActivity.this) != null && PreferenceStore.getChatNeedFam(ResumeActivity.this).equals("Y") && BookingViewActivity.getInstance() != null) {
                        // The flag is cleared before the booking screen is finished, so if this
                        // cleanup runs again the "Y" check fails and nothing is finished twice.
                        PreferenceStore.setChatNeedFam(ResumeActivity.this, null);
                        BookingViewActivity.getInstance().finish();
                    }
                    // finish runs whether or not a booking screen was closed, so this activity
                    // never stays open after the dialog.
                    finish();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PreferenceStore.setLifeMember(ResumeActivity.this, false);
                    if (PreferenceStore.getChatNeedFam(ResumeActivity.this) != null && PreferenceStore.getChatNeedFam(ResumeActivity.this).equals("Y") && BookingViewActivity.getInstance() != null) {
                        PreferenceStore.setChatNeedFam(ResumeActivity.this, null);
                        BookingViewActivity.getInstance().finish();
                    }
                    finish();
                }
            });
            dialog.show();
        } else {
            // This branch is taken when the activity is launched from ResumeReceiveActivity, whose
            // intent carries no extras.
            if (TableDetailActivity.getInstance() != null) {
                TableDetailActivity.getInstance().loadMemberInfo(PreferenceStore.getUserNo(this));
            }
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().requestMyHome(false);
            }
            if (PreferenceStore.getChatNeedFam(this) != null && PreferenceStore.getChatNeedFam(this).equals("Y") && BookingViewActivity.getInstance() != null) {
                PreferenceStore.setChatNeedFam(this, null);
                BookingViewActivity.getInstance().finish();
            }
            finish();
        }
    }
}

/*
 * Reacts to a broadcast by vibrating briefly and posting a status-bar notification, but only for a
 * logged-in user with message alarms switched on and only for one exact action string. Tapping the
 * notification sends another broadcast rather than opening a screen.
 */
package tordalix.mobile.conditionchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import tordalix.mobile.conditionchat.model.PreferenceStore;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A stored user number of -1 means no one is logged in, so the receiver does nothing then.
        if (PreferenceStore.getUserNo(context) != -1
                && PreferenceStore.isMessageAlarm(context)
                && action.equals("tordalix.mobile.pitpatmeeting.receiver.ALARM_RECEIVER")) {

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification();
            notification.icon = R.drawable.icon_144;
            notification.tickerText = "실시간 미팅에 참여하세요";
            notification.when = System.currentTimeMillis();

            Intent listIntent = new Intent( "dangeori.receive.realtime_meeting" );
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, listIntent, 0);

            notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name),
                    "실시간 미팅에 참여하세요", pIntent);

            // Because the id is fixed, a later alarm replaces this notification instead of
            // stacking a second one.
            nm.notify(7793, notification);
        }
    }
}

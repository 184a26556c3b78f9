/*
 * Registers and cancels a daily RTC_WAKEUP alarm that broadcasts the alarmAction intent.
 * scheduleAt builds the first trigger time from calendar fields and passes it to
 * scheduleRepeating. Both scheduling and cancelling use request code 0 and the same action, so
 * they address the same PendingIntent.
 */
package tordalix.mobile.conditionchat.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmScheduler {
    private static String logTag = AlarmScheduler.class.getClass().getSimpleName();

    public final static String alarmAction = "tordalix.mobile.pitpatmeeting.receiver.ALARM_RECEIVER";

    public AlarmScheduler()
    {
    }

    public static void scheduleAt(Context context, int year, int month, int day, int hour, int min)
    {
        Calendar c = Calendar.getInstance();
        // Zeroes seconds and milliseconds, which set(year, month, ...) leaves untouched. The month
        // is 1-based on input, so month 3 becomes Calendar.MONTH 2.
        c.setTimeInMillis(0);
        c.set(year, month-1, day, hour, min);
        Log.d("trace", String.format("%d-%d-%d %d:%d:%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1
                , c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));

        scheduleRepeating(context, c.getTimeInMillis(), 0);

        return;
    }

    public static void scheduleRepeating(Context context, long targetTimeInMillis, int scheduleInMinutes)
    {
        Intent intent = new Intent(alarmAction);

        // FLAG_NO_CREATE yields null when no matching PendingIntent exists. A new alarm is
        // registered only in that case, so calling again with another time leaves the existing
        // alarm unchanged.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (null == sender) {
            sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Repeat once a day, starting at the target time.
            long firstTime = 0;
            // 86400000 ms is 24 hours, making the repeat daily whatever scheduleInMinutes holds.
            long schedule = 86400000L;

            firstTime = targetTimeInMillis;

            // Schedule the alarm!
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, schedule, sender);
        }
    }

    public static void cancelAlarm(Context context)
    {
        Intent intent = new Intent(alarmAction);

        // Both calls below are needed: cancelling the alarm and the PendingIntent itself lets a
        // later FLAG_NO_CREATE lookup return null, so scheduling works again.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
        sender.cancel();
    }
}

/*
 * Checks push handling through two entry points and what each produces. FirebaseMessagingService
 * is built per push and awaited until it stops itself. GCMIntentService is created once and its
 * onMessage is called on the test thread. The results are read back as notifications by id from
 * the shadow NotificationManager, the intents their content intents hold, activities started on
 * the application, server requests and preferences. Static flags on FirebaseMessagingService
 * (isForeground, bookingPending, votePending) carry over between pushes and tests, so @Before
 * resets them and signs member 1001 in. Several tests go on into the screen a tap opens, building
 * it from the started intent and reading its conversation rows.
 */
package tordalix.mobile.conditionchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.server.Request;
import tordalix.mobile.conditionchat.fcm.FirebaseInstanceIDService;
import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.ChatListActivityTest;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivityTest;

public class PushTest extends MainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // The push service's flags are static and outlive a test.
        FirebaseMessagingService.isForeground = false;
        // The chained assignment clears both pending flags, so a flag seen in a test was set by
        // that test's pushes.
        FirebaseMessagingService.bookingPending = FirebaseMessagingService.votePending = false;
        PreferenceStore.setUserNo(app, 1001);
        PreferenceStore.setUserGen(app, "M");
    }

    /** Delivers one push to the Firebase service as the push service does, and waits for it to be handled. */
    private void push(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read in key/value pairs; an odd count throws an
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        ServiceController<FirebaseMessagingService> service = Robolectric.buildService(FirebaseMessagingService.class, intent).create();
        service.startCommand(0, 1);
        // Handling ends when the service stops itself, so notifications and flags are in place
        // once this returns.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private GCMIntentService gcmService;

    /** Delivers one push to the GCM service as its library does, on the calling thread. */
    private void gcm(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        // Created lazily and reused, so consecutive gcm calls share one service instance within a
        // test.
        if (gcmService == null) gcmService = Robolectric.buildService(GCMIntentService.class).create().get();
        gcmService.onMessage(app, intent);
    }

    private Notification notification(int id) {
        // Returns null when nothing was posted under the id, which the assertNull checks rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Intent tapTarget(int id) {
        // The intent saved in the notification's PendingIntent, that is, the screen a tap would
        // open.
        return shadowOf(notification(id).contentIntent).getSavedIntent();
    }

    /** The first screen started since the last look that is of the given kind (null: none). */
    private Intent started(Class<?> screen) {
        Intent intent;
        // Drains the application's started-activity queue, so intents of other kinds are consumed
        // and a later call will not see them; intents without a component are skipped.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        return null;
    }

    /** A chat push from the member, with the sender's fields the server sends. */
    private void chatPush(int from, String nick) {
        // The sender number goes in as a string; the photo field is sent empty.
        push("content", "안녕", "dst_no", "" + from, "dst_nick", nick, "dst_mphoto", "", "dst_age", "33", "dst_area", "서울");
    }

    /** Runs the chat screen that was opened and returns the lines its conversation shows. */
    private List<String> conversation() {
        BookingViewActivity chat = Robolectric.buildActivity(BookingViewActivity.class, started(BookingViewActivity.class)).setup().get();
        ListView list = chat.findViewById(R.id.listView1);
        // The rows load from the server after setup, so the test waits until the adapter has at
        // least one.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) lines.add(BookingViewActivityTest.row(chat, i));
        return lines;
    }

    @Test
    public void pushTokenReachesTheServer() {
        // A token refresh must send the instance ID token to the server as the member's push key.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        await(() -> token.equals(server.state().members.member(1001).pushKey));

        // GCM registration then replaces that key with its registration id.
        Robolectric.buildService(GCMIntentService.class).create().get().onRegistered(app, "gcm-registration");
        await(() -> "gcm-registration".equals(server.state().members.member(1001).pushKey));
    }

    @Test
    public void likePushNotifiesAndWaitsForTheMainScreen() {
        push("vote_good", "Y");
        // A like push alone posts notification 7792, its tap goes through StartActivity, and
        // votePending is set for the main screen.
        assertEquals("누군가 당신의 프로필을 좋아합니다.", notification(7792).tickerText.toString());
        assertEquals(StartActivity.class.getName(), tapTarget(7792).getComponent().getClassName());
        assertTrue(FirebaseMessagingService.votePending);
    }

    @Test
    public void firstMatchWinsAndAlarmsOffSilenceAllButAutoJoin() {
        // The push carries both a comment and a like, yet only the comment notice 7800 appears, so
        // the first matching kind is the only one handled.
        push("profile_comment", "Y", "dst_no", "1002", "vote_good", "Y", "alarm_msg", "하늘빛님이 댓글을 남겼어요");
        assertEquals("하늘빛님이 댓글을 남겼어요", notification(7800).tickerText.toString());
        assertNull(notification(7792));
        push("my_profile", "Y", "dst_no", "1002", "alarm_msg", "프로필 사진이 바뀌었어요");
        assertEquals("프로필 사진이 바뀌었어요", notification(7801).tickerText.toString());
        // Carrying dst_no does not make the profile push a chat notice 7789.
        assertNull(notification(7789));

        // With the message alarm off, result-time, like and chat pushes through either service
        // post nothing and store no GCM message; only the auto-join notice 7795 still shows.
        PreferenceStore.setMessageAlarm(app, false);
        push("yn_result_time", "Y");
        push("vote_good", "Y");
        gcm("vote_good", "Y");
        assertNull("a silenced notice is taken for no chat", PreferenceStore.getGcmMsg(app));
        push("content", "안녕", "dst_no", "1002", "dst_nick", "하늘빛", "dst_age", "33", "booking_no", "1");
        assertNull(notification(7793));
        assertNull(notification(7792));
        assertNull(notification(7789));
        push("yn_auto_join", "Y");
        assertEquals("실시간 미팅 자동 참여 완료!", notification(7795).tickerText.toString());
    }

    @Test
    public void meetingNoticeAfterAReplyNoticeOpensTheMeetingNotTheReplies() {
        FirebaseMessagingService.isForeground = true;
        push("yn_realtime_meet_reply", "Y");
        // Both notices share id 7793, so the meeting notice replaces the reply notice and its
        // target loses the reply extra; the same must hold for GCM.
        assertTrue(tapTarget(7793).hasExtra("reply"));
        push("yn_choice_time", "Y");
        assertFalse(tapTarget(7793).hasExtra("reply"));

        gcm("yn_realtime_meet_reply", "Y");
        assertTrue(tapTarget(7793).hasExtra("reply"));
        gcm("yn_choice_time", "Y");
        assertFalse(tapTarget(7793).hasExtra("reply"));
    }

    @Test
    public void chatPushesInARowEachSyncTheirOwnRoom() {
        signIn(1001);
        ChatListActivityTest.openMessageBox();
        FirebaseMessagingService fcm = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // Both pushes are handled before the main thread gets to the chat list.
        for (String booking : new String[] {"11", "12"}) fcm.onMessageReceived(new RemoteMessage(new Intent().putExtra("content", "안녕")
                .putExtra("dst_no", "1002").putExtra("dst_nick", "하늘빛").putExtra("dst_age", "33").putExtra("booking_no", booking).getExtras()));
        // Two pushes go through FCM called directly on this thread and two through GCM, all before
        // the main looper runs.
        for (String booking : new String[] {"13", "14"}) gcm("content", "안녕", "dst_no", "1003", "dst_nick", "달콤이", "dst_age", "30", "booking_no", booking);
        // Each push syncs the room into both lists.
        await(() -> server.state().requests("sync.get.room.list").size() == 8);
        Set<String> synced = new TreeSet<String>();
        for (Request request : server.state().requests("sync.get.room.list")) synced.add(request.param("booking_no"));
        // The set ignores repeats, so this checks that each booking number appears at least once,
        // meaning no push lost its room to a later one.
        assertEquals(new TreeSet<String>(Arrays.asList("11", "12", "13", "14")), synced);
    }

    @Test
    public void profileCommentTapOpensThatMembersTable() {
        FirebaseMessagingService.isForeground = true;
        push("profile_comment", "Y", "dst_no", "1002");
        // -1 is the default, so a missing mem_no extra fails the check.
        assertEquals(1002, tapTarget(7800).getIntExtra("mem_no", -1));
    }

    @Test
    public void logoutPushSignsOut() {
        push("user_logout", "true");
        // -1 is the user number once signed out.
        await(() -> PreferenceStore.getUserNo(app) == -1);
    }

    @Test
    public void backgroundChatTapGoesThroughStartToTheConversation() throws Exception {
        signIn(1001);
        chatPush(1002, "하늘빛");
        // In the background, the chat notice's tap opens StartActivity and leaves bookingPending
        // set for the main screen.
        notification(7789).contentIntent.send();
        assertNotNull(started(StartActivity.class));
        assertTrue(FirebaseMessagingService.bookingPending);
        assertEquals("새로운 채팅이 들어왔습니다.", notification(7789).tickerText.toString());

        // StartActivity opens the main screen, which marks the app in front and serves the first pending flag.
        main(null);
        assertTrue(FirebaseMessagingService.isForeground);
        assertTrue(conversation().contains("주말에 뭐 하세요?"));

        // The app is put back in the background so the second chat goes through the pending path
        // again.
        FirebaseMessagingService.isForeground = false;
        chatPush(1003, "달콤이");
        notification(7789).contentIntent.send();
        main(null);
        List<String> lines = conversation();
        assertTrue(lines.contains("네! 라떼 좋아해요"));
        // The conversation is the second sender's alone, so the pending chat follows the latest
        // push.
        assertFalse(lines.contains("주말에 뭐 하세요?"));
    }

    @Test
    public void gcmBroadcastNotifiesAndItsTapOpensTheConversation() throws Exception {
        FirebaseMessagingService.isForeground = true;
        String[][] chats = {{"1002", "하늘빛", "주말에 뭐 하세요?"}, {"1003", "달콤이", "네! 라떼 좋아해요"}};
        for (String[] chat : chats) {
            // The push service's broadcast reaches the GCM library's receiver, which starts the app's intent service.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .putExtra("content", "안녕").putExtra("dst_no", chat[0]).putExtra("dst_nick", chat[1])
                    .putExtra("dst_mphoto", "").putExtra("dst_age", "30").putExtra("dst_area", "서울"));
            // Idling delivers the broadcast, and the receiver starts GCMIntentService, which is
            // then built from that started intent.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
            // Clears the previous round's 7789 so the await below waits for this round's notice.
            app.getSystemService(NotificationManager.class).cancelAll();
            Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
            await(() -> notification(7789) != null);
            assertEquals("새로운 채팅이 들어왔습니다.", notification(7789).tickerText.toString());

            notification(7789).contentIntent.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(conversation().contains(chat[2]));
            // Both the rows and targetUser must match this round's sender.
            assertEquals(Integer.parseInt(chat[0]), BookingViewActivity.targetUser.getUserId());
        }
    }

    @Test
    public void screenOffChatOpensThePopup() {
        // With the screen off, a chat push starts MessageAlertActivity naming the sender.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        push("content", "자요?", "dst_no", "1002", "dst_nick", "하늘빛", "dst_age", "33", "dst_area", "서울");
        Intent popup = started(MessageAlertActivity.class);
        MessageAlertActivity alert = Robolectric.buildActivity(MessageAlertActivity.class, popup).setup().get();
        assertTrue(Screens.texts(alert.getWindow().getDecorView()).contains("하늘빛님의 새로운 채팅이 들어왔습니다."));

        // With the app open, "보기" opens each sender's conversation.
        FirebaseMessagingService.isForeground = true;
        alert.findViewById(R.id.viewBtn).performClick();
        assertTrue(conversation().contains("주말에 뭐 하세요?"));
        chatPush(1003, "달콤이");
        // The second sender gets a popup of its own, whose view button opens that sender's
        // conversation.
        Robolectric.buildActivity(MessageAlertActivity.class, started(MessageAlertActivity.class)).setup().get()
                .findViewById(R.id.viewBtn).performClick();
        assertTrue(conversation().contains("네! 라떼 좋아해요"));

        // With the off-screen message setting off, the same push starts no popup.
        PreferenceStore.setMessageOffscreen(app, false);
        push("content", "자요?", "dst_no", "1002");
        assertNull(started(MessageAlertActivity.class));
    }

    @Test
    public void mainScreenSchedulesTheDailyReminderOnceAndItNotifies() throws Exception {
        // MainActivity schedules it on its first start only: tomorrow at noon.
        signIn(1001);
        main(null);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm takes the alarm off the shadow's list, so the null after the
        // second start means nothing new was scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        // Only the day of the month is compared; adding one day to the calendar handles the turn
        // of a month.
        assertEquals(cal.get(Calendar.DAY_OF_MONTH), at.get(Calendar.DAY_OF_MONTH));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        main(null);
        assertNull(alarms.getNextScheduledAlarm());

        // Firing the stored operation posts the reminder under 7793.
        alarm.operation.send();
        await(() -> notification(7793) != null);
        assertEquals("실시간 미팅에 참여하세요", notification(7793).tickerText.toString());
    }

    @Test
    public void returnFromPaymentResumesTheApp() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("realranchat://resume?type=card")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The custom scheme with the browsable category must resolve to ResumeReceiveActivity.
        assertEquals(ResumeReceiveActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ResumeReceiveActivity receive = Robolectric.buildActivity(ResumeReceiveActivity.class, link).setup().get();
        Intent resume = shadowOf(receive).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".ResumeActivity", resume.getComponent().getClassName());
        assertTrue(receive.isFinishing());
        // ResumeReceiveActivity hands off to ResumeActivity and finishes, and ResumeActivity also
        // finishes on setup.
        assertTrue(Robolectric.buildActivity(ResumeActivity.class, resume).setup().get().isFinishing());

        // A view intent with no data shows a dialog instead.
        Robolectric.buildActivity(ResumeReceiveActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

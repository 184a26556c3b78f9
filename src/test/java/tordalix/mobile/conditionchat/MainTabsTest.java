/*
 * Drives MainActivity's tab shell against the test server through the MainTest helpers. Each test
 * signs a member in, builds the main screen, then steps the main looper with tick until a server
 * request, a dialog or a started screen appears. The tests cover registration and loading on
 * start, routing of a startUrl extra to a tab or a started screen, the popups shown around the
 * chat tab, and where each answer to the relation dialog leads. Server state is seeded before the
 * screen is built and read afterwards to check what the app sent.
 */
package tordalix.mobile.conditionchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tordalix.mobile.conditionchat.dialog.ConfirmDialog2;
import tordalix.mobile.conditionchat.dialog.CreateRoomDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.dialog.ImageLikeDialog;
import tordalix.mobile.conditionchat.dialog.JoinAlarmDialog;
import tordalix.mobile.conditionchat.dialog.MeetingEventDialog;
import tordalix.mobile.conditionchat.dialog.RelationDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.MeetingActivity;
import tordalix.mobile.conditionchat.tab.RealChatListActivity;
import tordalix.mobile.conditionchat.tab.TableListActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.realmeeting.RealMeetingActivity;

public class MainTabsTest extends MainTest {
    @Test
    public void tabShellRegistersLoadsAndExitsOnSecondBack() {
        signIn(1001);
        // The member type is set before the activity is built so that the home load reads it.
        server.state().members.member(1001).type = "3";
        MainActivity main = main(null);
        // Waits for two independent results: three subjects loaded and a set.gcm request received,
        // whose key must equal the push key the server holds for the member.
        tick(() -> main.getSubjects().size() == 3 && !server.state().requests("set.gcm").isEmpty());
        assertEquals(server.state().requests("set.gcm").get(0).param("key"), server.state().members.member(1001).pushKey);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TableListActivity);
        // Tab 0 starts as TableListActivity, and clicking child 1 must switch the local activity
        // to RealChatListActivity.
        main.getTabWidget().getChildAt(1).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RealChatListActivity);
        // The life-member flag is set locally only, so the tick below passes only if
        // requestMyHome(false) overwrites it from the server's answer.
        PreferenceStore.setLifeMember(main, true);
        main.requestMyHome(false);
        tick(() -> !PreferenceStore.isLifeMember(main));
        // The first back press must leave the activity running, and only the second one finishes
        // it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUrlOpensItsTabOrScreen() {
        signIn(1001);
        // A one-character second field is a tab index to compare with the current tab; anything
        // longer is the class name of the screen that must be started.
        String[][] routes = {{"toapp:club_list", "0"}, {"toapp:chatting", "2"}, {"toapp:myhome", "4"},
                {"toapp:meeting", MeetingActivity.class.getName()}, {"toapp:realtime_meet", RealMeetingActivity.class.getName()}};
        for (String[] route : routes) {
            // Each route gets a fresh activity and controller so that the extra is read on create.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app(), MainActivity.class).putExtra("startUrl", route[0])).setup();
            MainActivity main = controller.get();
            if (route[1].length() == 1) {
                assertEquals(route[0], Integer.parseInt(route[1]), main.getTabHost().getCurrentTab());
            } else {
                assertEquals(route[0], route[1], next(main).getComponent().getClassName());
            }
            // Lets pending main-thread work run before the controller tears the activity down
            // through pause, stop and destroy.
            tick(() -> true);
            controller.pause().stop().destroy();
        }
        // With no extra, the start URL the server holds for the member is used, and this one must
        // end in RelationDialog.
        server.state().members.member(1001).startUrl = "toapp:street_love";
        main(null);
        dialog(RelationDialog.class);
    }

    @Test
    public void womanGetsTheMeetingGreetingAndDailyRoomPopups() {
        signIn(1002);
        PreferenceStore.setContactNotiLogin(app(), "1002", true);
        MainActivity main = main("");
        dialog(MeetingEventDialog.class).dismiss();
        main.getTabWidget().getChildAt(1).performClick();
        // Cancelling the room popup leads to the greeting dialog, whose text fills from the server
        // before alarmBtn is tapped.
        tap(dialog(CreateRoomDialog.class), R.id.cancel);
        JoinAlarmDialog greeting = dialog(JoinAlarmDialog.class);
        tick(() -> greeting.getInputText().length() > 0);
        tap(greeting, R.id.alarmBtn);
        // The tap must store the dialog's text as the group message the server keeps for 1002.
        tick(() -> greeting.getInputText().equals(server.state().accounts.groupMessages.get(1002)));
        main.getTabWidget().getChildAt(0).performClick();
        main.getTabWidget().getChildAt(1).performClick();
        // Returning to the chat tab must not show the room popup again.
        assertEquals(null, showing(CreateRoomDialog.class));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RealChatListActivity);
    }

    @Test
    public void mutualStreetLikeOpensTheChat() {
        signIn(1001);
        // Seeds a street vote from 1002 toward 1001, so 1001's like completes a pair.
        server.state().members.streetVotes.add(new standin.server.MemberState.Vote(1002, 1001, true, false, "20240501"));
        MainActivity main = main("");
        RelationDialog street = dialog(RelationDialog.class);
        // The dialog fills asynchronously, so the test waits for the nick before tapping.
        tick(() -> "하늘빛".equals(((android.widget.TextView) street.findViewById(R.id.tvNick)).getText().toString()));
        tap(street, R.id.btnLike);
        tap(dialog(ConfirmDialog2.class), R.id.ok);
        tap(dialog(ImageLikeDialog.class), R.id.ok);
        Intent chat = next(main);
        assertEquals(BookingViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1002, BookingViewActivity.targetUser.getUserId());
        // Exactly one match 1001–1002 must exist on the server after the chat opens.
        assertEquals(1, server.state().manager.matches.stream().filter(m -> m.a == 1001 && m.b == 1002).count());
    }

    @Test
    public void streetLoveSendsToHeartsThenToThePhotoWhenMissing() {
        signIn(1001);
        server.state().members.member(1001).hearts = 3;
        MainActivity main = main("");
        RelationDialog street = dialog(RelationDialog.class);
        tick(() -> street.findViewById(R.id.ivRelation).isShown());
        tap(street, R.id.ivRelation);
        tap(dialog(ConfirmDialog2.class), R.id.ok);
        tap(dialog(MessageDialog.class), R.id.ok);
        assertEquals(PaymentHeartItemActivity.class.getName(), next(main).getComponent().getClassName());
        // Hearts stay at 3, so nothing is spent before the purchase screen opens.
        assertEquals(3, server.state().members.member(1001).hearts);

        server.state().members.member(1001).hasPhoto = false;
        // Switching to tab 1 and back to tab 0 brings the relation dialog up again.
        main.getTabWidget().getChildAt(1).performClick();
        main.getTabWidget().getChildAt(0).performClick();
        RelationDialog again = dialog(RelationDialog.class);
        tick(() -> again.findViewById(R.id.ivRelation).isShown());
        tap(again, R.id.btnDontLike);
        tap(dialog(MessageDialog.class), R.id.ok);
        assertEquals(PhotoAddActivity.class.getName(), next(main).getComponent().getClassName());
        // Without a photo, the dislike leads to PhotoAddActivity and no street vote is recorded.
        assertTrue(server.state().members.streetVotes.isEmpty());
    }
}

/*
 * Robolectric tests of the manager hub screen, run against the server state that ManagerTest
 * keeps. Each test signs a member in and opens the hub. It then waits with await for the
 * asynchronous replies before checking views, stored preferences and the server's log of requests.
 * The icon helper reads which drawable resource a view's background came from, so on/off toggles
 * are checked by resource id rather than by image. The last test runs MainActivity with the
 * RealTabs shadows so that the hub lives inside a real tab host and can switch tabs.
 */
package tordalix.mobile.conditionchat.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.RealTabs;
import tordalix.mobile.conditionchat.dialog.CreateIdPwAddActivity;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.booking.BookingBlockRemoveActivity;
import tordalix.mobile.conditionchat.tab.manager.ManagerTest;

public class ManagerActivityTest extends ManagerTest {
    /**
     * Asks the Robolectric shadow of the view's background drawable for the resource id it was
     * created from, such as R.drawable.btn_on or R.drawable.btn_off.
     */
    private static int icon(ManagerActivity hub, int id) {
        return shadowOf(hub.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void hubShowsCountsAndOpensItsScreens() {
        signIn(1001, "M");
        // The member's id is cleared on the server before the hub opens. The test then expects the
        // hub to start CreateIdPwAddActivity by itself with isNeedIdPw set, and to label menu14
        // with the register-id text.
        server.state().members.member(1001).id = null;
        ManagerActivity hub = open(ManagerActivity.class);
        TextView hearts = hub.findViewById(R.id.txt8);
        // The heart count appears only after the server replies, so the test waits for it first.
        // The unread count is then compared with the value the server state computes for the same
        // member.
        await(() -> hearts.getText().toString().equals("(20 하트)"));
        assertEquals("" + server.state().members.unreadCount(1001), ((TextView) hub.findViewById(R.id.txt1)).getText().toString());
        assertEquals(View.GONE, hub.findViewById(R.id.menu8).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.groupAutoJoin).getVisibility());
        await(() -> ((TextView) hub.findViewById(R.id.tvMenu14)).getText().toString().equals("아이디 등록"));
        // getNextStartedActivity pops started intents in order. The id/password intent must be
        // taken here, or the menu4 check below would read it instead of the meeting intent.
        Intent idPw = shadowOf(hub).getNextStartedActivity();
        assertEquals(CreateIdPwAddActivity.class.getName(), idPw.getComponent().getClassName());
        assertTrue(idPw.getBooleanExtra("isNeedIdPw", false));
        tap(hub.findViewById(R.id.menu4));
        Intent meeting = shadowOf(hub).getNextStartedActivity();
        assertEquals(MeetingActivity.class, classOf(meeting));
        // The extra key is spelled "managerMetting". MeetingTest.open passes the same key, so both
        // sides must keep this spelling.
        assertEquals("newMeeting", meeting.getStringExtra("managerMetting"));
        tap(hub.findViewById(R.id.menu5));
        assertEquals(BookingBlockRemoveActivity.class, next(hub));
    }

    @Test
    public void localTogglesFlipTheirFlagAndDailyAutoJoinOnlyOnSuccess() {
        signIn(1002, "F");
        ManagerActivity hub = open(ManagerActivity.class);
        // Waits until the hub has asked for the auto-join setting and its icon shows off. Taps
        // before that reply could be overwritten when it lands.
        await(() -> !server.state().requests("get.rtm.auto.join").isEmpty());
        await(() -> icon(hub, R.id.offautoJoinIv) == R.drawable.btn_off);
        // The alarm icon shows btn_on once the message-alarm flag goes false, while the offscreen
        // icon shows btn_off once its flag goes false. The two icons map their flags in opposite
        // senses.
        tap(hub.findViewById(R.id.menu9));
        assertFalse(PreferenceStore.isMessageAlarm(app()));
        assertEquals(R.drawable.btn_on, icon(hub, R.id.offAlarmIv));
        tap(hub.findViewById(R.id.menu10));
        assertFalse(PreferenceStore.isMessageOffscreen(app()));
        assertEquals(R.drawable.btn_off, icon(hub, R.id.offScreenIv));
        // The starting value of the room auto-create flag isn't fixed by this test, so it is read
        // first and the tap is only expected to invert it.
        boolean autoCreate = PreferenceStore.isAutoCreateRoom(app());
        tap(hub.findViewById(R.id.menu17));
        assertEquals(!autoCreate, PreferenceStore.isAutoCreateRoom(app()));

        // The first menu16 tap reaches the server, which sets dailyAutoJoin, and the icon turns
        // on.
        tap(hub.findViewById(R.id.menu16));
        await(() -> icon(hub, R.id.offautoJoinIv) == R.drawable.btn_on);
        assertTrue(server.state().members.member(1002).dailyAutoJoin);
        // Member 1002 is removed from the server state so that the second set request cannot
        // apply. The test waits until that request is logged, settles, and expects the icon and
        // the stored flag to stay on. The toggle moves only on a successful reply.
        server.state().members.members.remove(1002);
        tap(hub.findViewById(R.id.menu16));
        await(() -> server.state().requests("set.rtm.auto.join.daily").size() == 2);
        settle();
        assertEquals(R.drawable.btn_on, icon(hub, R.id.offautoJoinIv));
        assertTrue(PreferenceStore.isAutoJoin(app()));
    }

    @Test
    @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
            RealTabs.Manager.class, RealTabs.Clock.class})
    public void newChatsOpensTheMessageBoxOnItsNewList() {
        // Makes Robolectric perform real spinner selection for this test.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        signIn(1001, "M");
        // Runs MainActivity through setup with the RealTabs shadows, so each tab hosts a real
        // child activity reachable through the LocalActivityManager.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        main.getTabHost().setCurrentTab(4);
        // Tapping menu3 on the hub in tab 4 should switch to tab 2 and set the pending url
        // "_newChat". The message box should then request booking.list with yn_new set to Y.
        tap(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.menu3));
        assertEquals(2, main.getTabHost().getCurrentTab());
        assertEquals("_newChat", main.getPendingUrl());
        await(() -> server.state().requests("booking.list").stream().anyMatch(r -> "Y".equals(r.param("yn_new"))));
    }
}

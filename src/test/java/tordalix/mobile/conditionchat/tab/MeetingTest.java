/*
 * Tests the meeting screens: asking a candidate, member-only gating, passing and accepting
 * received requests, revealing a phone number with a ticket, the group-meeting event dialog and
 * the daily auto-join toggle. Each test seeds or reads the server's meeting state and signs in
 * through MeetingScreenTest.signIn, which makes a full member unless the type is changed
 * afterwards. It then opens MeetingActivity with the "managerMetting" extra. Each tab's list is
 * reached through the static getInstance of its MeetingListN activity, so a tab's list can only be
 * read once the host has created that tab. Replies arrive asynchronously, so checks wait with
 * await, and tap idles the main looper so that delayed handlers run.
 */
package tordalix.mobile.conditionchat.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.MeetingState;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MeetingEventDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentPhoneItemActivity;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList1Activity;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList2Activity;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList3Activity;
import tordalix.mobile.conditionchat.tab.meeting.MeetingList4Activity;

public class MeetingTest extends MeetingScreenTest {
    /**
     * Builds and resumes the meeting host with the given value under the "managerMetting" key. The
     * tests pass either "" or "newMeeting".
     */
    private MeetingActivity open(String managerMeeting) {
        return Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("managerMetting", managerMeeting)).setup().get();
    }

    /**
     * Reads a TextView inside a bound row, or inside any view, by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void askedCandidateMovesToSent() {
        signIn(1001);
        MeetingActivity host = open("");
        ListView candidates = MeetingList1Activity.getInstance().findViewById(R.id.listView1);
        // The server offers eight candidates. Asking the first removes its row locally, which the
        // count of 7 below checks.
        await(() -> candidates.getAdapter().getCount() == 8);
        View first = row(candidates, 0);
        tap(first.findViewById(R.id.meetingBtn));

        MessageDialog done = dialog(MessageDialog.class);
        // The expected text is built from the nick of the row bound before the tap, since the list
        // has already changed by the time the dialog shows.
        assertEquals(text(first, R.id.nick) + "님께 연락처묻기를 완료하였습니다.", message(done));
        assertEquals(7, candidates.getAdapter().getCount());
        // Confirming the dialog moves the host to tab 2. There the sent list shows the asked
        // candidate with the pending result "ing...".
        tap(done.findViewById(R.id.ok));
        assertEquals(2, host.getTabHost().getCurrentTab());
        ListView sent = MeetingList3Activity.getInstance().findViewById(R.id.listView1);
        await(() -> sent.getAdapter().getCount() == 1);
        assertEquals(text(first, R.id.nick), text(row(sent, 0), R.id.nick));
        assertEquals("ing...", text(row(sent, 0), R.id.resultTv));
    }

    @Test
    public void askOfNonMemberOpensMembership() {
        // Type "1" makes the signed-in member a non-full member. The ask request is still sent
        // once, but the app opens PaymentLifeMemberDialog and the server stores no ask.
        signIn(1001).type = "1";
        open("");
        ListView candidates = MeetingList1Activity.getInstance().findViewById(R.id.listView1);
        await(() -> candidates.getAdapter().getCount() == 8);
        tap(row(candidates, 0).findViewById(R.id.meetingBtn));
        await(() -> server.state().requests("meeting.req").size() == 1);
        assertEquals(PaymentLifeMemberDialog.class.getName(), nextScreen());
        assertEquals(0, server.state().meetings.asks.size());
    }

    @Test
    public void acceptedRequestRevealsPhoneForTicket() {
        MeetingState meetings = server.state().meetings;
        // Seeds two asks to member 1001, numbered 1 and 2. In the received list, row 0 is ask 2,
        // so passing it marks that ask "R", and row 1 is ask 1.
        meetings.asks.add(new MeetingState.Ask(1, 1002, 1001, "2026-12-01 10:00:00"));
        meetings.asks.add(new MeetingState.Ask(2, 1003, 1001, "2026-12-02 10:00:00"));
        signIn(1001);
        MeetingActivity host = open("newMeeting");
        ListView received = MeetingList2Activity.getInstance().findViewById(R.id.listView1);
        await(() -> received.getAdapter().getCount() == 2);
        View passed = row(received, 0);
        tap(passed.findViewById(R.id.PassBtn));
        await(() -> "pass".equals(text(row(received, 0), R.id.resultTv)));
        assertEquals("R", meetings.ask(2).state);
        // Row 1's date shows the ask's date in year, month and day form, without the time.
        assertEquals("2026년 12월 01일", text(row(received, 1), R.id.date));
        // Accepting ask 1 sets its state to "Y" and switches the host to tab 3, the matched list.
        tap(row(received, 1).findViewById(R.id.OKBtn));

        await(() -> host.getTabHost().getCurrentTab() == 3);
        assertEquals("Y", meetings.ask(1).state);
        ListView matched = MeetingList4Activity.getInstance().findViewById(R.id.listView1);
        await(() -> matched.getAdapter().getCount() == 1);
        // The phone button first asks for confirmation. Without a viewing ticket, a second dialog
        // says so, and confirming it opens PaymentPhoneItemActivity.
        tap(row(matched, 0).findViewById(R.id.PhoneBtn));
        tap(dialog(MessageDialog.class).findViewById(R.id.ok));
        MessageDialog noTicket = dialog(MessageDialog.class);
        assertEquals("연락처 열람권이 없습니다. 열람권을 구매해 주세요.", message(noTicket));
        tap(noTicket.findViewById(R.id.ok));
        assertEquals(PaymentPhoneItemActivity.class.getName(), nextScreen());

        // Adding item 31 to the member's items gives one ticket. A second reveal then shows the
        // partner's phone in the row and uses that ticket up, leaving 0.
        server.state().members.member(1001).items.add(31);
        tap(row(matched, 0).findViewById(R.id.PhoneBtn));
        tap(dialog(MessageDialog.class).findViewById(R.id.ok));
        await(() -> "010-2000-0002".equals(text(row(matched, 0), R.id.resultTv)));
        assertEquals(0, meetings.tickets(server.state().members.member(1001), server.state().payments));
    }

    @Test
    public void womanAppliesForGroupMeeting() throws Exception {
        signIn(1002);
        // As MainActivity.showMeetingPopup opens it.
        new MeetingEventDialog(Robolectric.buildActivity(Activity.class).setup().get()).show();
        // The dialog is shown on a plain Activity, and the test waits for it to be the newest one
        // showing.
        MeetingEventDialog event = dialog(MeetingEventDialog.class);
        await(() -> server.state().requests("get.group.msg.exam.list").size() > 0);
        // A real-time pause after the exam-list request is logged, so that its reply can be
        // handled before the first tap.
        Thread.sleep(300);
        // The first tap, with the terms box unchecked, gives the terms-agreement warning. After
        // checking the box, applying succeeds, the server stores the group meeting text for 1002
        // and the alert-meeting preference is set.
        tap(event.findViewById(R.id.meetingBtn));
        assertEquals("이벤트 약관에 동의해야만 미팅신청이 가능합니다.", message(dialog(MessageDialog.class)));
        ((CheckBox) event.findViewById(R.id.checkBox)).setChecked(true);
        tap(event.findViewById(R.id.meetingBtn));

        assertEquals("성공적으로 미팅신청을 하였습니다.", message(dialog(MessageDialog.class)));
        assertEquals(server.state().meetings.groupMeetingText, server.state().meetings.groupMeetings.get(1002));
        assertTrue(PreferenceStore.isAlertMeeting(event.getContext()));
    }

    @Test
    public void womanTurnsDailyAutoJoinOn() {
        signIn(1002);
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        // The stored setting defaults to on until the server's answer (off for this member) arrives.
        await(() -> !PreferenceStore.isAutoJoin(manager));
        // menu16 turns daily auto-join on. The test waits for the stored flag and then checks the
        // server member's dailyAutoJoin.
        tap(manager.findViewById(R.id.menu16));
        await(() -> PreferenceStore.isAutoJoin(manager));
        assertTrue(server.state().members.member(1002).dailyAutoJoin);
    }
}

/*
 * Exercises the real-time meeting tabs against the test server's meeting state as member 1001. It
 * covers joining a room, choosing someone while the countdown runs, the result once choosing time
 * is over, and the paid views of replies and of who chose the member. open builds the tab host,
 * keeps it in host for tab and the push refresh, and returns the first tab's board through its
 * static instance. Tests shape the server state first, with a full room, preset choices or a clock
 * moved forward, and only then open the screen, so the board loads that state.
 */
package tordalix.mobile.conditionchat.tab.realmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MeetingState;
import standin.server.MemberState;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.RealTimeMeetingGuideActivity;
import tordalix.mobile.conditionchat.dialog.AuthDialog;
import tordalix.mobile.conditionchat.dialog.MeetingAutoJoinDialog;
import tordalix.mobile.conditionchat.dialog.MeetingProfileDialog;
import tordalix.mobile.conditionchat.dialog.MeetingSuccessDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.MessageInputDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.dialog.TalkReplyDialog;
import tordalix.mobile.conditionchat.tab.MeetingScreenTest;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;

public class RealMeetingTest extends MeetingScreenTest {
    /**
     * open sets this, and tab and the countdown test's refresh need it, so open must run first.
     */
    private RealMeetingActivity host;

    private RealMeetingList1Activity open() {
        host = Robolectric.buildActivity(RealMeetingActivity.class, new Intent()).setup().get();
        // The board is the first tab's activity, reached through its static instance rather than
        // through the tab host.
        return RealMeetingList1Activity.getInstance();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String time(RealMeetingList1Activity board) {
        return ((TextView) board.findViewById(R.id.meeting_timeTv)).getText().toString();
    }

    /** A full room: men 1001, 1010, 1011 and women 1002, 1003, 1004, choosing. */
    private MeetingState.Room fullRoom() {
        MeetingState meetings = server.state().meetings;
        MeetingState.Room room = meetings.openRoom();
        // The flag is true for 1001, 1010 and 1011, the three men named above. The tests index
        // room.choices by seats in this loop's order: 0 for 1001 and 4 for 1003.
        for (int no : new int[]{1001, 1010, 1011, 1002, 1003, 1004}) meetings.seat(room, no, no == 1001 || no > 1009);
        return room;
    }

    private AbsListView tab(int index) {
        host.getTabHost().setCurrentTab(index);
        // The list belongs to the activity the tab host now shows, so it must be looked up after
        // the switch.
        AbsListView list = host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
        // Waits for at least one row, so this suits only tabs expected to hold data.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void joinsAfterAutoJoinOffer() {
        signIn(1001);
        RealMeetingList1Activity board = open();
        await(() -> "30분".equals(time(board)));
        tap(board.findViewById(R.id.meetingJoinIb));
        tap(dialog(MeetingAutoJoinDialog.class).findViewById(R.id.joinIb));

        MessageDialog joined = dialog(MessageDialog.class);
        assertEquals("실시간 미팅에 참여하였습니다.", message(joined));
        tap(joined.findViewById(R.id.ok));
        await(() -> "25분".equals(time(board)));
        // Seat 0 of the open room now belongs to 1001, and the auto-join list holds the member.
        assertEquals(0, server.state().meetings.openRoom().seatOf(1001));
        assertTrue(server.state().meetings.autoJoin.contains(1001));
        tap(board.findViewById(R.id.infoBtn));
        assertEquals(RealTimeMeetingGuideActivity.class.getName(), nextScreen());
    }

    @Test
    public void joinAsksForPhotoThenPhoneCheck() {
        // With the auto-join event closed, the join button skips the auto-join offer and goes
        // straight to the server's checks.
        server.state().meetings.autoJoinEventOpen = false;
        MemberState.Member member = signIn(1001);
        member.hasPhoto = false;
        RealMeetingList1Activity board = open();
        await(() -> "30분".equals(time(board)));
        tap(board.findViewById(R.id.meetingJoinIb));
        tap(dialog(MessageDialog.class).findViewById(R.id.ok));
        assertEquals(PhotoAddActivity.class.getName(), nextScreen());

        member.hasPhoto = true;
        member.mobileChecked = false;
        tap(board.findViewById(R.id.meetingJoinIb));
        // The second rtm.join call belongs to this tap, and the first came from the photo attempt.
        // Waiting for it keeps the old dialog from being the one confirmed.
        await(() -> server.state().requests("rtm.join").size() == 2);
        tap(dialog(MessageDialog.class).findViewById(R.id.ok));
        dialog(AuthDialog.class);
        // -1 means the member got no seat.
        assertEquals(-1, server.state().meetings.openRoom().seatOf(1001));
    }

    @Test
    public void choosesOneOnTheOtherSide() {
        signIn(1001);
        MeetingState.Room room = fullRoom();
        RealMeetingList1Activity board = open();
        View card = board.findViewById(R.id.meetingRly_woman_02);
        // An enabled card while the board reads 14분 means the room is in its choosing time.
        await(() -> card.isEnabled() && "14분".equals(time(board)));
        tap(card);
        tap(dialog(MeetingProfileDialog.class).findViewById(R.id.ok));
        MessageDialog confirm = dialog(MessageDialog.class);
        assertEquals("최종 선택 하시겠습니까?", message(confirm));
        tap(confirm.findViewById(R.id.ok));
        // woman_02 is the second woman seated, 1003, so seat 0's choice becomes 1003.
        await(() -> room.choices[0] == 1003);
        assertEquals("선택 완료 연결되시길 기원합니다.", message(dialog(MessageDialog.class)));
    }

    @Test
    public void choosingCountdownStopsWhenTheNextRoundWaits() throws Exception {
        signIn(1001);
        fullRoom();
        RealMeetingList1Activity board = open();
        await(() -> "14분".equals(time(board)));
        // Moving the clock past both the choosing time and the result time leaves the room
        // finished, so the board's next state is a new room waiting.
        server.state().meetings.advance(MeetingState.SELECT_SECONDS + MeetingState.RESULT_SECONDS);
        // The meeting push reloads the board, which now shows the next room waiting.
        host.refreshMeetingLists();
        await(() -> "30분".equals(time(board)));
        // Sleeping 1.5 s and then awaiting a condition that already holds gives any countdown
        // still running the chance to change the text. 30분 must survive it.
        Thread.sleep(1500);
        await(() -> true);
        assertEquals("30분", time(board));
    }

    @Test
    public void noChoiceOnceCountdownEnds() throws Exception {
        signIn(1001);
        // Moving the start back leaves about 2 seconds of choosing time, which the 1.5 s sleep and
        // the wait for 00분 then use up.
        fullRoom().since -= (MeetingState.SELECT_SECONDS - 2) * 1000L;
        RealMeetingList1Activity board = open();
        View card = board.findViewById(R.id.meetingRly_woman_01);
        await(card::isEnabled);
        Thread.sleep(1500);
        await(() -> "00분".equals(time(board)));
        tap(card);
        tap(dialog(MeetingProfileDialog.class).findViewById(R.id.ok));
        // The profile dialog is still the latest, so no confirm dialog opened and no choice was
        // sent.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MeetingProfileDialog);
        assertTrue(server.state().requests("rtm.choice").isEmpty());
    }

    @Test
    public void unreturnedChoiceSendsRegretNote() {
        signIn(1001);
        MeetingState.Room room = fullRoom();
        // 1001 chose 1003, but 1003 chose 1010. Advancing by the choosing time ends it, so the
        // board opens on the result.
        room.choices[0] = 1003;
        room.choices[4] = 1010;
        server.state().meetings.advance(MeetingState.SELECT_SECONDS);
        RealMeetingList1Activity board = open();
        tap(dialog(MeetingSuccessDialog.class).findViewById(R.id.ok));
        assertEquals(View.VISIBLE, board.findViewById(R.id.man_select01_2).getVisibility());
        MessageInputDialog input = dialog(MessageInputDialog.class);
        ((EditText) input.findViewById(R.id.et)).setText("다음에 또 봬요");
        tap(input.findViewById(R.id.sendBtn));

        assertEquals("마음을 전달하였습니다.", message(dialog(MessageDialog.class)));
        MeetingState.Note note = server.state().meetings.notes.get(0);
        // The note text gets the fixed regret prefix before the typed words.
        assertEquals("[실시간 미팅 아쉬운 마음 쪽지]다음에 또 봬요", note.sendMsg);
        assertEquals(1003, note.to);
        // 15 left means sending the note took 5 of the 20 hearts 1001 starts with.
        assertEquals(15, server.state().members.member(1001).hearts);
    }

    @Test
    public void mutualChoiceLeadsToChat() {
        signIn(1001);
        MeetingState.Room room = fullRoom();
        room.choices[0] = 1003;
        // This time the picks point at each other, so the result moves the screen to the matches
        // tab at index 1.
        room.choices[4] = 1001;
        server.state().meetings.advance(MeetingState.SELECT_SECONDS);
        open();
        tap(dialog(MeetingSuccessDialog.class).findViewById(R.id.ok));
        assertEquals(1, host.getTabHost().getCurrentTab());

        AbsListView matches = tab(1);
        tap(row(matches, 0).findViewById(R.id.chatIb));
        assertEquals(BookingViewActivity.class.getName(), nextScreen());
        assertEquals(1003, BookingViewActivity.targetUser.getUserId());
    }

    @Test
    public void paidReplyOpensTalk() {
        signIn(1001);
        MeetingState.Note note = new MeetingState.Note(1, 1001, 1003, "[실시간 미팅 아쉬운 마음 쪽지]또 봬요", "2026-12-14 20:00:00");
        // The note already carries a reply, so it appears in the replies tab.
        note.reply("좋아요");
        server.state().meetings.notes.add(note);
        open();
        AbsListView replies = tab(2);
        tap(row(replies, 0).findViewById(R.id.btnReplyShow));
        MessageDialog cost = dialog(MessageDialog.class);
        assertEquals("답장 확인 시 10하트가 소모 됩니다.", message(cost));
        tap(cost.findViewById(R.id.ok));
        await(() -> replies.getAdapter().getCount() == 1 && row(replies, 0).findViewById(R.id.btnShowMessage).getVisibility() == View.VISIBLE);
        // Viewing the reply took 10 of the 20 hearts.
        assertEquals(10, server.state().members.member(1001).hearts);

        tap(row(replies, 0).findViewById(R.id.btnShowMessage));
        TalkReplyDialog talk = dialog(TalkReplyDialog.class);
        // The talk dialog shows the sent text without the regret prefix that the note carried.
        assertEquals("또 봬요", text(talk.getWindow().getDecorView(), R.id.tvSendMessage));
        tap(talk.findViewById(R.id.btnBeginTalk));
        assertEquals(BookingViewActivity.class.getName(), nextScreen());
    }

    @Test
    public void replyOfWithdrawnMemberIsDeleted() {
        signIn(1001);
        MeetingState.Note note = new MeetingState.Note(1, 1001, 1004, "또 봬요", "2026-12-14 20:00:00");
        note.reply("네");
        server.state().meetings.notes.add(note);
        // 1004 is removed from the server's members, so the note's other side no longer exists.
        server.state().members.members.remove(1004);
        open();
        AbsListView replies = tab(2);
        tap(row(replies, 0).findViewById(R.id.btnReplyShow));
        tap(dialog(MessageDialog.class).findViewById(R.id.ok));
        // Confirming this reply removes both the row and the server's note, rather than showing
        // the reply.
        await(() -> replies.getAdapter().getCount() == 0);
        assertTrue(server.state().meetings.notes.isEmpty());
    }

    @Test
    public void lockedChooserPhotoOpensForHearts() {
        signIn(1001);
        // 1002 chose 1001, which puts one locked photo into the choosers tab.
        server.state().meetings.choices.add(new MeetingState.Choice(1002, 1001));
        open();
        AbsListView choosers = tab(3);
        View cell = row(choosers, 0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.hideIv).getVisibility());
        tap(cell);
        tap(dialog(MessageDialog.class).findViewById(R.id.ok));
        await(() -> cell.findViewById(R.id.hideIv).getVisibility() == View.INVISIBLE);
        // Opening the photo took 5 hearts, from 20 down to 15.
        assertEquals(15, server.state().members.member(1001).hearts);
    }
}

/*
 * Drives the booking chat screen under Robolectric against the server state to check how sends are
 * handled. It covers which screen each server answer leads to, which booking type a new
 * conversation gets, paging back to older lines and read confirmation. It also covers the sends
 * that stop when the partner is in another club or the member lacks a membership. Chats are opened
 * either by tapping the message box's first row and building the activity from the intent that tap
 * started, or directly by setting the static targetUser and an intent with extras. Every send goes
 * through send, which clears the recorded dialogs so that dialogShown can only match a dialog
 * shown after it.
 */
package tordalix.mobile.conditionchat.tab.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.tab.ChatListActivityTest;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.MemberState;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.ConfirmDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;

public class BookingViewActivityTest extends MainTest {
    /** Lets ThrottledClickListener run its delayed click. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Opens the message box's first row (member 1001's conversation with 하늘빛) as a tap does. */
    private BookingViewActivity openFirstRow() {
        signIn(1001);
        ChatListActivity box = ChatListActivityTest.openMessageBox();
        tick(() -> box.getTotalList().size() == 2);
        ((ListView) box.findViewById(R.id.total_listView1)).performItemClick(null, 0, 0);
        // Building from the intent the box started gives the chat the same extras that a real tap
        // passes.
        return Robolectric.buildActivity(BookingViewActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
    }

    /** The text of the conversation's line at the position, as the chat screen shows it. */
    public static String row(BookingViewActivity chat, int position) {
        ListView list = chat.findViewById(R.id.listView1);
        // Inflates a fresh row view instead of reading a laid-out child, so any position can be
        // read, including ones off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.msg_txt)).getText().toString();
    }

    private static void send(BookingViewActivity chat, String text) {
        // Without this reset, a dialog left over from an earlier send of the same type would
        // satisfy the next dialogShown at once.
        ShadowDialog.reset();
        ((EditText) chat.findViewById(R.id.sendText)).setText(text);
        chat.findViewById(R.id.sendBtn).performClick();
        settle();
    }

    private static Dialog dialogShown(Class<? extends Dialog> type) {
        // Polls until the newest dialog is both of the given type and showing, then returns that
        // dialog for the caller to click or dismiss.
        tick(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverAnswersLeadToTheirScreens() {
        // Member 1003 opens a chat from 산책남's open room, as the room list's button does.
        MemberState.Member me = server.state().members.member(1003);
        // The stored member number and gender are what the screen uses as the signed-in member;
        // targetUser is static, so it is set before the activity is built.
        PreferenceStore.setUserNo(RuntimeEnvironment.getApplication(), 1003);
        PreferenceStore.setUserGen(RuntimeEnvironment.getApplication(), "F");
        BookingViewActivity.targetUser = new UserInfo(1010, "산책남", "", 37, "서울 마포구");
        // isChatNeedFam is N here and Y in the keyboard test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingViewActivity.class).putExtra("msg_type", "2")
                .putExtra("isChatNeedFam", "N").putExtra("greeting1", "").putExtra("greeting2", "").putExtra("is_new", true);
        BookingViewActivity chat = Robolectric.buildActivity(BookingViewActivity.class, intent).setup().get();

        // The same text is sent three times with the member's state changed in between. With no
        // photo, the answer ends in a message dialog and then the photo screen. With a photo but
        // no item, a confirm dialog leads to the item purchase screen. With item 51 held, the
        // booking is made.
        me.hasPhoto = false;
        send(chat, "안녕하세요");
        dialogShown(MessageDialog.class).dismiss();
        // next(chat) is read only after the looper has run past the dismissal.
        settle();
        assertEquals(PhotoAddActivity.class.getName(), next(chat).getComponent().getClassName());

        me.hasPhoto = true;
        send(chat, "안녕하세요");
        ConfirmDialog confirm = (ConfirmDialog) dialogShown(ConfirmDialog.class);
        confirm.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(PaymentChatUseItemActivity.class.getName(), next(chat).getComponent().getClassName());

        me.items.add(51);
        send(chat, "안녕하세요");
        // The state starts with two bookings, so a third means this send created one; its type 2
        // matches msg_type, and the held item is used up.
        tick(() -> server.state().members.bookings.size() == 3);
        assertEquals(2, server.state().members.bookings.get(2).type);
        assertTrue(me.items.isEmpty());
    }

    @Test
    public void keyboardSendOfAWomanFromAPaidRoomReachesTheServer() {
        PreferenceStore.setUserNo(RuntimeEnvironment.getApplication(), 1003);
        PreferenceStore.setUserGen(RuntimeEnvironment.getApplication(), "F");
        BookingViewActivity.targetUser = new UserInfo(1010, "산책남", "", 37, "서울 마포구");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingViewActivity.class).putExtra("msg_type", "2")
                .putExtra("isChatNeedFam", "Y").putExtra("greeting1", "").putExtra("greeting2", "").putExtra("is_new", true);
        BookingViewActivity chat = Robolectric.buildActivity(BookingViewActivity.class, intent).setup().get();
        EditText input = chat.findViewById(R.id.sendText);
        input.setText("안녕하세요");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send action alone must produce one booking.send request carrying the
        // typed text as content.
        tick(() -> server.state().requests("booking.send").size() == 1);
        assertEquals("안녕하세요", server.state().requests("booking.send").get(0).param("content"));
    }

    /**
     * Checks that the room chat opened first does not make the later street-love booking type 2.
     */
    @Test
    public void streetLoveChatAfterARoomChatIsOfType1() {
        signIn(1001);
        // Type "3" keeps the send clear of the membership screen that type "1" leads to in the
        // last test.
        server.state().members.member(1001).type = "3";
        BookingViewActivity.targetUser = new UserInfo(1003, "달콤이", "", 30, "서울 마포구");
        Intent room = new Intent(RuntimeEnvironment.getApplication(), BookingViewActivity.class).putExtra("msg_type", "2");
        Robolectric.buildActivity(BookingViewActivity.class, room).setup();
        // Street love opens its chat as MainActivity and TableListActivity do, without msg_type.
        BookingViewActivity.targetUser = new UserInfo(1004, "별빛소녀", "", 36, "부산 해운대구");
        Intent streetLove = new Intent(RuntimeEnvironment.getApplication(), BookingViewActivity.class).putExtra("from_method", "street_love");
        send(Robolectric.buildActivity(BookingViewActivity.class, streetLove).setup().get(), "안녕하세요");
        tick(() -> server.state().members.bookings.size() == 3);
        assertEquals(1, server.state().members.bookings.get(2).type);
    }

    @Test
    public void conversationPagesSendsAndConfirmsReading() {
        MemberState.Booking booking = server.state().members.bookings.get(0);
        // Adds 22 lines numbered 10 to 31, odd numbers from 1002 and even ones from 1001, after
        // the 3 lines the booking already holds, for 25 in all.
        for (int i = 10; i < 32; i++) booking.add(i % 2 == 1 ? 1002 : 1001, "메시지 " + i, "2024-05-02 10:" + i + ":00");
        server.state().members.member(1001).type = "3";
        BookingViewActivity chat = openFirstRow();
        ListView list = chat.findViewById(R.id.listView1);
        tick(() -> list.getAdapter().getCount() == 20);
        assertEquals("메시지 31", row(chat, 19));
        // Opening the chat confirms reading, which brings unreadBy back to 0.
        tick(() -> booking.unreadBy == 0);

        // First visible row 0 means the list is at its top, so the remaining 5 lines load after
        // the delay, with the booking's opening line first.
        chat.onScroll(list, 0, 5, 20);
        settle();
        tick(() -> list.getAdapter().getCount() == 25);
        assertEquals("안녕하세요! 프로필 보고 연락드려요.", row(chat, 0));

        send(chat, "반가워요");
        tick(() -> list.getAdapter().getCount() == 26);
        // The empty send adds no line and makes no request; the count of two booking.send requests
        // below, one per filled send, confirms it.
        send(chat, "");
        EditText input = chat.findViewById(R.id.sendText);
        input.setText("주말에 봐요");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        tick(() -> list.getAdapter().getCount() == 27);
        assertEquals(2, server.state().requests("booking.send").size());
        // Index 26 is the 27th line, the keyboard send, and element 1 of a line holds its text.
        assertEquals("주말에 봐요", booking.messages.get(26)[1]);

        // A reply from 1002 while the chat is open marks the booking unread by 1001, and the back
        // key must confirm reading before the screen finishes.
        ChatListActivityTest.sendAs(1002, 1001, "좋아요!");
        tick(() -> booking.unreadBy == 1001);
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tick(() -> booking.unreadBy == 0);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void partnerInAnotherClubOrNoMembershipStopsTheSend() {
        // With partner 1002 in another club, the send ends in a message that says where the
        // partner is.
        server.state().members.member(1002).clubNo = 2;
        server.state().members.member(1001).type = "3";
        BookingViewActivity chat = openFirstRow();
        send(chat, "어디 계세요?");
        MessageDialog move = (MessageDialog) dialogShown(MessageDialog.class);
        assertTrue(((TextView) move.findViewById(R.id.txt)).getText().toString().startsWith("하늘빛님은 현재 "));
        move.dismiss();

        // With type "1", both sends reach the server, as the count of two requests shows, yet the
        // answer opens the membership screen and no line is added: the booking keeps its 3.
        server.state().members.member(1001).type = "1";
        send(chat, "어디 계세요?");
        tick(() -> server.state().requests("booking.send").size() == 2);
        settle();
        assertEquals(PaymentLifeMemberDialog.class.getName(), next(chat).getComponent().getClassName());
        assertEquals(3, server.state().members.bookings.get(0).messages.size());
    }
}

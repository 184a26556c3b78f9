/*
 * Tests the live chat-room list tab: gating of the chat button for men and women, the region
 * filter, and room creation through CreateRoomDialog. The field rooms holds the activity started
 * by open, and the rooms, chat, region and last helpers all read it, so open must run first in
 * each test. Region and subject pickers are AlertDialogs caught by MainTest.alert. A test drives
 * them by setting WheelView positions and pressing the positive button, then idles the main looper
 * so the dialog's handlers run before the next step. Waits go through tick, and checks on what was
 * asked read the server's log of get.room.list requests.
 */
package tordalix.mobile.conditionchat.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Request;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.ConfirmDialog;
import tordalix.mobile.conditionchat.dialog.CreateRoomDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.widget.WheelView;

public class RealChatListTest extends MainTest {
    /**
     * The list activity opened by open. It stays null until open runs.
     */
    private RealChatListActivity rooms;

    /** Opens the tab and waits for n rooms. */
    private ListView open(int n) {
        rooms = start(RealChatListActivity.class, new Intent());
        return rooms(n);
    }

    /**
     * Returns the list once its adapter holds exactly n rooms. It is called again after a filter
     * or a refresh to wait for the new count.
     */
    private ListView rooms(int n) {
        ListView list = (ListView) rooms.findViewById(R.id.listView);
        tick(() -> list.getAdapter().getCount() == n);
        return list;
    }

    /** Taps the chat button of the room at the position. */
    private Intent chat(ListView list, int position) {
        // Binds a fresh row view from the adapter and clicks its chat button. next(rooms) then
        // returns the intent that the click started.
        list.getAdapter().getView(position, null, list).findViewById(R.id.realChatBookingBtn).performClick();
        return next(rooms);
    }

    @Test
    public void manTriesTheChatOnceThenIsAskedForMembership() {
        // Member 1001's first chat opens BookingViewActivity with msg_type "2" and isChatNeedFam
        // "Y", and records a free chat day on the server. After a refresh, which is the second
        // get.room.list request, the same button opens PaymentLifeMemberDialog.
        signIn(1001);
        ListView list = open(4);
        Intent chat = chat(list, 1);
        assertEquals(BookingViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("msg_type"));
        assertEquals("Y", chat.getStringExtra("isChatNeedFam"));
        assertEquals(1002, BookingViewActivity.targetUser.getUserId());
        tick(() -> server.state().members.member(1001).freeChatDay != null);
        // Forces a fresh room list so that the button reflects the free chat already used.
        rooms.requestRoomInfo();
        tick(() -> server.state().requests("get.room.list").size() == 2);
        assertEquals(PaymentLifeMemberDialog.class.getName(), chat(rooms(4), 1).getComponent().getClassName());
    }

    @Test
    public void womanWithoutPassIsOfferedTheChatItem() {
        signIn(1002);
        ListView list = open(3);
        // For member 1002 without a pass, the chat button raises a ConfirmDialog, and confirming
        // it opens PaymentChatUseItemActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.realChatBookingBtn).performClick();
        tap(dialog(ConfirmDialog.class), R.id.ok);
        assertEquals(PaymentChatUseItemActivity.class.getName(), next(rooms).getComponent().getClassName());
    }

    @Test
    public void regionFilterAndBackToAll() {
        signIn(1001);
        open(4);
        // Wheel positions (1, 1) send mem_addr1 and mem_addr2 and narrow the list to one room.
        // Position 0 with the district wheel left alone sends no mem_addr2 and brings back all
        // four rooms.
        region(1, 1);
        Request asked = last();
        assertEquals("서울", asked.param("mem_addr1"));
        assertEquals("강남구", asked.param("mem_addr2"));
        rooms(1);
        region(0, -1);
        assertNull(last().param("mem_addr2"));
        rooms(4);
    }

    @Test
    public void createdRoomShowsAndAnotherSubjectNeedsItsOwnTitle() {
        signIn(1001);
        open(4);
        rooms.findViewById(R.id.createRoom).performClick();
        CreateRoomDialog create = dialog(CreateRoomDialog.class);
        // Waits for three subjects to load before picking. Title 1 is chosen under subject 0, then
        // the subject is switched to 1, so pressing OK asks for a title again. Choosing title 0
        // under subject 1 saves the room; the server stores its title "S2-1" and the header shows
        // it.
        tick(() -> create.subjects.size() == 3);
        pick(create, R.id.tvSubject, 0);
        pick(create, R.id.tvRoomTitle, 1);
        pick(create, R.id.tvSubject, 1);
        create.findViewById(R.id.ok).performClick();
        assertEquals("제목을 선택해주세요.", ((TextView) dialog(MessageDialog.class).findViewById(R.id.txt)).getText().toString());
        pick(create, R.id.tvRoomTitle, 0);
        tap(create, R.id.ok);
        tick(() -> "진지한 만남 원해요".equals(((TextView) rooms.findViewById(R.id.roomMyTitle)).getText().toString()));
        assertEquals("연애", ((TextView) rooms.findViewById(R.id.mySubjectTv)).getText().toString());
        assertEquals("S2-1", server.state().members.rooms.get(1001).title);
    }

    @Test
    public void subjectPickedWithoutAnyCategoryAsksForOne() {
        signIn(1001);
        open(4);
        // The server's subjects are cleared before the dialog requests its categories. Picking
        // position 0 of an empty picker leaves no subject, so OK asks for one.
        server.state().members.subjects.clear();
        rooms.findViewById(R.id.createRoom).performClick();
        CreateRoomDialog create = dialog(CreateRoomDialog.class);
        tick(() -> !server.state().requests("get.chat.room.category").isEmpty());
        pick(create, R.id.tvSubject, 0);
        create.findViewById(R.id.ok).performClick();
        assertEquals("주제를 선택해주세요.", ((TextView) dialog(MessageDialog.class).findViewById(R.id.txt)).getText().toString());
    }

    /**
     * Returns the newest get.room.list request. With none logged, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Request last() {
        java.util.List<Request> asked = server.state().requests("get.room.list");
        return asked.get(asked.size() - 1);
    }

    /** Chooses the region (and district) at the wheel positions in the region dialog and confirms. */
    private void region(int city, int district) {
        // The request count is taken before the picker opens, so the wait below needs a request
        // newer than any earlier one.
        int asked = server.state().requests("get.room.list").size();
        AlertDialog dialog = MainTest.alert(() -> rooms.findViewById(R.id.region_searchTv).performClick());
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv1)).setSeletion(city);
        // A negative district leaves the district wheel where it is.
        if (district >= 0) ((WheelView) dialog.findViewById(R.id.wheel_view_wv2)).setSeletion(district);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handlers before the test waits for the request they send.
        shadowOf(Looper.getMainLooper()).idle();
        tick(() -> server.state().requests("get.room.list").size() > asked);
    }

    /** Taps the dialog's view, chooses the picker's wheel position and confirms. */
    private void pick(CreateRoomDialog create, int id, int position) {
        AlertDialog dialog = MainTest.alert(() -> create.findViewById(id).performClick());
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv1)).setSeletion(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's confirm handlers, so the dialog's fields are updated before the next
        // pick or OK.
        shadowOf(Looper.getMainLooper()).idle();
    }

}

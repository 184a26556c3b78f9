/*
 * Tests the list for removing blocks on conversations. It seeds eleven bookings between members
 * 1001 and 1004, all blocked by 1001, and opens the message box first through
 * ChatListActivityTest.openMessageBox, so that an unblocked conversation can be seen arriving
 * there. The block list loads 10 rows and fetches the rest when its scroll reaches the end.
 * Unblocking a row removes it from this list and adds it to the message box. With nothing blocked,
 * the screen shows a MessageDialog and finishes once the dialog is dismissed.
 */
package tordalix.mobile.conditionchat.tab.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MemberState;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.tab.ChatListActivityTest;

public class BookingBlockRemoveActivityTest extends MainTest {
    @Test
    public void unblockHandsTheRowBackToTheMessageBox() {
        // Bookings 10 to 20 get memos "차단 0" to "차단 10" and increasing times, and each is blocked
        // by 1001.
        for (int i = 0; i < 11; i++) {
            MemberState.Booking booking = new MemberState.Booking(10 + i, 1001, 1004, 1);
            booking.add(1004, "차단 " + i, "2024-04-01 10:" + (10 + i) + ":00");
            booking.blockedBy.add(1001);
            server.state().members.bookings.add(booking);
        }
        signIn(1001);
        ChatListActivity box = ChatListActivityTest.openMessageBox();
        // Before any unblock, the message box is expected to hold 2 conversations.
        tick(() -> box.getTotalList().size() == 2);
        BookingBlockRemoveActivity blocked = Robolectric.buildActivity(BookingBlockRemoveActivity.class).setup().get();
        ListView list = blocked.findViewById(R.id.total_listView1);
        tick(() -> list.getAdapter().getCount() == 10);
        // The first visible row is 5 and 5 rows are visible, so 5 + 5 reaches the total of 10.
        // That is the end of the list, which loads the next page and brings the count to 11.
        blocked.onScroll(list, 5, 5, 10);
        ChatListActivityTest.settle();
        tick(() -> list.getAdapter().getCount() == 11);

        // Row 0 is expected to be the newest blocked booking, the one with memo "차단 10".
        // Unblocking it puts it at the top of the message box and leaves 10 rows here.
        list.getAdapter().getView(0, null, list).findViewById(R.id.blockBtn).performClick();
        ChatListActivityTest.settle();
        tick(() -> box.getTotalList().size() == 3);
        assertEquals("차단 10", box.getTotalList().get(0).getMemo());
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(server.state().members.bookings.get(12).blockedBy.isEmpty());
    }

    @Test
    public void emptyBlockListSaysSoAndCloses() {
        signIn(1001);
        ChatListActivityTest.openMessageBox();
        BookingBlockRemoveActivity blocked = Robolectric.buildActivity(BookingBlockRemoveActivity.class).setup().get();
        // With no blocked bookings, a MessageDialog appears, and dismissing it should finish the
        // activity.
        tick(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tick(blocked::isFinishing);
    }
}

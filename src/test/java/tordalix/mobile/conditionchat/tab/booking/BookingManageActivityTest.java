/*
 * Checks that the delete and block buttons of the booking management screen remove conversations
 * from a message box opened alongside it, and that each action is recorded in the server state.
 * Member 1001 signs in, the box loads two conversations, and the buttons of the management list's
 * first row are clicked one after the other. After the block, the management screen finishes and
 * the box is empty.
 */
package tordalix.mobile.conditionchat.tab.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.MemberState;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.tab.ChatListActivityTest;

public class BookingManageActivityTest extends MainTest {
    /**
     * Builds the row's view afresh from the adapter and clicks its button on that unattached view,
     * then waits out the delayed click before the caller checks anything.
     */
    private static void click(ListView list, int position, int button) {
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        ChatListActivityTest.settle();
    }

    @Test
    public void deleteAndBlockTakeConversationsOffTheList() {
        signIn(1001);
        ChatListActivity box = ChatListActivityTest.openMessageBox();
        tick(() -> box.getTotalList().size() == 2);
        BookingManageActivity manage = Robolectric.buildActivity(BookingManageActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.total_listView1);

        click(list, 0, R.id.deleteBtn);
        tick(() -> box.getTotalList().size() == 1);
        // The delete is recorded per member in deletedBy, and member 1002 still has one booking in
        // bookingsOf.
        MemberState.Booking deleted = server.state().members.bookings.get(0);
        assertTrue(deleted.deletedBy.contains(1001));
        assertEquals(1, server.state().members.bookingsOf(1002, false).size());

        click(list, 0, R.id.blockBtn);
        tick(() -> manage.isFinishing());
        assertTrue(box.getTotalList().isEmpty());
        assertEquals(1, server.state().members.bookingsOf(1001, true).size());
    }
}

package tordalix.mobile.conditionchat.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.MemberState;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.booking.BookingBlockRemoveActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingManageActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;

/**
 * Tests the message box tab. It pages through a long room list, counts new rooms, opens a room, a
 * profile and the long-press menu, and merges rooms pushed after another member writes. Bookings
 * added to the server's state set the list's size. onScroll is called directly to trigger paging,
 * and settle() lets the delayed steps run.
 */
public class ChatListActivityTest extends MainTest {
    /** Opens the message box through MainActivity, as "toapp:chatting" does (tab 3). */
    public static ChatListActivity openMessageBox() {
        MainActivity main = main("toapp:chatting");
        // The tab activity in front shows ChatListActivity only once MainActivity has handled
        // "toapp:chatting", which may take several looper turns.
        tick(() -> main.getLocalActivityManager().getCurrentActivity() instanceof ChatListActivity);
        return (ChatListActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Lets ThrottledClickListener and the scroll paging run their delayed steps. */
    public static void settle() {
        // Moves the main looper's clock 600 ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Another member sends a message through the app's own client, as that member's device would. */
    public static void sendAs(int from, int to, String text) {
        // Goes through the server like any client request, so the new booking is stored just as a
        // real send would store it.
        HttpProtocol http = new HttpProtocol(RuntimeEnvironment.getApplication());
        http.setShowProgress(false);
        http.addParam("own_no", "" + from);
        http.addParam("device_id", "device-" + from);
        http.addParam("dst_no", "" + to);
        http.addParam("content", text);
        http.request("booking.send");
    }

    @Test
    public void messageBoxListsPagesAndOpensRows() {
        // Adds 30 bookings to those the server already holds. The expected total of 32 below
        // implies two were there before.
        for (int i = 0; i < 30; i++) server.state().members.bookings.add(new MemberState.Booking(10 + i, 1001, 1004, 1));
        signIn(1001);
        ChatListActivity box = openMessageBox();
        tick(() -> box.getTotalList().size() == 30);
        // totalCnt shows the server's total (30 + 2) while only the first page of 30 is loaded.
        assertEquals("32", ((TextView) box.findViewById(R.id.totalCnt)).getText().toString());
        assertEquals("2", ((TextView) box.findViewById(R.id.newCnt)).getText().toString());
        assertEquals("하늘빛", box.getTotalList().get(0).getTitle());

        ListView all = box.findViewById(R.id.total_listView1);
        // firstVisible 25 plus visibleCount 5 reaches totalItemCount 30, the end of the list,
        // which starts loading the next page. It then arrives as the remaining 2 rows, for 32.
        box.onScroll(all, 25, 5, 30);
        settle();
        tick(() -> box.getTotalList().size() == 32);

        box.findViewById(R.id.newChatBtn).performClick();
        tick(() -> ((ListView) box.findViewById(R.id.new_listView1)).getAdapter().getCount() == 2);

        // Opens row 0, whose room is expected to carry booking_room_idx 1 and member 1002 as the
        // chat partner.
        all.performItemClick(null, 0, 0);
        Intent chat = shadowOf(box).getNextStartedActivity();
        assertEquals(BookingViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("booking_room_idx", -1));
        assertEquals(1002, BookingViewActivity.targetUser.getUserId());

        all.getAdapter().getView(1, null, all).findViewById(R.id.image).performClick();
        settle();
        assertEquals(1003, shadowOf(box).getNextStartedActivity().getIntExtra("mem_no", -1));

        // The long-press menu's item 1 starts BookingBlockRemoveActivity and item 0 starts
        // BookingManageActivity. A fresh long press is needed for each, since each choice closes
        // the dialog.
        all.getOnItemLongClickListener().onItemLongClick(all, null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(BookingBlockRemoveActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
        all.getOnItemLongClickListener().onItemLongClick(all, null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(BookingManageActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageBoxPagesPastTheSecondPage() {
        // With 60 added and 2 already there, pages come as 30, 60 and then 62. The second scroll's
        // 55 + 5 again reaches the loaded total of 60.
        for (int i = 0; i < 60; i++) server.state().members.bookings.add(new MemberState.Booking(10 + i, 1001, 1004, 1));
        signIn(1001);
        ChatListActivity box = openMessageBox();
        tick(() -> box.getTotalList().size() == 30);
        ListView all = box.findViewById(R.id.total_listView1);
        box.onScroll(all, 25, 5, 30);
        settle();
        tick(() -> box.getTotalList().size() == 60);
        box.onScroll(all, 55, 5, 60);
        settle();
        tick(() -> box.getTotalList().size() == 62);
    }

    @Test
    public void pushesMergeRoomsIntoBothLists() {
        signIn(1001);
        ChatListActivity box = openMessageBox();
        tick(() -> box.getTotalList().size() == 2);
        sendAs(1004, 1001, "오늘 시간 되세요?");
        // The message from 1004 to 1001 makes the server hold a third booking.
        tick(() -> server.state().members.bookings.size() == 3);

        // A new-chat push (code 3) syncs the room into the list of all rooms and the list of new ones.
        box.syncTotalBooking(3, 1004, "", "별빛소녀", 0, "", true, "매스");
        box.syncNewBooking(3, 1004, "", "별빛소녀", 0, "", true, "매스");
        // After both syncs the all-rooms list holds 3 rooms and the new counter shows 3.
        tick(() -> box.getTotalList().size() == 3 && "3".equals(((TextView) box.findViewById(R.id.newCnt)).getText().toString()));
        // The pushed room comes first in the list and shows the message just sent.
        assertEquals("오늘 시간 되세요?", box.getTotalList().get(0).getMemo());
        box.findViewById(R.id.newChatBtn).performClick();
        ListView fresh = box.findViewById(R.id.new_listView1);
        // The switch may reload the new list from the server first.
        tick(() -> fresh.getAdapter() != null && fresh.getAdapter().getCount() == 1);
        assertEquals("별빛소녀", ((TextView) fresh.getAdapter().getView(0, null, fresh).findViewById(R.id.nick)).getText().toString());
    }
}

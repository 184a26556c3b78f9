/*
 * Tests the table tab: the member grid, the club cover flow, the matching pair and its countdown,
 * the region search, the recent-user banner, pull-to-refresh, switching tabs and loading a second
 * page. Each test signs in member 1001 and starts TableListActivity or MainActivity through
 * MainTest. It then waits with tick for the server's replies to bind. The last helper returns the
 * newest table.list request, so the parameters the screen sends can be checked after each step.
 */
package tordalix.mobile.conditionchat.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fancycoverflow.FancyCoverFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.CountdownTimer;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.widget.WheelView;

public class TableListTest extends MainTest {
    @Test
    public void clubsMembersRegionAndRecentUser() {
        signIn(1001);
        TableListActivity list = start(TableListActivity.class, new Intent());
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        // The member grid and the matching pair come in two replies, in either order.
        tick(() -> grid.getAdapter().getCount() == 3 && !text(list, R.id.nick_matching_01).isEmpty());
        // Two seconds of main-looper time let the work queued after both replies run before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(12, ((FancyCoverFlow) list.findViewById(R.id.fancyCoverFlow)).getAdapter().getCount());
        assertEquals("하늘빛", text(list, R.id.nick_matching_01));
        // The matching pair's countdown is expected to be running once the pair has loaded.
        tick(() -> CountdownTimer.getInstance(list).getRemainingSeconds() > 0);

        // Wheel positions 1 and 13 should label the search "서울 마포구", and searching should narrow
        // the grid to one member.
        AlertDialog dialog = MainTest.alert(() -> list.findViewById(R.id.region_searchTv).performClick());
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv1)).setSeletion(1);
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv2)).setSeletion(13);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("서울 마포구", text(list, R.id.region_searchTv));
        list.findViewById(R.id.btnRegionSearch).performClick();
        tick(() -> grid.getAdapter().getCount() == 1);

        ((FancyCoverFlow) list.findViewById(R.id.fancyCoverFlow)).setSelection(7);
        tick(() -> grid.getAdapter().getCount() == 1 && text(list, R.id.region_searchTv).isEmpty()
                && "2".equals(last().param("club_no")));

        // The recent-user banner should start with a nickname followed by " /". Tapping it opens
        // TableDetailActivity with mem_no 1009.
        list.requestRecentUsers();
        tick(() -> text(list, R.id.push_message).startsWith("소나기 /"));
        list.findViewById(R.id.PushLayout).performClick();
        Intent detail = next(list);
        assertEquals(TableDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1009, detail.getIntExtra("mem_no", 0));
        // Every table.list request in this test should have asked for page 1 only, so none of the
        // steps above is expected to page.
        assertTrue(server.state().requests("table.list").stream().noneMatch(r -> !"1".equals(r.param("page"))));
    }

    @Test
    public void matchingPairOpensAfterAPullToRefresh() throws Exception {
        signIn(1001);
        TableListActivity list = start(TableListActivity.class, new Intent());
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        tick(() -> grid.getAdapter().getCount() == 3 && !text(list, R.id.nick_matching_01).isEmpty());
        // Reads the private mRefreshListener by reflection and calls onRefresh directly, as a pull
        // gesture would. The matching.list count is taken first so the wait needs a new request.
        Field refresh = TableListActivity.class.getDeclaredField("mRefreshListener");
        refresh.setAccessible(true);
        int asked = server.state().requests("matching.list").size();
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list)).onRefresh();
        tick(() -> server.state().requests("matching.list").size() > asked);
        // Clicks again on each poll until a start is queued, since the pair may not respond before
        // the refreshed reply binds. peekNextStartedActivity leaves the intent for next to take.
        tick(() -> {
            list.findViewById(R.id.item_matching_group01).performClick();
            return shadowOf(list).peekNextStartedActivity() != null;
        });
        assertEquals(TableDetailActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void homeTabFromAnotherTabShowsEachClubTwice() {
        signIn(1001);
        MainActivity main = main(null);
        FancyCoverFlow cover = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.fancyCoverFlow);
        tick(() -> cover.getAdapter().getCount() == 12);
        // Switching to tab 1 and back to tab 0 makes the home tab reload the clubs. After three
        // club.list requests the cover flow still holds 12 entries.
        main.getTabWidget().getChildAt(1).performClick();
        // The home tab reloads the clubs, and the list's resume asks again for the emptied list.
        main.getTabWidget().getChildAt(0).performClick();
        tick(() -> server.state().requests("club.list").size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, cover.getAdapter().getCount());
    }

    @Test
    public void memberGridLoadsTheNextPageAtTheBottom() {
        signIn(1001);
        // Adds 31 members numbered 2001 to 2031. Together with the 3 members the grid shows in the
        // other tests, that makes 34. The first page holds 30, and scrolling to the bottom loads
        // the remaining 4 as page 2.
        for (int no = 2001; no <= 2031; no++) {
            server.state().members.members.put(no, new standin.server.MemberState.Member(no, "010-3000-" + no, "F", "19950101",
                    "회원" + no, "서울", "강남구", 1, 0));
        }
        TableListActivity list = start(TableListActivity.class, new Intent());
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        tick(() -> grid.getAdapter().getCount() == 30);
        tick(() -> {
            // The scroll repeats on each poll, because the page-2 load only triggers once the
            // content is tall enough to reach the bottom.
            list.findViewById(R.id.scrollView).scrollTo(0, 100000);
            return grid.getAdapter().getCount() == 34;
        });
        assertEquals("2", last().param("page"));
    }

    /**
     * Newest table.list request from the server's log. It throws if none was made.
     */
    private standin.server.Request last() {
        java.util.List<standin.server.Request> asked = server.state().requests("table.list");
        return asked.get(asked.size() - 1);
    }

    /**
     * Reads a TextView of the list activity as a string.
     */
    private static String text(TableListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

}

/*
 * Checks the screen that lists who voted on member 1001. It opens on the likes and counts the
 * dislikes. A tap on a voter's photo leads, according to the member's type and items, to the
 * membership screen, to a confirm dialog that starts the item purchase for a result, or to the
 * voter's profile. Votes go straight into the server state before the screen opens, and the second
 * test fills the dislike tab beyond one page.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MemberState;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentItsYouItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;

public class WhoListActivityTest extends ManagerTest {
    private void vote(int from, boolean good) {
        // A true good counts the vote as a like and false as a dislike; the last two values are
        // the same for every vote made here.
        server.state().members.votes.add(new MemberState.Vote(from, 1001, good, false, "20240501"));
    }

    private static void tapFirst(WhoListActivity who) {
        GridView grid = who.findViewById(R.id.gridView);
        // The grid is measured and laid out by hand, because without a layout it has no children
        // and getChildAt(0) would be null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        tap(grid.getChildAt(0).findViewById(R.id.ivPhoto));
    }

    @Test
    public void tapOpensMembershipItemOrProfile() {
        signIn(1001, "M");
        vote(1002, true);
        vote(1003, false);
        ActivityController<WhoListActivity> screen = Robolectric.buildActivity(WhoListActivity.class).setup();
        WhoListActivity who = screen.get();
        GridView grid = who.findViewById(R.id.gridView);
        await(() -> grid.getAdapter().getCount() == 1);
        // The grid holds the one like, while the dislike count shows 1 for the vote from 1003.
        assertEquals("1", ((TextView) who.findViewById(R.id.tvDontLike)).getText().toString());
        tapFirst(who);
        Intent membership = shadowOf(who).getNextStartedActivity();
        assertEquals(PaymentLifeMemberDialog.class, classOf(membership));
        assertEquals("vote_pop", membership.getStringExtra("from_method"));

        // Type "3" passes the membership check; the tap then asks for confirmation, and its OK
        // starts the item purchase for a result.
        server.state().members.member(1001).type = "3";
        tap(who.findViewById(R.id.btnLike));
        // Tapping the like tab loads the list again, which makes the second vote.list request.
        await(() -> server.state().requests("vote.list").size() == 2 && grid.getAdapter().getCount() == 1);
        tapFirst(who);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertEquals(PaymentItsYouItemActivity.class, classOf(shadowOf(who).getNextStartedActivityForResult().intent));

        // With item 41 held and the purchase screen's result delivered, pause and resume reload
        // the list, and the tap now opens the voter's profile with mem_no 1002.
        server.state().members.member(1001).items.add(41);
        shadowOf(who).receiveResult(new Intent(who, PaymentItsYouItemActivity.class), 1, null);
        screen.pause().resume();
        await(() -> server.state().requests("vote.list").size() == 3 && grid.getAdapter().getCount() == 1);
        tapFirst(who);
        Intent profile = shadowOf(who).getNextStartedActivity();
        assertEquals(TableDetailActivity.class, classOf(profile));
        assertEquals(1002, profile.getIntExtra("mem_no", 0));
    }

    @Test
    public void otherTabPagesAfterOneReachedItsEnd() {
        signIn(1001, "M");
        vote(1002, true);
        // 45 new members, each with a dislike vote, give the dislike tab 40 rows on its first page
        // and 5 on the next.
        for (int no = 2001; no <= 2045; no++) {
            server.state().members.members.put(no, new MemberState.Member(no, "010-3000-" + no, "F", "19950101", "회원" + no, "서울", "강남구", 1, 0));
            vote(no, false);
        }
        WhoListActivity who = open(WhoListActivity.class);
        GridView grid = who.findViewById(R.id.gridView);
        await(() -> grid.getAdapter().getCount() == 1);
        // The dislike tab must still page after the like tab, with its single voter, has reached
        // its end; first visible row 30 plus 10 visible rows reaches the 40th row.
        tap(who.findViewById(R.id.btnDontLike));
        await(() -> grid.getAdapter().getCount() == 40);
        who.onScroll(grid, 30, 10, 40);
        later();
        await(() -> grid.getAdapter().getCount() == 45);
    }
}

/*
 * Checks the street-love match list. For member 1001, one match loads, its row shows the match's
 * club, and its chat button opens the chat screen as a street-love chat with targetUser set to the
 * match. Deleting after the confirm dialog empties that list. For member 1002, who has no match, a
 * dialog says so and its OK button closes the screen.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;

public class StreetRelationListActivityTest extends ManagerTest {
    @Test
    public void chatWithAMatchOrDeleteItAfterConfirming() {
        signIn(1001, "M");
        StreetRelationListActivity street = open(StreetRelationListActivity.class);
        ListView list = street.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 1);
        // The row is built once from the adapter, and both buttons are tapped on this unattached
        // view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("현재 에이블에 있습니다.", ((TextView) row.findViewById(R.id.tvClubName)).getText().toString());
        tap(row.findViewById(R.id.btnChat));
        Intent chat = shadowOf(street).getNextStartedActivity();
        assertEquals(BookingViewActivity.class, classOf(chat));
        assertEquals("street_love", chat.getStringExtra("from_method"));
        // The partner goes in the static targetUser rather than in an extra, so it is checked
        // there.
        assertEquals(1005, BookingViewActivity.targetUser.getUserId());

        tap(row.findViewById(R.id.btnDel));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // The count is read right after the tap, so the row must be gone by the time the throttle
        // delay has passed.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void noMatchTellsSoAndCloses() {
        signIn(1002, "F");
        StreetRelationListActivity street = open(StreetRelationListActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(street.isFinishing());
    }
}

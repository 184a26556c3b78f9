/*
 * Checks the item screens of the settings tab. The held-item list shows counts and days built from
 * the member's items, and its button opens the club item purchase. The club store shows the heart
 * count and opens the item and heart purchases. The use history stays open when a scroll reaches
 * the end of a full page.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentClubItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentItsYouItemActivity;

public class ItemScreensTest extends ManagerTest {
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void heldItemsAndStoreLeadToTheirScreens() {
        signIn(1001, "M");
        // The two items added here are what the list turns into its texts; the asserts check the
        // texts that result.
        server.state().members.member(1001).items.add(22);
        server.state().members.member(1001).items.add(51);
        ItemListActivity items = open(ItemListActivity.class);
        // Once item5Tv shows its text, the reply has been applied, so the other texts are read
        // without waiting.
        await(() -> text(items, R.id.item5Tv).equals("1일"));
        assertEquals("3개", text(items, R.id.item2Tv));
        assertEquals("0일", text(items, R.id.item4Tv));
        tap(items.findViewById(R.id.item2Btn));
        assertEquals(PaymentClubItemActivity.class, next(items));

        ClubStoreActivity store = open(ClubStoreActivity.class);
        await(() -> text(store, R.id.heartCountText).equals("20"));
        // The heart count showing does not mean item1Btn already has its listener, so that is
        // awaited on its own.
        await(() -> store.findViewById(R.id.item1Btn).hasOnClickListeners());
        tap(store.findViewById(R.id.item1Btn));
        assertEquals(PaymentItsYouItemActivity.class, next(store));
        tap(store.findViewById(R.id.heart_buy_btn));
        assertEquals(PaymentHeartItemActivity.class, next(store));
    }

    @Test
    public void useHistoryStaysOpenAtTheEndOfAFullPage() {
        signIn(1001, "M");
        // Nine logged uses and the one already there fill exactly one page of 10.
        for (int i = 0; i < 9; i++) server.state().manager.log(1001, "I", "연락처 열람권", "봄날 연락처 보기", "-1");
        UseListActivity uses = open(UseListActivity.class);
        ListView list = uses.findViewById(R.id.listView1);
        await(() -> list.getAdapter().getCount() == 10);
        // A scroll to the end of that full page asks for a second page, the second item.use.list
        // request, which has nothing left to return; that must show no message dialog and must not
        // close the screen.
        uses.onScroll(list, 5, 5, 10);
        later();
        await(() -> server.state().requests("item.use.list").size() == 2);
        settle();
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof MessageDialog);
        assertFalse(uses.isFinishing());
    }
}

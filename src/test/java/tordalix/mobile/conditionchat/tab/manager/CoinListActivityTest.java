/*
 * Checks the coin history screen for a signed-in male member. The charge tab shows the heart count
 * and pages the logged charges 50 rows at a time, the use tab changes the third column's title and
 * the list, and the buy button opens the heart purchase screen.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;

public class CoinListActivityTest extends ManagerTest {
    @Test
    public void chargeAndUseTabsPageThroughTheHistory() {
        signIn(1001, "M");
        // 59 logged charges and the one already in the state make 60 rows: a first page of 50 and
        // then 10 more.
        for (int i = 0; i < 59; i++) server.state().manager.log(1001, "A", "하트 충전", "휴대폰", "+10");
        CoinListActivity coins = open(CoinListActivity.class);
        ListView list = coins.findViewById(R.id.heartlistView);
        await(() -> list.getAdapter().getCount() == 50);
        assertEquals("20", ((TextView) coins.findViewById(R.id.heartCountText)).getText().toString());
        assertEquals("결제수단", ((TextView) coins.findViewById(R.id.coinListTitleTxt3)).getText().toString());
        // First visible row 40 plus 10 visible rows reaches the 50th row, which asks for the next
        // page once later lets the paging delay pass.
        coins.onScroll(list, 40, 10, 50);
        later();
        await(() -> list.getAdapter().getCount() == 60);

        tap(coins.findViewById(R.id.useBtn));
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("아이템", ((TextView) coins.findViewById(R.id.coinListTitleTxt3)).getText().toString());
        tap(coins.findViewById(R.id.heart_buy_btn));
        assertEquals(PaymentHeartItemActivity.class, next(coins));
    }
}

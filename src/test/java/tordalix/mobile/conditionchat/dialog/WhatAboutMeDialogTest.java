/*
 * Member 1002 opens the message box and must get the WhatAboutMeDialog poll. The test answers its
 * three pages with like, don't like and like, and waits for each answer to reach the server as a
 * vote before the next page. When the poll closes, reopening the box must not show it again.
 */
package tordalix.mobile.conditionchat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.tab.ChatListActivityTest;

public class WhatAboutMeDialogTest extends MainTest {
    @Test
    public void womenRateThreePhotosOnceADay() {
        signIn(1002);
        ChatListActivityTest.openMessageBox();
        WhatAboutMeDialog poll = dialog(WhatAboutMeDialog.class);
        int[] buttons = {R.id.btnLike, R.id.btnDontLike, R.id.btnLike};
        for (int i = 0; i < 3; i++) {
            int page = i + 1;
            // page is a final copy of i + 1, so the lambda can capture it. The next button is
            // pressed only once the dialog shows that page and has loaded a member.
            tick(() -> poll.pageIndex == page && poll.memNo != null);
            poll.findViewById(buttons[i]).performClick();
            ChatListActivityTest.settle();
            tick(() -> server.state().members.votes.size() == page);
        }
        tick(() -> !poll.isShowing());
        assertEquals(1001, server.state().members.votes.get(0).to);
        assertFalse(server.state().members.votes.get(1).good);
        // The third answer, a like on the last page, is expected to be stored both as good and
        // with pop set.
        assertTrue(server.state().members.votes.get(2).good && server.state().members.votes.get(2).pop);

        ChatListActivity again = ChatListActivityTest.openMessageBox();
        tick(() -> !again.getTotalList().isEmpty());
        assertNull(showing(WhatAboutMeDialog.class));
    }
}

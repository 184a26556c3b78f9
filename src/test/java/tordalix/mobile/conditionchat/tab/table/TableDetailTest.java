/*
 * Checks another member's profile screen, opened for member 1002 while signed in as 1001. It
 * covers good and bad votes, the photo dialog, the move to chat, and one-line reviews chosen by
 * phrase or typed freely. Reviews need membership: type 3 lets them through, while a plain member
 * is sent to the membership screen first. open waits until the profile data has loaded, and pick
 * works the category wheel in its alert before send is pressed.
 */
package tordalix.mobile.conditionchat.tab.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ManagerState;
import standin.server.MemberState;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoDialog;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.widget.WheelView;

public class TableDetailTest extends MainTest {
    /** The profile of member 1002 as the member list opens it. */
    private TableDetailActivity open() {
        TableDetailActivity detail = start(TableDetailActivity.class, new Intent().putExtra("mem_nick", "하늘빛")
                .putExtra("mem_no", 1002).putExtra("checkSameClub", true).putExtra("newCount", 0));
        // The percentage ends in % only once the profile data from the server is shown, so tests
        // start after loading.
        tick(() -> text(detail, R.id.percentTv1).endsWith("%"));
        return detail;
    }

    private static String text(TableDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void profileVotesPhotosAndChat() {
        signIn(1001);
        // One good vote from 1003 is on record beforehand, so the counter starts at 1.
        server.state().members.votes.add(new MemberState.Vote(1003, 1002, true, false, "20240501"));
        TableDetailActivity detail = open();
        assertEquals("1", text(detail, R.id.tvGood));
        detail.findViewById(R.id.goodBtn).performClick();
        detail.findViewById(R.id.badBtn).performClick();
        // Both buttons count for the same viewer. Good goes from 1 to 2 and bad from 0 to 1, and
        // the server holds the same votes.
        tick(() -> text(detail, R.id.tvBad).equals("1") && text(detail, R.id.tvGood).equals("2"));
        assertEquals(2, server.state().members.votes.stream().filter(v -> v.to == 1002 && v.good).count());
        assertEquals(1, server.state().members.votes.stream().filter(v -> v.to == 1002 && !v.good).count());
        detail.findViewById(R.id.photoImg01).performClick();
        dialog(PhotoDialog.class).dismiss();
        detail.findViewById(R.id.chatBtn).performClick();
        assertEquals(BookingViewActivity.class.getName(), next(detail).getComponent().getClassName());
        assertEquals(1002, BookingViewActivity.targetUser.getUserId());
        // Opening chat also finishes the profile screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reviewsByPhraseAndByFreeTextEmptyRefused() {
        signIn(1001);
        server.state().members.member(1001).type = "3";
        TableDetailActivity detail = open();
        pick(detail, 0);
        detail.findViewById(R.id.sendBtn).performClick();
        // An empty category text means the review was sent and the form was reset.
        tick(() -> text(detail, R.id.selectText).isEmpty());
        assertTrue(server.state().manager.comments.stream().anyMatch(c -> c.to == 1002 && c.text.equals("매너가 좋아요")));
        // Position 3 is past the phrases, so the free-text field appears.
        pick(detail, 3);
        assertTrue(detail.findViewById(R.id.sendText).isShown());
        detail.findViewById(R.id.sendBtn).performClick();
        assertEquals("한줄평을 입력해주세요.", ((TextView) dialog(MessageDialog.class).findViewById(R.id.txt)).getText().toString());
        ((TextView) detail.findViewById(R.id.sendText)).setText("또 만나고 싶어요");
        detail.findViewById(R.id.sendBtn).performClick();
        tick(() -> showing(MessageDialog.class) != null && ((TextView) showing(MessageDialog.class).findViewById(R.id.txt)).getText().toString().contains("승인"));
        ManagerState.Comment free = server.state().manager.comments.get(server.state().manager.comments.size() - 1);
        assertEquals("또 만나고 싶어요", free.text);
        // A typed review is stored in state W, and the dialog's text mentions approval.
        assertEquals("W", free.state);
    }

    @Test
    public void memberWithoutMembershipIsSentToPayBeforeReviewing() {
        signIn(1001);
        TableDetailActivity detail = open();
        pick(detail, 0);
        detail.findViewById(R.id.sendBtn).performClick();
        assertEquals(PaymentLifeMemberDialog.class.getName(), next(detail).getComponent().getClassName());
        // No review request reaches the server before payment.
        assertTrue(server.state().requests("set.member.profile.comment").isEmpty());
    }

    /** Picks the review category at the wheel position (past the phrases: free text) and confirms. */
    private void pick(TableDetailActivity detail, int position) {
        AlertDialog dialog = alert(() -> detail.findViewById(R.id.selectText).performClick());
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv1)).setSeletion(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, so the caller sees the chosen category.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

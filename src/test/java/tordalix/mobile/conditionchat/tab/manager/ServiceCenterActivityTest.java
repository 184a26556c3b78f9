/*
 * Checks the service center screens. The center's four buttons open the FAQ, the notices, the
 * inquiry and a screen that is given the member number, and the FAQ and notice lists load. An
 * inquiry without content is refused before any request, while a filled one reaches the server.
 * The FAQ pages without repeating rows.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ManagerState;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.manager.notice.InquireActivity;

public class ServiceCenterActivityTest extends ManagerTest {
    /**
     * Returns an empty string when the latest dialog has no txt view, so a startsWith wait keeps
     * polling instead of failing.
     */
    private static String dialogText() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.txt);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void centerLeadsToFaqNoticesInquiryAndWithdrawal() {
        signIn(1001, "M");
        ServiceCenterActivity center = open(ServiceCenterActivity.class);
        tap(center.findViewById(R.id.button01));
        assertEquals(FaqActivity.class, next(center));
        tap(center.findViewById(R.id.button03));
        assertEquals(NoticeActivity.class, next(center));
        tap(center.findViewById(R.id.button04));
        // This button's target is checked only by the memNo extra it carries.
        assertEquals(1001, shadowOf(center).getNextStartedActivity().getIntExtra("memNo", 0));
        tap(center.findViewById(R.id.button02));
        assertEquals(InquireActivity.class, next(center));

        FaqActivity faq = open(FaqActivity.class);
        await(() -> ((ListView) faq.findViewById(R.id.listView)).getAdapter().getCount() == 3);
        NoticeActivity notices = open(NoticeActivity.class);
        await(() -> ((ListView) notices.findViewById(R.id.listView1)).getAdapter().getCount() == 2);
    }

    @Test
    public void inquiryWithoutContentIsRefusedThenSent() {
        signIn(1001, "M");
        InquireActivity inquire = open(InquireActivity.class);
        // Tapping the inquiry field and the email field each opens a dialog; accepting both
        // supplies the type 1 and the domain that the sent address joins to the typed id.
        tap(inquire.findViewById(R.id.editInquire));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        tap(inquire.findViewById(R.id.tvEmailAddr));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ((EditText) inquire.findViewById(R.id.inquire_emailEt)).setText("spring");
        tap(inquire.findViewById(R.id.sendBtn));
        assertEquals("내용을 적어주세요.", dialogText());
        assertTrue(server.state().requests("inquiry.send").isEmpty());

        ((EditText) inquire.findViewById(R.id.content)).setText("결제 내역을 확인해 주세요.");
        tap(inquire.findViewById(R.id.sendBtn));
        await(() -> server.state().manager.inquiries.size() == 1);
        ManagerState.Inquiry sent = server.state().manager.inquiries.get(0);
        assertEquals("spring@naver.com", sent.email);
        assertEquals(1, sent.type);
        assertEquals(1001, sent.memNo);
        // The thanks dialog's OK button is what finishes the screen.
        await(() -> dialogText().startsWith("문의내용이 접수되었습니다."));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(inquire.isFinishing());
    }

    @Test
    public void faqPagesWithoutRepeating() {
        // With the 3 entries already there, these 22 make 25: a first page of 20, then a second
        // page that must bring only the 5 left.
        for (int i = 0; i < 22; i++) server.state().manager.faq.add(new String[]{"질문 " + i, "답 " + i});
        FaqActivity faq = open(FaqActivity.class);
        ListView list = faq.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 20);
        // First visible row 10 plus 10 visible rows reaches the 20th row and asks for the next
        // page.
        faq.onScroll(list, 10, 10, 20);
        later();
        await(() -> server.state().requests("get.faq").size() == 2);
        await(() -> list.getAdapter().getCount() == 25);
    }
}

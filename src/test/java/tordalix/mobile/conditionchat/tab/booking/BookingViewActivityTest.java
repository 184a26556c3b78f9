package tordalix.mobile.conditionchat.tab.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.MemberState;
import standin.server.ServerTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.ConfirmDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;

public class BookingViewActivityTest extends ServerTest {
    /** Lets ThrottledClickListener run its delayed click. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void send(BookingViewActivity chat, String text) {
        ShadowDialog.reset();
        ((EditText) chat.findViewById(R.id.sendText)).setText(text);
        chat.findViewById(R.id.sendBtn).performClick();
        settle();
    }

    private static Dialog dialogShown(Class<? extends Dialog> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverAnswersLeadToTheirScreens() {
        // Member 1003 opens a chat from 산책남's open room, as the room list's button does.
        MemberState.Member me = server.state().members.member(1003);
        PreferenceStore.setUserNo(RuntimeEnvironment.getApplication(), 1003);
        PreferenceStore.setUserGen(RuntimeEnvironment.getApplication(), "F");
        BookingViewActivity.targetUser = new UserInfo(1010, "산책남", "", 37, "서울 마포구");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingViewActivity.class).putExtra("msg_type", "2")
                .putExtra("isChatNeedFam", "N").putExtra("greeting1", "").putExtra("greeting2", "").putExtra("is_new", true);
        BookingViewActivity chat = Robolectric.buildActivity(BookingViewActivity.class, intent).setup().get();

        me.hasPhoto = false;
        send(chat, "안녕하세요");
        dialogShown(MessageDialog.class).dismiss();
        settle();
        assertEquals(PhotoAddActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        me.hasPhoto = true;
        send(chat, "안녕하세요");
        ConfirmDialog confirm = (ConfirmDialog) dialogShown(ConfirmDialog.class);
        confirm.findViewById(R.id.ok).performClick();
        settle();
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(PaymentChatUseItemActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        me.items.add(51);
        send(chat, "안녕하세요");
        await(() -> server.state().members.bookings.size() == 3);
        assertEquals(2, server.state().members.bookings.get(2).type);
        assertTrue(me.items.isEmpty());
    }
}

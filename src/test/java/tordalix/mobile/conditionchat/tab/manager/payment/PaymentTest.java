/*
 * Checks the in-app store screens against the test server as member 1001. It covers which payment
 * screen each button opens and with which item, heart purchases and their refusals, a T store
 * build run through a proxied app config, and the resend of a purchase saved in preferences. open
 * builds a screen and waits until a chosen view shows. click and ok press a view or the message
 * dialog's OK, then let the main looper run for 600 ms. shown reads the newest message dialog
 * still open. WebPaymentTest reuses app and these helpers through static imports.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.server.MemberState;
import standin.server.ServerTest;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.config.AppConfig;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;

/** Hearts, membership, heart items and the store in-app paths, as member 1001 (20 hearts, no membership). */
public class PaymentTest extends ServerTest {
    /**
     * signIn sets this before each test. It is static so that the helpers, and WebPaymentTest
     * through its imports, can reach it without an instance.
     */
    static Context app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        PreferenceStore.setUserNo(app, 1001);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper over 600 ms of simulated time runs the work the click posted,
        // including delayed posts within that span, before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The message dialog shown last and still showing, or null. */
    static Dialog message() {
        // getShownDialogs also keeps dismissed dialogs, so each entry is checked with isShowing.
        // Walking from the end finds the newest first, and R.id.txt marks a message dialog.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.txt) != null) return dialogs.get(i);
        }
        return null;
    }

    static String shown() {
        Dialog dialog = message();
        // Returns null when no message dialog is open, so waits can poll this before the dialog
        // appears.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.txt)).getText().toString();
    }

    static void ok() {
        // A message dialog must be on screen; with none, message() is null and this throws a
        // NullPointerException.
        message().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean logged(String start) {
        // Matches by prefix against every line logged under that tag so far in the test. An older
        // line can satisfy it unless ShadowLog was cleared first.
        return ShadowLog.getLogsForTag("HandaIabManager").stream().anyMatch(l -> l.msg.startsWith(start));
    }

    static <T extends Activity> T open(Class<T> screen, int shownId) {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        // Waiting on the given view tells the caller the screen has drawn the part under test.
        await(() -> activity.findViewById(shownId).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void heartScreenHandsTheChosenPackToEachMethodAndInAppStaysUnpaid() {
        // buttons and screens are parallel arrays: index i pairs each payment button with the
        // screen it must open.
        int[] buttons = {R.id.byCultureBtn, R.id.byPhoneBtn, R.id.byCardBtn, R.id.byBankBtn};
        Class<?>[] screens = {PaymentByCultureViaWebActivity.class, PaymentByPhoneViaWebActivity.class, PaymentByCardActivity.class, PaymentByBankbookActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            PaymentHeartItemActivity heart = open(PaymentHeartItemActivity.class, R.id.type1);
            // The first item's name appears once the server's list has arrived, and only then is a
            // button pressed.
            await(() -> "하트 50개".equals(text(heart, R.id.item_name_1)));
            assertEquals("5,500원", text(heart, R.id.item_price_1));
            click(heart, buttons[i]);
            Intent next = shadowOf(heart).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The server's default pack (item 2) goes on; the bank screen takes it as a number.
            assertEquals("2", String.valueOf(next.getExtras().get("item_no")));
            assertTrue(heart.isFinishing());
        }

        PaymentHeartItemActivity heart = open(PaymentHeartItemActivity.class, R.id.type1);
        await(() -> "하트 50개".equals(text(heart, R.id.item_name_1)));
        // The in-app path ends in the logged purchase error. The screen stays open and nothing is
        // sent to inapp.pay.verify.
        click(heart, R.id.byAppBtn2);
        await(() -> logged("Error purchasing"));
        assertFalse(heart.isFinishing());
        assertTrue(server.state().requests("inapp.pay.verify").isEmpty());
    }

    @Test
    public void membershipScreensOfferTheMembershipAndInAppStaysUnpaid() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PaymentLifeMemberActivity.class, PaymentLifeMemberDialog.class)) {
            Activity member = open(screen, R.id.type1);
            await(() -> "정회원권".equals(text(member, R.id.item_name_1)));
            click(member, R.id.byCardBtn);
            Intent next = shadowOf(member).getNextStartedActivity();
            assertEquals(PaymentByCardActivity.class.getName(), next.getComponent().getClassName());
            // Both membership screens must hand card payment item 14 with option code 1, read here
            // as strings.
            assertEquals("14", next.getStringExtra("item_no"));
            assertEquals("1", next.getStringExtra("item_code_opt"));
        }
        // Clearing the log first ensures that the error line matched below comes from this click.
        ShadowLog.clear();
        PaymentLifeMemberDialog dialog = open(PaymentLifeMemberDialog.class, R.id.type1);
        await(() -> "정회원권".equals(text(dialog, R.id.item_name_1)));
        click(dialog, R.id.byAppBtn2);
        await(() -> logged("Error purchasing"));
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void heartsBuyAnItemAndTheBalanceDrops() {
        MemberState.Member member = server.state().members.member(1001);
        // Hearts are set directly on the server's member object, which the later asserts read
        // back.
        member.hearts = 100;
        PaymentItsYouItemActivity itsYou = open(PaymentItsYouItemActivity.class, R.id.heartCountText);
        await(() -> "100".equals(text(itsYou, R.id.heartCountText)) && "누굴까".equals(text(itsYou, R.id.item_name_1)));
        click(itsYou, R.id.byAppBtn3);
        // The first ok confirms the purchase prompt; the second dismisses the completion message.
        ok();
        await(() -> "구매가 완료 되었습니다.".equals(shown()));
        ok();
        // 100 hearts before and 70 after mean item 41 cost 30. The member's item list now holds
        // just that item.
        assertEquals(70, member.hearts);
        assertEquals(Collections.singletonList(41), member.items);
        assertEquals("70", text(itsYou, R.id.heartCountText));
    }

    @Test
    public void tooFewHeartsLeadToHeartsAndNonMembersToMembership() {
        PaymentClubItemActivity club = open(PaymentClubItemActivity.class, R.id.heartCountText);
        await(() -> "20".equals(text(club, R.id.heartCountText)));
        // typeBtn3 picks an item that the 20 hearts held cannot pay for, as the shortage message
        // below shows.
        click(club, R.id.typeBtn3);
        click(club, R.id.byAppBtn3);
        ok();
        await(() -> shown() != null && shown().startsWith("하트가 부족합니다"));
        ok();
        assertEquals(PaymentHeartItemActivity.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20, server.state().members.member(1001).hearts);

        PaymentChatUseItemActivity chat = open(PaymentChatUseItemActivity.class, R.id.heartCountText);
        await(() -> "20".equals(text(chat, R.id.heartCountText)));
        click(chat, R.id.byAppBtn3);
        ok();
        // The membership screen starts only after the server answers. The test waits with peek,
        // which leaves the intent in place, and then get takes it.
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(PaymentLifeMemberDialog.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedPurchaseShowsTheServersMessage() {
        PaymentPhoneItemActivity phone = open(PaymentPhoneItemActivity.class, R.id.heartCountText);
        await(() -> "20".equals(text(phone, R.id.heartCountText)));
        // The item is removed only after the screen has loaded it. The screen still offers item
        // 31, so the refusal and its message come from the server.
        server.state().payments.items.remove(server.state().payments.item(31));
        click(phone, R.id.typeBtn1);
        click(phone, R.id.byAppBtn3);
        ok();
        await(() -> "판매하지 않는 아이템입니다.".equals(shown()));
        assertEquals(20, server.state().members.member(1001).hearts);
    }

    /** Runs the app as a T store build. */
    static void useMarket(String market) throws Exception {
        // Swaps the private appConfig field for a proxy. getMarket answers the given market, and
        // every other call goes on to the real config taken before the swap.
        LibsApplication libs = (LibsApplication) app;
        AppConfig real = libs.getAppConfig();
        Field field = LibsApplication.class.getDeclaredField("appConfig");
        field.setAccessible(true);
        field.set(libs, Proxy.newProxyInstance(AppConfig.class.getClassLoader(), new Class<?>[]{AppConfig.class},
                (proxy, method, args) -> method.getName().equals("getMarket") ? market : method.invoke(real, args)));
    }

    @Test
    public void tStorePurchaseEndsInTheStoresError() throws Exception {
        useMarket("tstore");
        PaymentHeartItemActivity heart = open(PaymentHeartItemActivity.class, R.id.byAppBtn4);
        await(() -> "하트 50개".equals(text(heart, R.id.item_name_1)));
        click(heart, R.id.byAppBtn4);
        await(() -> logged("onError()"));
        // The T store path records an other.pay request marked with the device. It then ends in
        // the store's error, so no T store receipt is verified and the screen stays open.
        assertEquals("tstore", server.state().requests("other.pay").get(0).param("device"));
        assertTrue(server.state().requests("tstore.inapp.pay.verify").isEmpty());
        assertFalse(heart.isFinishing());
    }

    @Test
    public void aSavedPurchaseIsResentAndStaysSavedWhenRefused() {
        // commit writes synchronously, so the saved purchase is in place before the screen below
        // starts. params names mem_no, which the resend then carries.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("exist_payment_info", true)
                .putString("signed_data", "{\"productId\":\"lime50\",\"purchaseToken\":\"t1\"}").putString("signature", "c2ln")
                .putStringSet("params", Collections.singleton("mem_no")).putString("mem_no", "1001").commit();
        Robolectric.buildActivity(PaymentHeartItemActivity.class).setup();
        assertTrue(shown().startsWith("결제되었지만 지급되지 않은 항목"));
        ok();
        await(() -> !server.state().requests("inapp.pay.verify").isEmpty());
        standin.server.Request resend = server.state().requests("inapp.pay.verify").get(0);
        // The resend carries yn_retry Y together with the saved mem_no.
        assertEquals("Y", resend.param("yn_retry"));
        assertEquals("1001", resend.param("mem_no"));
        await(() -> "구매 영수증을 확인할 수 없습니다.".equals(shown()));
        // After the server refuses the receipt, the saved flag stays true, so the purchase is kept
        // for another try.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("exist_payment_info", false));
    }
}

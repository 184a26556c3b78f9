/*
 * Runs the web and bank payment screens against the test server as member 1001. pay opens a screen
 * for an item and waits until it has loaded the order page the server returned. follow fetches
 * that page itself and hands its toapp: callback to the screen's WebViewClient, as the page's own
 * navigation would. Tests complete orders directly on the server state between these two steps,
 * which decides whether the callback finds the order paid.
 */
package tordalix.mobile.conditionchat.tab.manager.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tordalix.mobile.conditionchat.tab.manager.payment.PaymentTest.app;
import static tordalix.mobile.conditionchat.tab.manager.payment.PaymentTest.click;
import static tordalix.mobile.conditionchat.tab.manager.payment.PaymentTest.ok;
import static tordalix.mobile.conditionchat.tab.manager.payment.PaymentTest.shown;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.PaymentState;
import standin.server.ServerTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.ResumeActivity;
import tordalix.mobile.conditionchat.ResumeReceiveActivity;
import tordalix.mobile.conditionchat.model.PreferenceStore;

/** Web payment pages, the bank transfer request and the return to the app, as member 1001. */
public class WebPaymentTest extends ServerTest {
    @Before
    public void signIn() {
        // Sets PaymentTest.app and the signed-in user. app is statically imported from there, so
        // it must be set before any helper here runs.
        new PaymentTest().signIn();
    }

    /** Opens the payment screen for an item and waits for the page the server gave it. */
    static WebView pay(Class<? extends Activity> screen, String itemNo) {
        Intent intent = new Intent(app, screen).putExtra("item_no", itemNo);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // A loaded URL means the screen has received its order page from the server.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /** Loads the page the WebView was given, as the WebView would, and follows the app callback it ends in. */
    static void follow(WebView web) throws Exception {
        // The page is fetched here directly, read whole and decoded as UTF-8.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            // The pattern takes the first toapp: address up to the next double quote; a page
            // without one fails the assertTrue.
            Matcher callback = Pattern.compile("toapp:[^\"]*").matcher(new String(in.readAllBytes(), "UTF-8"));
            assertTrue(callback.find());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback.group());
        }
    }

    @Test
    public void cardPaymentFailsUntilTheGatewayCompletesIt() throws Exception {
        WebView web = pay(PaymentByCardActivity.class, "1");
        follow(web);
        // The first order was never completed, so the callback reports failure and the hearts stay
        // at 20.
        assertEquals("결제가 완료되지 않았습니다.", shown());
        assertEquals(20, server.state().members.member(1001).hearts);

        web = pay(PaymentByCardActivity.class, "1");
        // Index 1 is the order from the second pay call; completing it credits the member before
        // the callback is followed.
        PaymentState.Order order = server.state().payments.orders.get(1);
        assertEquals("card", order.kind);
        server.state().payments.complete(server.state().members, order.no);
        follow(web);
        assertEquals("하트 50개 충전이 완료되었습니다.", shown());
        // 20 hearts plus the 50 in this pack gives 70.
        assertEquals(70, server.state().members.member(1001).hearts);
    }

    @Test
    public void paidMembershipReturnsToTheAppAsAMember() throws Exception {
        WebView web = pay(PaymentByCultureViaWebActivity.class, "14");
        // Order number 1 is the single order this test creates.
        server.state().payments.complete(server.state().members, 1);
        follow(web);
        Intent resume = shadowOf((Activity) web.getContext()).getNextStartedActivity();
        assertTrue(resume.getBooleanExtra("RegularPaymentByCard", false));
        // The paid membership turns the member's type into 3 on the server.
        assertEquals("3", server.state().members.member(1001).type);

        // The flag is set true first, so the false read after ok shows that ResumeActivity cleared
        // it.
        PreferenceStore.setLifeMember(app, true);
        Activity resumed = Robolectric.buildActivity(ResumeActivity.class, resume).setup().get();
        assertEquals("평생회원이 되신걸 축하합니다.", shown());
        ok();
        assertFalse("no membership payment is required any more", PreferenceStore.isLifeMember(app));
        assertTrue(resumed.isFinishing());
    }

    @Test
    public void phonePaymentPageClosesAndReturnLinksReachTheApp() {
        WebView web = pay(PaymentByPhoneViaWebActivity.class, "2");
        assertEquals("phone", server.state().payments.orders.get(0).kind);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/pay/close");
        assertTrue(((Activity) web.getContext()).isFinishing());

        // The page sits on the test server's own host and port, unlike the foreign address tried
        // below.
        String page = "http://localhost:" + server.state().port + "/pay/1";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("realranchat://ISPSuccess/" + page));
        // The ISPSuccess link must resolve to the ISP screen through the manifest, and the address
        // after the prefix is what that screen loads.
        assertEquals(PaymentByCardIspActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity isp = Robolectric.buildActivity(PaymentByCardIspActivity.class, link).setup().get();
        assertEquals(page, shadowOf((WebView) isp.findViewById(R.id.wv_request)).getLastLoadedUrl());
        Activity foreign = Robolectric.buildActivity(PaymentByCardIspActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("realranchat://ISPSuccess/https://pay.example.net/1"))).setup().get();
        assertNull("a page of another host stays out of the payment screen", shadowOf((WebView) foreign.findViewById(R.id.wv_request)).getLastLoadedUrl());

        Activity receive = Robolectric.buildActivity(ResumeReceiveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("realranchat://resume?type=card"))).setup().get();
        // The resume link is forwarded to ResumeActivity.
        assertEquals(ResumeActivity.class.getName(), shadowOf(receive).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageAddressesWithAPortLoadAndClose() {
        String host = "http://localhost:" + server.state().port;
        WebView web = pay(PaymentByCultureViaWebActivity.class, "14");
        // false means the client leaves an ordinary address with a port to the WebView to load,
        // while the close address with a port ends the screen.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/pay/next"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/pay/close");
        assertTrue(((Activity) web.getContext()).isFinishing());
    }

    @Test
    public void bankTransferNeedsTheTermsThenIsRecordedUnpaid() {
        // Item number and price go in as ints here, unlike the string item_no the web screens
        // take.
        Intent intent = new Intent(app, PaymentByBankbookActivity.class).putExtra("item_no", 3).putExtra("item_name", "하트 210개").putExtra("item_price", 20000);
        Activity bank = Robolectric.buildActivity(PaymentByBankbookActivity.class, intent).setup().get();
        ((EditText) bank.findViewById(R.id.name)).setText("홍길동");
        ((EditText) bank.findViewById(R.id.phone1)).setText("010");
        ((EditText) bank.findViewById(R.id.phone2)).setText("1234");
        ((EditText) bank.findViewById(R.id.phone3)).setText("5678");
        click(bank, R.id.okBtn);
        assertEquals("이용약관에 동의하셔야 결제가 가능합니다.", shown());
        ok();
        // Without the terms box checked, nothing is posted to the server.
        assertTrue(server.state().requests("pay.bank.post").isEmpty());

        ((CheckBox) bank.findViewById(R.id.checkBox)).setChecked(true);
        click(bank, R.id.okBtn);
        await(() -> shown() != null && shown().startsWith("무통장입금 신청이 접수되었습니다."));
        PaymentState.Order order = server.state().payments.orders.get(0);
        // The three phone fields are joined with dashes, and the order records item 3 with paid
        // false.
        assertEquals("홍길동 010-1234-5678 3 false", order.bankName + " " + order.bankMobile + " " + order.item.no + " " + order.paid);
        ok();
        assertTrue(bank.isFinishing());
    }
}

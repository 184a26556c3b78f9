/*
 * Runs the protected password change through AuthManager over TLS. Before the class, system
 * properties point the keystore and trust store at a PKCS12 file with its password and type. After
 * the class they are cleared, so later test classes run without them. The test types mismatched
 * and then matching passwords, reads each reply through answer, and checks the listener, the
 * member's new password and the server's record of a protected change.
 */
package tordalix.app.libs.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.ServerTest;
import tordalix.app.libs.R;
import tordalix.app.libs.auth.AuthManager;

/**
 * The protected password change, which the app sends over HTTPS: the stand-in serves TLS on its
 * port with the certificate in stubs/standin/standin-tls.p12, which this run trusts.
 */
public class PasswordChangeTest extends ServerTest {
    /**
     * These property names pair by index with the values in trustStandIn, so both arrays must keep
     * the same length and order.
     */
    private static final String[] TLS = {"standin.keystore", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    @BeforeClass
    public static void trustStandIn() {
        String[] values = {"stubs/standin/standin-tls.p12", "stubs/standin/standin-tls.p12", "standin", "PKCS12"};
        for (int i = 0; i < TLS.length; i++) System.setProperty(TLS[i], values[i]);
    }

    @AfterClass
    public static void forgetStandIn() {
        for (String key : TLS) System.clearProperty(key);
    }

    /**
     * Waits for a dialog that has a txt view, returns its text and presses OK. The 600 ms idle
     * lets delayed main-looper work from the click run before the next step.
     */
    static String answer() {
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.txt)).getText().toString();
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return text;
    }

    @Test
    public void protectedPasswordChangeGoesOverHttps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<String>();
        // 1001 is the member whose stored password and protected-change record are checked at the
        // end.
        new AuthManager(host, 3, AuthManager.PROTECT_PASSWD, null, null, 1001).setListener(new AuthManager.AuthCallback() {
            public void onAuthenticated() { told.add("authenticated"); }
            public void onReceived(String key) { told.add(key); }
            public void onFailed() { told.add("failed"); }
            public void onClosed() { told.add("closed"); }
        });
        Dialog change = ShadowDialog.getLatestDialog();
        ((TextView) change.findViewById(R.id.password01)).setText("new1234");
        ((TextView) change.findViewById(R.id.password02)).setText("new9999");
        change.findViewById(R.id.button1).performClick();
        // The mismatched pair is refused, with a message asking the user to check the new password
        // again.
        assertEquals("변경하실 비밀번호를 다시 확인을 해주세요.", answer());
        ((TextView) change.findViewById(R.id.password02)).setText("new1234");
        change.findViewById(R.id.button1).performClick();
        assertEquals("비밀번호 변경이 완료 되었습니다.", answer());
        // The listener heard the new password through onReceived and then onAuthenticated;
        // onFailed and onClosed were never called.
        assertEquals("[new1234, authenticated]", told.toString());
        assertEquals("new1234", server.state().members.member(1001).pw);
        assertTrue(server.state().accounts.protectedChanges.contains(1001));
    }
}

/*
 * Drives the app from its launcher against the test server and checks where start-up lands. A
 * device with no SIM number reaches gender selection without any auth request, and it still does
 * when the server's ad app list is empty. A known number signs member 1001 in and lists the first
 * club's women. A blocked member gets a message dialog, and its OK button leads back to gender
 * selection with no stored user number.
 */
package tordalix.mobile.conditionchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MemberState;
import standin.server.ServerTest;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.TableListActivity;

/**
 * Per RealTabs, without these shadows the main screen's tabs would only be recorded.
 * TableListActivity would then never be created, and grid() would have nothing to read.
 */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Manager.class, RealTabs.Clock.class})
public class StartTest extends ServerTest {
    @Test
    public void newInstallReachesGenderSelection() {
        Screens.setPhoneNumber(null);
        new Screens().launch().await(IntroGenSelectActivity.class);
        // An empty list means the app never asked the server to check an auth for this device.
        assertTrue(server.state().requests("chk.app.auth").isEmpty());
    }

    @Test
    public void refusedAdInfoStillStarts() {
        // Emptying the server's ad app list makes the ad info the app asks for come back empty,
        // and start-up must not stop on it.
        server.state().ads.apps.clear();
        Screens.setPhoneNumber(null);
        new Screens().launch().await(IntroGenSelectActivity.class);
    }

    @Test
    public void knownMemberReachesMainWithTheClubsMembers() {
        Screens.setPhoneNumber("+821012345678");
        Screens screens = new Screens().launch();
        screens.await(MainActivity.class);
        // Counts the server's members of club 1 with gen "F", which is the number of cells the
        // grid should end up showing.
        int womenOfFirstClub = 0;
        for (MemberState.Member member : server.state().members.members.values()) {
            if (member.clubNo == 1 && member.gen.equals("F")) womenOfFirstClub++;
        }
        // womenOfFirstClub changes inside the loop, so a lambda cannot capture it; this final copy
        // can.
        final int expected = womenOfFirstClub;
        // The && keeps grid() from running before TableListActivity.getInstance() returns an
        // instance.
        await(() -> TableListActivity.getInstance() != null && grid().getAdapter().getCount() == expected);
        assertEquals("1001", server.state().requests("chk.app.auth").get(0).param("mem_no"));
        assertEquals(1001, PreferenceStore.getUserNo(screens.current()));
    }

    @Test
    public void refusedSessionFallsBackToGenderSelection() {
        // Marking member 1001 blocked makes the server refuse that member's session.
        server.state().members.member(1001).blocked = true;
        Screens.setPhoneNumber("+821012345678");
        Screens screens = new Screens().launch();
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("이용이 정지된 회원입니다.", ((TextView) dialog.findViewById(R.id.txt)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        screens.await(IntroGenSelectActivity.class);
        // After the refusal the stored user number is expected to read back as -1.
        assertEquals(-1, PreferenceStore.getUserNo(screens.current()));
    }

    private static GridView grid() {
        return (GridView) TableListActivity.getInstance().findViewById(R.id.gridView);
    }
}

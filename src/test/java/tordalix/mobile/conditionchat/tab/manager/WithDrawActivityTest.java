/*
 * Runs account withdrawal as member 1001. The drop button and its confirmation alert lead to the
 * password step. A wrong password must bring back the mismatch message. The right password must
 * remove the member on the server and return the app to the intro screen with the login cleared.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tordalix.mobile.conditionchat.IntroGenSelectActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.ManagerActivity;

public class WithDrawActivityTest extends ManagerTest {
    @Test
    public void withdrawalNeedsThePasswordThenLogsOut() {
        signIn(1001, "M");
        // The hub stays open so that next(hub) can show which screen it starts once the withdrawal
        // logs out.
        ManagerActivity hub = open(ManagerActivity.class);
        WithDrawActivity withdraw = open(WithDrawActivity.class, new Intent(app(), WithDrawActivity.class).putExtra("memNo", 1001));
        tap(withdraw.findViewById(R.id.editDrop));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ((EditText) withdraw.findViewById(R.id.passwordEdt)).setText("wrong");
        tap(withdraw.findViewById(R.id.sendBtn));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt)).getText().toString().equals("비밀번호가 일치하지 않습니다."));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));

        ((EditText) withdraw.findViewById(R.id.passwordEdt)).setText("spring12");
        tap(withdraw.findViewById(R.id.sendBtn));
        await(() -> server.state().members.member(1001) == null);
        // get(1) reads the second member.exit request recorded, so an earlier one must exist for
        // this index to be valid.
        assertEquals("0", server.state().requests("member.exit").get(1).param("type_no"));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt)).getText().toString().equals("탈퇴 처리되었습니다."));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // Once the last dialog is dismissed, the stored user number is -1 and the saved
        // credentials are gone. The hub starts the intro screen and the withdrawal screen
        // finishes.
        assertEquals(-1, PreferenceStore.getUserNo(app()));
        assertEquals(IntroGenSelectActivity.class, next(hub));
        assertTrue(withdraw.isFinishing());
        assertNull(PreferenceStore.getLoginCredentials(app())[0]);
    }
}

package tordalix.mobile.conditionchat.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.MemberState;
import standin.server.ServerTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.RealTabs;
import tordalix.mobile.conditionchat.model.PreferenceStore;

/** The meeting screens' tests: a signed-in member, taps as a finger gives them, the dialogs shown. */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class})
public abstract class MeetingScreenTest extends ServerTest {
    /** Signs the member in on this device, as the start does; full members unless told otherwise. */
    protected MemberState.Member signIn(int no) {
        MemberState.Member member = server.state().members.member(no);
        member.type = "3";
        PreferenceStore.setUserNo(RuntimeEnvironment.getApplication(), no);
        PreferenceStore.setUserGen(RuntimeEnvironment.getApplication(), member.gen);
        return member;
    }

    /** Taps the view and lets its delayed handlers run. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** The row of a list as its adapter binds it. */
    protected static View row(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return adapter.getView(position, null, list);
    }

    /** Waits for the newest dialog to be one of the type and returns it. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The text of a MessageDialog. */
    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt)).getText().toString();
    }

    /** Waits for the next screen the app starts and returns its class name. */
    protected static String nextScreen() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }
}

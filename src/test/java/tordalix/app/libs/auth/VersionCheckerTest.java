/*
 * Runs VersionChecker against the server's version table. For the current version it calls
 * onProceed. For an older one it shows a MessageDialog whose OK opens the store page and calls
 * onCancel. check only constructs the checker and sets the callback, and no start call follows, so
 * the request begins from one of those two steps.
 */
package tordalix.app.libs.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ServerTest;
import tordalix.app.libs.R;
import tordalix.app.libs.dialog.MessageDialog;

public class VersionCheckerTest extends ServerTest {
    private boolean proceeded;
    private boolean cancelled;

    private Activity check() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VersionChecker(activity).setCallback(new VersionChecker.UpdateCallback() {
            public void onProceed() {
                proceeded = true;
            }

            public void onCancel() {
                cancelled = true;
            }
        });
        return activity;
    }

    @Test
    public void currentVersionProceeds() {
        check();
        // A current version calls onProceed without any dialog, and onCancel stays unset.
        await(() -> proceeded);
        assertFalse(cancelled);
    }

    @Test
    public void olderVersionMustUpdateFromTheStore() {
        // Setting the server's version entry for this package to {7, 0} turns the reply into a
        // required update.
        server.state().appVersions.put("tordalix.mobile.conditionchat", new int[]{7, 0});
        Activity activity = check();
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        await(() -> cancelled);

        assertFalse(proceeded);
        assertEquals("market://details?id=tordalix.mobile.conditionchat",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Exactly one chk.app.ver request was made, so the update path did not check again.
        assertTrue(server.state().requests("chk.app.ver").size() == 1);
    }
}

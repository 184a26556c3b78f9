package tordalix.mobile.conditionchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.ServerTest;
import tordalix.mobile.conditionchat.model.PreferenceStore;

/**
 * The main tabs' screens run for a member signed in on this device (as StartActivity leaves
 * PreferenceStore), with the tabs laid out as on a device (RealTabs).
 */
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Manager.class, RealTabs.Clock.class})
public abstract class MainTest extends ServerTest {
    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the member in on this device, as the session check does. */
    protected void signIn(int no) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The ad table is the app's process-wide singleton: a fresh app loads it from this test's server.
        org.robolectric.util.ReflectionHelpers.setStaticField(tordalix.app.ads.AdManager.class, "instance", null);
        PreferenceStore.setUserNo(app(), no);
        PreferenceStore.setUserGen(app(), server.state().members.member(no).gen);
    }

    protected static MainActivity main(String startUrl) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (startUrl != null) intent.putExtra("startUrl", startUrl);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** Runs the main looper, its clock going on as on a device (taps and delays), until the condition holds. */
    public static void tick(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits for a dialog of the type to show and returns it. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        tick(() -> showing(type) != null);
        return showing(type);
    }

    /** The last dialog of the type that is showing, or null. */
    public static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) found = type.cast(dialog);
        }
        return found;
    }

    /** Taps (again, until it acts) and returns the alert dialog that opens. */
    public static android.app.AlertDialog alert(Runnable tap) {
        android.app.AlertDialog[] found = new android.app.AlertDialog[1];
        tick(() -> {
            found[0] = showing(android.app.AlertDialog.class);
            if (found[0] == null) tap.run();
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the dialog's view and waits until the tap has acted. */
    public static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The next screen the activity (or the app) started, waiting for it. */
    public static Intent next(Activity activity) {
        Intent[] found = new Intent[1];
        tick(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }
}

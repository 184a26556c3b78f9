package tordalix.mobile.conditionchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app from its launcher under Robolectric: StartActivity is started with the MAIN /
 * LAUNCHER intent, and every activity the app then starts is created in turn, until no new
 * screen comes for a while.
 */
public class Screens {
    /** The screens reached, in order. */
    public final List<Activity> reached = new ArrayList<Activity>();
    private long lastStep;

    /** The SIM's phone number the app reads ("" or null: none). */
    public static void setPhoneNumber(String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    public Screens launch() {
        // Selecting a spinner's (the cover flow's) item as the platform does: told only on a change.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // An installed app is signed; under Robolectric its package has no signature until given one.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        reached.add(Robolectric.buildActivity(StartActivity.class, launcher).setup().get());
        return this;
    }

    /** Runs until the app shows the screen (or fails after 20 s). */
    public Activity await(Class<? extends Activity> screen) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            Activity last = current();
            if (screen.isInstance(last)) return last;
        }
        throw new AssertionError("never reached " + screen.getSimpleName() + "; at " + current());
    }

    /** Runs until no new screen has come for quiet ms (at most max ms in all). */
    public void settle(long quiet, long max) {
        long end = System.currentTimeMillis() + max;
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < quiet) {
            if (step()) lastChange = System.currentTimeMillis();
        }
    }

    /** The screen in front. */
    public Activity current() {
        return reached.get(reached.size() - 1);
    }

    /** Runs the main looper once and creates the activities started meanwhile. */
    @SuppressWarnings("unchecked")
    private boolean step() {
        // The main looper's clock follows the real one, so delayed work runs when it would on a device.
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastStep == 0 ? 0 : now - lastStep));
        lastStep = now;
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                reached.add(Robolectric.buildActivity(type, intent).setup().get());
                started = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return started;
    }

    /** The texts a screen shows: each visible TextView's (and button's) text, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's host under Robolectric, as on a device. Tabs: Robolectric's own shadows of TabActivity, ActivityGroup,
 * TabHost and TabSpec only record the tabs (no tab is laid out, no tab's activity starts); the
 * shadows here, named in @Config(shadows = ...), take their place. The first four shadow nothing,
 * so the platform's code runs. The platform's LocalActivityManager starts a tab's activity through
 * ActivityThread, which Robolectric does not run; Manager does that part with Robolectric's
 * activity controller: a tab's activity is created when its tab is first shown, with the tab
 * host's activity as its parent, and paused and resumed as the tabs change.
 */
public class RealTabs {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    /**
     * SystemClock.sleep, which Robolectric turns into a jump of its clock, sleeps for real off the
     * main thread, so that a worker thread that ticks once a second (CountdownTimer) does not spin.
     */
    @Implements(SystemClock.class)
    public static class Clock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowSystemClock.advanceBy(millis, TimeUnit.MILLISECONDS);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        @RealObject
        LocalActivityManager real;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
        private String current;
        private boolean resumed;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) {
            ActivityController<? extends Activity> controller = started.get(id);
            if (current != null && !current.equals(id) && resumed) started.get(current).pause();
            if (controller == null) {
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    controller = Robolectric.buildActivity(type, intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
                // Robolectric's ShadowActivity answers getParent() from its own field.
                org.robolectric.Shadows.shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
                controller.create().start().postCreate(null).resume();
                started.put(id, controller);
            } else if (!id.equals(current) || !resumed) {
                controller.resume();
            }
            current = id;
            resumed = true;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : started.get(current).get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected void dispatchResume() {
            if (current != null && !resumed) started.get(current).resume();
            resumed = current != null;
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (current != null && resumed) started.get(current).pause();
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            if (current != null) started.get(current).stop();
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            List<ActivityController<? extends Activity>> all = new ArrayList<ActivityController<? extends Activity>>(started.values());
            started.clear();
            current = null;
            for (ActivityController<? extends Activity> controller : all) controller.destroy();
        }
    }
}

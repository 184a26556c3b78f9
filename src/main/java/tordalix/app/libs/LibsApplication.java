/*
 * Application base that exposes an AppConfig taken from an annotation on the concrete subclass,
 * plus a process-wide status bar color that BaseActivity applies.
 */
package tordalix.app.libs;

import android.support.multidex.MultiDexApplication;

import tordalix.app.libs.config.AppConfig;

public class LibsApplication extends MultiDexApplication {
    private AppConfig appConfig;

    /**
     * -1 means unset; any other value is a color resource id, not a color.
     */
    private static int statusBarColor = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        // getClass() is the runtime subclass, so the annotation must sit there; without it
        // getAppConfig() returns null.
        appConfig = this.getClass().getAnnotation(AppConfig.class);
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public static int getStatusBarColor() {
        return statusBarColor;
    }

    public static void setStatusBarColor(int statusBarColor) {
        LibsApplication.statusBarColor = statusBarColor;
    }
}

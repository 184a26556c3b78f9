package tordalix.app.ads;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "tordalix.app.ads";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int timeout = 60;
    public static final String VERSION_NAME = "1.0.8";
}

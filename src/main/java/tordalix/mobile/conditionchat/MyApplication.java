package tordalix.mobile.conditionchat;

import android.util.Log;

import tordalix.app.ads.AdApplication;
import tordalix.app.ads.config.AdConfig;

/**
 * The application. Its two annotations are the app's and the ad library's settings; the hosts name
 * the server on this machine (README: the stand-in server listens on port 18080).
 */
@tordalix.app.libs.config.AppConfig(
        getMarket = "google",
        getHost = "localhost:18080",
        getPath = "/office/api.php",
        getDomain = "localhost:18080",
        getServerUrl = "http://localhost:18080/office/api.php",
        getUploadUrl = "office/s2/upload.php",
        getAppKey = "cc7-app-key-1042",
        getAuthKey = "cc7-auth-key-1042",
        getSecretKey = "cc7-secret-key-1042",
        getPublicKeyResId = R.raw.server_public_key,
        getAppKind = "mobile_android4",
        getAppId = "OA00675750",
        // The store products BillingActivity consumes once bought: heart packs and memberships.
        getSkuList = {"lime50", "lime100", "lime210", "lime321", "lime550", "regular180", "regular190", "regular200",
                "regular210", "regular220", "regular230", "regular240", "regular250", "regular260", "regular270", "regular280", "regular290"})
@AdConfig(getHost = "localhost:18080",
        // InMobi placement ids are numbers (AdMediator parses them); 0 names none.
        getInMobiBannerIdGoogle = "0", getInMobiBannerIdOther = "0",
        getInMobiInterstitialIdGoogle = "0", getInMobiInterstitialIdOther = "0")
public class MyApplication extends AdApplication {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Records a usage event (category, action, label, value) in the log.
     */
    public void logEvent(String category, String action, String label, String value) {
        Log.i("event", category + "/" + action + "/" + label + "/" + value);
    }
}

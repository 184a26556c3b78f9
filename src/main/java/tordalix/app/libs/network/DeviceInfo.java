package tordalix.app.libs.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * What the server is told about this device.
 */
public class DeviceInfo {
    private static final String PREFS = "tordalix.app.libs.device";

    /**
     * ANDROID_ID, or a random id kept in the app's preferences where the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) return id;

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * A key that ties a request to this device and app: SHA-1 of the device id and package name.
     */
    public static String getStrKey(Context context) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((getDeviceId(context) + context.getPackageName()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return getDeviceId(context);
        }
    }
}

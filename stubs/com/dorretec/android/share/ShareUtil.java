/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's settings helper: it keeps the SDK's values in
 * the app's preferences, gives this install an advertising id of its own (no Google Play services
 * here) and sets no interval between ads.
 */
package com.dorretec.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.UUID;

public class ShareUtil {
    public interface OnAdvertisingIdListener {
        void onAdvertisingId(String advertisingId);
    }

    public interface AdViewCodeCompleteListener {
        void AdViewCodeComplete(boolean adInterval);
    }

    private static final ShareUtil instance = new ShareUtil();

    public static ShareUtil getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void savePreferences(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).commit();
    }

    /** "1" when location use was turned on (AD3DView.setLoaction), else "0" or null. */
    public String getIsGPS(Context context) {
        return prefs(context, "Loaction").getString("Loaction", null);
    }

    public void getAdvertisingIdForResult(Handler handler, Context context, final OnAdvertisingIdListener listener) {
        SharedPreferences prefs = prefs(context, "mzAdvertising");
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        final String advertisingId = id;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdvertisingId(advertisingId);
            }
        });
    }

    public void setAdViewCode(Context context, String publisher, String media, String section, int adType,
                              int platform, String codeType, AdViewCodeCompleteListener listener) {
        prefs(context, "mzAdViewCode").edit().putString("publisher", publisher).putString("media", media)
                .putString("section", section).putString("codeType", codeType).commit();
        listener.AdViewCodeComplete(true);
    }

    /** Free memory of this process, in bytes. */
    public long getMemory() {
        return Runtime.getRuntime().freeMemory();
    }
}

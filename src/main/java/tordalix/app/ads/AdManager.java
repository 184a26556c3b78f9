/*
 * Process-wide singleton holding ad state from the server: id lists for types 1, 2, 3 and 4,
 * cursors into them, status and cap records, and blocked keywords. reportDeviceStats must run
 * first, because it stores the Context that requestAdInfo needs. It posts device stats and then
 * starts the poll handler, which calls requestAdInfo at once and every half hour. Each
 * requestAdInfo clears the cached lists before sending get.ad.info, with success and error both
 * delivered to infoHandler. Daily counts live in default SharedPreferences as JSON string arrays,
 * each under a caller-supplied key, and isCapReached reads them.
 */
package tordalix.app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import tordalix.app.ads.model.AdConfig;
import tordalix.app.ads.recommend.RecommendApp;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AdManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile AdManager instance = null;

    private AdManager() {}

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static AdManager getInstance() {
        if(instance == null) {

            synchronized (AdManager.class) {
                if(instance == null) {
                    instance = new AdManager();
                }
            }

        }

        return instance;
    }

    public interface AdListener2 {
        void onAdReady();
        void onAdFailed();
    }

    /**
     * Runs before every ad-info request so stale ids never mix with new ones. Lists are cleared
     * and set to null, so readers must cope with null. Fields it leaves alone (nextIndex1/2/4, the
     * cycle counters, adCount, impressionCount, display settings, cooldown and listener) keep
     * their values across reloads.
     */
    private void clearCache() {
        token = null;
        appNo = -1;
        ready = false;
        deviceChecked = false;
        statsSent = false;
        adLoaded = false;
        if(type1AdIds != null) {
            type1AdIds.clear();
            type1AdIds = null;
        }
        if(type2AdIds != null) {
            type2AdIds.clear();
            type2AdIds = null;
        }
        if(type4AdIds != null) {
            type4AdIds.clear();
            type4AdIds = null;
        }
        if(type3AdIds != null) {
            type3AdIds.clear();
            type3AdIds = null;
        }
        if(adItems != null) {
            adItems.clear();
            adItems = null;
        }
        if(blockedKeywords != null) {
            blockedKeywords.clear();
            blockedKeywords = null;
        }
        if(adCapRecords != null) {
            adCapRecords.clear();
            adCapRecords = null;
        }
        if(adStatusRecords != null) {
            adStatusRecords.clear();
            adStatusRecords = null;
        }
        currentType1Id = 0;
        currentType2Id = 0;
        currentType4Id = 0;
    }

    /**
     * Stored by reportDeviceStats and used by requestAdInfo, so polling must not start before it
     * is set.
     */
    Context context;
    public int appNo;
    public String token;
    boolean deviceChecked;
    boolean statsSent;
    boolean adLoaded;
    boolean ready;
    AdListener2 listener;
    public int adCount;
    public int currentType1Id;
    public int currentType2Id;
    public int currentType4Id;
    public ArrayList<Integer> type1AdIds;
    public ArrayList<Integer> type2AdIds;
    public ArrayList<Integer> type4AdIds;
    public ArrayList<Integer> type3AdIds;
    public ArrayList<AdConfig> adCapRecords;
    public ArrayList<AdConfig> adStatusRecords;
    public ArrayList<RecommendApp> adItems;
    ArrayList<String> blockedKeywords;
    private String userKey;
    private int cycleCount1 = 0, cycleCount2 = 0, cycleCount4 = 0;
    /**
     * Cleared by startCooldown and set back to true by its timer.
     */
    public boolean cooldownOver = true;

    public boolean enabled = false;
    public boolean debugMode = false;
    public int cooldownSeconds = 0;
    int impressionCount = 0;
    /**
     * Cursors into the type 1, 2 and 4 id lists; resetCycle moves them back to 0, and hasMoreAds
     * compares nextIndex1 with the type 1 list size.
     */
    public int nextIndex1 = 0, nextIndex2 = 0, nextIndex4 = 0;

    private void noOp() {
    }

    final void onAdDismissed() {
    }

    private int displayMode = 0;
    private int maxPercent = 100;
    private int displayType = 1;
    int adSequence = 0;

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    public String getUserKey() {
        return userKey;
    }

    /**
     * Linear search in the list for the given type; the Integer from the list is unboxed, so
     * values are compared, not references. A null list or a type other than 1, 2, 3 or 4 gives
     * false.
     */
    public boolean containsIdForType(int type, int id) {
        if(type == 1) {
            if(type1AdIds != null) {
                for (int i = 0; i < type1AdIds.size(); i++) {
                    if (id == type1AdIds.get(i)) {
                        return true;
                    }
                }
            }
            return false;
        } else if(type == 2) {
            if(type2AdIds != null) {
                for (int i = 0; i < type2AdIds.size(); i++) {
                    if (id == type2AdIds.get(i)) {
                        return true;
                    }
                }
            }
            return false;
        } else if(type == 4) {
            if(type4AdIds != null) {
                for (int i = 0; i < type4AdIds.size(); i++) {
                    if (id == type4AdIds.get(i)) {
                        return true;
                    }
                }
            }
            return false;
        } else if(type == 3) {
            if(type3AdIds != null) {
                for (int i = 0; i < type3AdIds.size(); i++) {
                    if (id == type3AdIds.get(i)) {
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Needs type2AdIds to be loaded, because clearCache sets it to null.
     */
    public int getType2Count() {
        return type2AdIds.size();
    }

    /**
     * Needs a loaded, non-empty type 2 list; returns its last element.
     */
    public int getLastType2Id() {
        return type2AdIds.get(type2AdIds.size() - 1);
    }

    public int getType1Count() {
        if(type1AdIds == null) {
            return 0;
        } else {
            return type1AdIds.size();
        }
    }

    public int getLastType1Id() {
        return type1AdIds.get(type1AdIds.size() - 1);
    }

    public int getType4Count() {
        if(type4AdIds == null) {
            return 0;
        } else {
            return type4AdIds.size();
        }
    }

    public int getLastType4Id() {
        return type4AdIds.get(type4AdIds.size() - 1);
    }

    /**
     * True when any status record has priority bit 1 set, or when type 1 ids remain past the
     * cursor: with 3 ids, nextIndex1 = 2 gives true and nextIndex1 = 3 gives false unless a record
     * is flagged.
     */
    public boolean hasMoreAds() {
        // Null lists count as holding no ads.
        return hasFlaggedAd(1) || (type1AdIds != null && nextIndex1 < type1AdIds.size());
    }

    public void setUserKey(String key) {
        this.userKey = key;
    }

    public int getImpressionCount() {
        return this.impressionCount;
    }

    /**
     * Any value other than 1 or 2 becomes 0.
     */
    private void setDisplayMode(int displayMode) {
        if(displayMode == 1 || displayMode == 2)
            this.displayMode = displayMode;
        else
            this.displayMode = 0;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getDisplayType() {
        return this.displayType;
    }

    /**
     * Bits 0x02 or 0x04 select mode 1 and are checked first, so 0x0A (0x02 and 0x08) also gives
     * mode 1; 0x08 or 0x10 alone gives mode 2. A type with none of these bits, e.g. 0x01, leaves
     * the mode unchanged, but the type is stored as given in every case.
     */
    public void setDisplayType(int type) {
        if((type & 0x02) > 0 || (type&0x04) > 0) {
            setDisplayMode(1);
        } else if((type & 0x08) > 0 || (type&0x10) > 0) {
            setDisplayMode(2);
        }
        this.displayType = type;
    }

    /**
     * Caps the value at 100 with no lower bound: 150 becomes 100 and -5 stays -5.
     */
    public void setMaxPercent(int percent) {
        this.maxPercent = percent > 100 ? 100 : percent;
    }

    public int getMaxPercent() {
        return maxPercent;
    }

    // Reloads the ad info every 30 minutes
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message posts the next one 30 × 60 × 1000 = 1,800,000 ms later, so one chain
            // keeps running until stopPolling removes the pending message 0.
            requestAdInfo();
            pollHandler.sendEmptyMessageDelayed(0, 30 * 60 * 1000);
        }
    };


    /**
     * With cooldownSeconds 0 the cooldown ends at once; otherwise a new Timer thread sets
     * cooldownOver back to true after cooldownSeconds × 1000 ms, e.g. 5 gives 5000 ms.
     */
    public void startCooldown() {
        cooldownOver = false;
        if(cooldownSeconds == 0) {
            cooldownOver = true;
        } else {
            TimerTask cooldownTask = new TimerTask() {
                @Override
                public void run() {
                    cooldownOver = true;
                }
            };
            (new Timer()).schedule(cooldownTask, cooldownSeconds * 1000);
        }
    }

    /**
     * Case-sensitive substring match against each blocked keyword, skipping null keywords; if no
     * keywords are loaded the result is false. text must be non-null when keywords exist.
     */
    public boolean containsKeyword(String text) {
        if(blockedKeywords != null) {
            for (String keyword : blockedKeywords) {
                if (keyword != null && text.indexOf(keyword) != -1)
                    return true;
            }
        }

        return false;
    }

    /**
     * Every bit of flag must be set in a record's priority: flag 3 matches priority 7 but not
     * priority 1. A null record list gives false.
     */
    public boolean hasFlaggedAd(int flag) {
        boolean result = false;
        for (int i = 0; adStatusRecords != null && i < adStatusRecords.size(); i++) {
            if((adStatusRecords.get(i).getPriority() & flag) == flag) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Only a four-entry record counts, read as date, device id and two counts. It applies only
     * when the date is today (yyyyMMdd) and the device id is this device's. The cap record with
     * the same title then compares the third entry against getImpressionLimit and the fourth
     * against getClickLimit; e.g. an impression limit of 10 with a stored "10" means the cap is
     * reached.
     */
    public boolean isCapReached(Context context, String title) {
        boolean result = false;

        ArrayList<String> records = loadRecords(context, title);
        if(records.size() == 4) {
            String deviceId = DeviceInfo.getDeviceId(context);
            String dateStr = records.get(0);
            String deviceIdStr = records.get(1);
            String count = records.get(2);
            String limit = records.get(3);
            String todayStr = null;

            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                todayStr = format.format(new Date());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(todayStr != null && todayStr.equals(dateStr) && deviceId.equals(deviceIdStr)) {
                if(adCapRecords != null) {
                    for(int i = 0;i < adCapRecords.size();i++) {
                        AdConfig adCap = adCapRecords.get(i);
                        if(adCap.getTitle().equals(title)) {
                            int dailyCount = adCap.getImpressionLimit();
                            int maxCount = adCap.getClickLimit();

                            if(dailyCount <= Integer.parseInt(count) || maxCount <= Integer.parseInt(limit)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores the list as one JSON array string under title and writes it synchronously with
     * commit; an empty list stores null, and a later loadRecords then returns an empty list.
     */
    public void saveRecords(Context context, String title, ArrayList<String> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }
        if (!list.isEmpty()) {
            editor.putString(title, jsonArray.toString());
        } else {
            editor.putString(title, null);
        }
        editor.commit();
    }

    /**
     * A missing key or unparseable JSON gives an empty list. optString turns each element into its
     * string form.
     */
    public ArrayList<String> loadRecords(Context context, String title) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(title, null);
        ArrayList<String> urls = new ArrayList<String>();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    String url = array.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return urls;
    }

    /**
     * Moves the cursor and cycle counter back to the first id of the given type; it does nothing
     * when that list is null or empty, or when the type is not 1, 2 or 4.
     */
    void resetCycle(int displayType) {
        if(displayType == 1) {
            if(type1AdIds != null && type1AdIds.size() > 0) {
                nextIndex1 = 0;
                cycleCount1 = 0;
                currentType1Id = type1AdIds.get(0);
            }
        } else if(displayType == 2) {
            if(type2AdIds != null && type2AdIds.size() > 0) {
                nextIndex2 = 0;
                cycleCount2 = 0;
                currentType2Id = type2AdIds.get(0);
            }
        } else if(displayType == 4) {
            if(type4AdIds != null && type4AdIds.size() > 0) {
                nextIndex4 = 0;
                cycleCount4 = 0;
                currentType4Id = type4AdIds.get(0);
            }
        }
    }

    /**
     * The application must be an AdApplication carrying the AdConfig annotation, since the host
     * comes from there. The stats request has no handlers. Calling stopPolling before posting
     * message 0 means repeated calls restart one poll chain instead of stacking several.
     */
    public void reportDeviceStats(Context context, String token) {
        this.context = context;
        HttpProtocol req = new HttpProtocol(context);
        req.setShowProgress(false);
        req.setHost(((AdApplication) context.getApplicationContext()).getAdConfig().getHost());
        req.setPath("/office/api_v2.php");
        req.addParam("device_name", DeviceInfo.getDeviceName(context));
        req.addParam("device_os_ver", DeviceInfo.getOsVersion(context));
        req.addParam("partner_code", "mobile_android");
        req.request("set.stats.device");

        stopPolling();
        pollHandler.sendEmptyMessage(0);
    }

    public void stopPolling() {
        pollHandler.removeMessages(0);
    }

    /**
     * clearCache runs first, so the old ad state is gone while the new request is in flight.
     */
    private void requestAdInfo() {
        clearCache();
        HttpProtocol req = new HttpProtocol(context);
        req.setShowProgress(false);
        req.setHost(((AdApplication) context.getApplicationContext()).getAdConfig().getHost());
        req.setPath("/office/api_v2.php");
        req.addParam("package_id", context.getApplicationInfo().packageName);
        // Only market "google" sends "google"; every other market sends "tstore", e.g. "tstore"
        // maps to 4 and "other" maps to 0, and both send "tstore".
        int store = ((LibsApplication)context.getApplicationContext()).getAppConfig().getMarket().equals("google")?2:((LibsApplication)context.getApplicationContext()).getAppConfig().getMarket().equals("tstore")?4:0;
        req.addParam("store", store == 2?"google":"tstore");
        req.addParam("os", "android");
        req.setSuccessHandler(infoHandler);
        req.setErrorHandler(infoHandler);
        req.request("get.ad.info");
    }

    /**
     * Receives both the success and the error result of get.ad.info.
     */
    private Handler infoHandler = new AdInfoHandler(this);

}

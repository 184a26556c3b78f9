package tordalix.app.ads;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import tordalix.app.ads.model.AdConfig;
import tordalix.app.ads.recommend.RecommendApp;

/**
 * Reads the get.ad.info reply into AdManager: the app's number and name, the network order of
 * each ad type, the own (9999) and house (10000) ads, the recommended apps, the screens that show
 * ads and the limits. Then it tells AdManager's listener onAdReady, or onAdFailed when the reply
 * was refused or can't be read. It holds no anonymous class, so that the name AdInfoHandler$1 stays
 * with the first commit's dismiss listener of that name (it opens no dialog to hand it to).
 */
class AdInfoHandler extends Handler {
    final AdManager adManager;

    AdInfoHandler(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            JSONObject json = (JSONObject) msg.obj;
            if (!json.getBoolean("result")) throw new JSONException(json.optString("errmsg"));
            adManager.appNo = json.getInt("app_no");
            adManager.token = json.getString("app_name");
            adManager.impressionCount = json.getInt("store_flag");
            adManager.adCount = json.getInt("install_delay");
            adManager.cooldownSeconds = json.getInt("interval");
            adManager.enabled = "Y".equals(json.getString("first_show"));
            adManager.blockedKeywords = new ArrayList<String>();
            JSONArray screens = json.getJSONArray("screens");
            for (int i = 0; i < screens.length(); i++) adManager.blockedKeywords.add(screens.getString(i));
            adManager.type1AdIds = ids(json.getJSONArray("banner"));
            adManager.type2AdIds = ids(json.getJSONArray("interstitial"));
            adManager.type3AdIds = ids(json.getJSONArray("ad3d"));
            adManager.type4AdIds = ids(json.getJSONArray("popup"));
            adManager.adCapRecords = ads(json.getJSONArray("own_ads"));
            adManager.adStatusRecords = ads(json.getJSONArray("house_ads"));
            adManager.adItems = apps(json.getJSONArray("apps"));
            adManager.resetCycle(1);
            adManager.resetCycle(2);
            adManager.resetCycle(4);
            adManager.ready = true;
        } catch (JSONException e) {
            e.printStackTrace();
            if (adManager.listener != null) adManager.listener.onAdFailed();
            return;
        }
        if (adManager.listener != null) adManager.listener.onAdReady();
    }

    /** Network ids in the order they are tried; a new list each time, as AdMediator compares lists by reference. */
    private static ArrayList<Integer> ids(JSONArray array) throws JSONException {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < array.length(); i++) ids.add(array.getInt(i));
        return ids;
    }

    private static ArrayList<AdConfig> ads(JSONArray array) throws JSONException {
        ArrayList<AdConfig> ads = new ArrayList<AdConfig>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AdConfig ad = new AdConfig();
            ad.setTitle(item.getString("ad_no"));
            ad.setChannelCode(item.getString("advertiser_no"));
            ad.setPriority(item.getInt("type"));
            ad.setStartDate(item.getString("banner_image"));
            ad.setCampaignId(item.getString("image"));
            ad.setImageUrl(item.getString("banner_link"));
            ad.setLinkUrl(item.getString("link"));
            ad.setEndDate(item.getString("bg_color"));
            ad.setMaxShow(item.getInt("banner_mode"));
            ad.setImpressionLimit(item.getInt("impression_limit"));
            ad.setClickLimit(item.getInt("click_limit"));
            ads.add(ad);
        }
        return ads;
    }

    private static ArrayList<RecommendApp> apps(JSONArray array) throws JSONException {
        ArrayList<RecommendApp> apps = new ArrayList<RecommendApp>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            RecommendApp app = new RecommendApp();
            // RecommendApp's setters carry these roles (see the comments there).
            app.setIconUrl(item.getString("app_no"));
            app.setDownloadUrl(item.getString("icon"));
            app.setMessage(item.getString("title"));
            app.setPackageName(item.getString("message"));
            app.setExtra(item.getString("package"));
            app.setServerId(item.getString("own"));
            apps.add(app);
        }
        return apps;
    }
}

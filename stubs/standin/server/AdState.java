/*
 * Part of the stand-in server (see StandInServer): the ad table that the ad methods (AdMethods)
 * answer from, and the counts they are told. Tests change it freely.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdState {
    /** An app that shows ads: its number and name. */
    public static class App {
        public final int no;
        public final String name;

        public App(int no, String name) {
            this.no = no;
            this.name = name;
        }
    }

    /**
     * An own or house ad. type: bits 1 banner, 2 interstitial, 4 popup. Its images are solid
     * placeholders of colour rgb. bannerMode: 1 banner on bgColor, 2 stretched. Limits are per
     * device and day.
     */
    public static class Ad {
        public final int no;
        public final int advertiser;
        public final int type;
        public final int rgb;
        public final String link;
        public String bgColor = "#202060";
        public int bannerMode = 1;
        public int impressionLimit = 100;
        public int clickLimit = 10;

        public Ad(int no, int advertiser, int type, int rgb, String link) {
            this.no = no;
            this.advertiser = advertiser;
            this.type = type;
            this.rgb = rgb;
            this.link = link;
        }
    }

    /** A recommended app; own ("Y") apps are listed last. */
    public static class RecommendedApp {
        public final int no;
        public final String title;
        public final String message;
        public final String packageName;
        public final boolean own;
        public final int rgb;

        public RecommendedApp(int no, String title, String message, String packageName, boolean own, int rgb) {
            this.no = no;
            this.title = title;
            this.message = message;
            this.packageName = packageName;
            this.own = own;
            this.rgb = rgb;
        }
    }

    /** A 3D ad of the MezzoMedia network's stand-in (get.ad.3d). */
    public static class Ad3D {
        public final String name;
        public final int rgb;
        public final String endDatetime;

        public Ad3D(String name, int rgb, String endDatetime) {
            this.name = name;
            this.rgb = rgb;
            this.endDatetime = endDatetime;
        }
    }

    /** A click told by set.click.try; set.click.success marks it. */
    public static class Click {
        public final int seq;
        public final String adNo;
        public final String adType;
        public final String platformNo;
        public boolean success;

        Click(int seq, String adNo, String adType, String platformNo) {
            this.seq = seq;
            this.adNo = adNo;
            this.adType = adType;
            this.platformNo = platformNo;
        }
    }

    public final Map<String, App> apps = new ConcurrentHashMap<String, App>();
    /** Stores whose users see ads: bits 2 google, 4 tstore. */
    public int storeFlag = 6;
    /** Minutes after install before interstitials, and seconds between them. */
    public int installDelay = 0;
    public int interval = 60;
    /** Whether the first interstitial call of a session shows one. */
    public boolean firstShow = true;
    /** Screens (activity names) that show ads. */
    public final List<String> screens = new ArrayList<String>(Arrays.asList(
            "TableListActivity", "RealChatListActivity", "ChatListActivity", "TableDetailActivity", "MeetingList"));
    /**
     * Network order per ad type: 1 Cauly, 2 T ad, 3 MezzoMedia, 5 ShallWeAd, 6 InMobi, 7 TNK, 8 AdMob,
     * 9 ElbeLor, 9999 own; house ads (10000) follow when all fail. ElbeLor's interstitial and exit ad
     * report nothing back, so AdMediator would wait on them: 9 is listed for banners only.
     */
    public final List<Integer> bannerOrder = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 5, 6, 8, 9, 9999));
    public final List<Integer> interstitialOrder = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 5, 8, 6, 7, 9999));
    public final List<Integer> ad3dOrder = new ArrayList<Integer>(Arrays.asList(3));
    public final List<Integer> popupOrder = new ArrayList<Integer>(Arrays.asList(1, 3, 5, 9999));
    public final List<Ad> ownAds = new ArrayList<Ad>();
    public final List<Ad> houseAds = new ArrayList<Ad>();
    public final List<RecommendedApp> recommendedApps = new ArrayList<RecommendedApp>();
    public final List<Ad3D> ads3d = new ArrayList<Ad3D>();

    /** Devices told by set.stats.device ("name / os version"). */
    public final List<String> devices = new ArrayList<String>();
    public final List<Click> clicks = new ArrayList<Click>();
    /** Counts keyed "ad_type/platform_no" (requests) or "ad_type/platform_no/banner_no". */
    public final Map<String, Integer> bannerRequests = new ConcurrentHashMap<String, Integer>();
    public final Map<String, Integer> displays = new ConcurrentHashMap<String, Integer>();
    public final Map<String, Integer> adClicks = new ConcurrentHashMap<String, Integer>();
    /** Recommended-app taps per app number, and 3D impressions per file. */
    public final Map<String, Integer> recommendClicks = new ConcurrentHashMap<String, Integer>();
    public final Map<String, Integer> impressions3d = new ConcurrentHashMap<String, Integer>();

    AdState() {
        apps.put("tordalix.mobile.conditionchat", new App(7, "컨디션채팅"));
        ownAds.add(new Ad(101, 5, 1 | 2 | 4, 0x3366CC, "http://localhost/landing/101"));
        houseAds.add(new Ad(201, 0, 1 | 2 | 4, 0xCC6633, "http://localhost/landing/201"));
        recommendedApps.add(new RecommendedApp(31, "오늘의 운세", "매일 보는 운세", "tordalix.mobile.fortune", false, 0x33AA55));
        recommendedApps.add(new RecommendedApp(32, "컨디션 메모", "우리 회사의 메모 앱", "tordalix.mobile.memo", true, 0xAA3355));
    }

    static void count(Map<String, Integer> counts, String key) {
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }

    public int count(Map<String, Integer> counts, Object... key) {
        StringBuilder joined = new StringBuilder();
        for (Object part : key) joined.append(joined.length() == 0 ? "" : "/").append(part);
        Integer count = counts.get(joined.toString());
        return count == null ? 0 : count;
    }
}

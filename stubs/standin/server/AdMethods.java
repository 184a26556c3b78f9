/*
 * Part of the stand-in server (see StandInServer): the methods that the ad library
 * (tordalix.app.ads) sends to /office/api_v2.php, answered from AdState, and get.ad.3d, which
 * stands for the MezzoMedia 3D ad server (com.dorretec's UrlManager names it).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

class AdMethods {
    static void register(StandInServer server) {
        // A device that runs the app.
        server.register("set.stats.device", (request, state) -> {
            state.ads.devices.add(request.need("device_name") + " / " + request.need("device_os_ver"));
            return Replies.ok();
        });

        // The ad setup of an app: who shows what, in which order, where and how often.
        server.register("get.ad.info", (request, state) -> {
            AdState ads = state.ads;
            AdState.App app = ads.apps.get(request.need("package_id"));
            if (app == null) throw new Replies.Refused("등록되지 않은 앱입니다.");
            int store = "google".equals(request.need("store")) ? 2 : 4;
            JSONArray apps = new JSONArray();
            for (AdState.RecommendedApp recommended : ads.recommendedApps) {
                apps.put(new JSONObject().put("app_no", "" + recommended.no)
                        .put("icon", state.putImage("app" + recommended.no, recommended.rgb))
                        .put("title", recommended.title).put("message", recommended.message)
                        .put("package", recommended.packageName).put("own", recommended.own ? "Y" : "N"));
            }
            return Replies.ok().put("app_no", app.no).put("app_name", app.name)
                    .put("store_flag", ads.storeFlag & store).put("install_delay", ads.installDelay)
                    .put("interval", ads.interval).put("first_show", ads.firstShow ? "Y" : "N")
                    .put("screens", new JSONArray(ads.screens))
                    .put("banner", new JSONArray(ads.bannerOrder)).put("interstitial", new JSONArray(ads.interstitialOrder))
                    .put("ad3d", new JSONArray(ads.ad3dOrder)).put("popup", new JSONArray(ads.popupOrder))
                    .put("own_ads", ads(state, ads.ownAds)).put("house_ads", ads(state, ads.houseAds))
                    .put("apps", apps);
        });

        // A tap on an own or house ad: the click gets a number, which the landing page reports back.
        server.register("set.click.try", (request, state) -> {
            AdState.Click click = new AdState.Click(state.ads.clicks.size() + 1, request.need("banner_no"),
                    request.need("ad_type"), request.need("platform_no"));
            state.ads.clicks.add(click);
            return Replies.ok().put("seq", click.seq);
        });

        // The landing page of a click was reached.
        server.register("set.click.success", (request, state) -> {
            int seq = request.needInt("seq");
            if (seq < 1 || seq > state.ads.clicks.size()) throw new Replies.Refused("잘못된 클릭입니다.");
            state.ads.clicks.get(seq - 1).success = true;
            return Replies.ok();
        });

        server.register("set.recommend.app.click", (request, state) -> {
            AdState.count(state.ads.recommendClicks, request.need("inflow_app_no"));
            return Replies.ok();
        });

        server.register("set.banner.request", (request, state) -> {
            AdState.count(state.ads.bannerRequests, request.need("ad_type") + "/" + request.need("platform_no"));
            return Replies.ok();
        });

        server.register("set.ad.display", (request, state) -> {
            AdState.count(state.ads.displays, key(request));
            return Replies.ok();
        });

        server.register("set.ad.click", (request, state) -> {
            AdState.count(state.ads.adClicks, key(request));
            return Replies.ok();
        });

        // The MezzoMedia network's stand-in: its 3D ads, as the 3D SDK reads them.
        server.register("get.ad.3d", (request, state) -> {
            String base = "http://localhost:" + state.port + "/netus/3d?method=set.ad.3d.impression&img_name=";
            JSONArray list = new JSONArray();
            for (AdState.Ad3D ad : state.ads.ads3d) {
                list.put(new JSONObject().put("img_name", ad.name).put("img_path", state.putImage("3d_" + ad.name, ad.rgb))
                        .put("end_datetime", ad.endDatetime).put("impression_api", base + ad.name)
                        .put("click_api", "http://localhost/landing/3d/" + ad.name));
            }
            return Replies.ok().put("error_code", "0").put("ad_type", list.length() > 0 ? "1" : "").put("list3d", list);
        });

        server.register("set.ad.3d.impression", (request, state) -> {
            AdState.count(state.ads.impressions3d, request.need("img_name"));
            return Replies.ok();
        });
    }

    private static String key(Request request) {
        return request.need("ad_type") + "/" + request.need("platform_no") + "/" + request.need("banner_no");
    }

    private static JSONArray ads(ServerState state, java.util.List<AdState.Ad> ads) throws Exception {
        JSONArray list = new JSONArray();
        for (AdState.Ad ad : ads) {
            list.put(new JSONObject().put("ad_no", "" + ad.no).put("advertiser_no", "" + ad.advertiser)
                    .put("type", ad.type).put("banner_image", state.putImage("ad" + ad.no + "_banner", ad.rgb))
                    .put("image", state.putImage("ad" + ad.no, ad.rgb)).put("banner_link", ad.link)
                    .put("link", ad.link).put("bg_color", ad.bgColor).put("banner_mode", ad.bannerMode)
                    .put("impression_limit", ad.impressionLimit).put("click_limit", ad.clickLimit));
        }
        return list;
    }
}

/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataBannerAD extends DataFields {
    public void setCmp_no(String value) {
        put("cmp_no", value);
    }

    public void setAd_group_no(String value) {
        put("ad_group_no", value);
    }

    public void setAd_no(String value) {
        put("ad_no", value);
    }

    public void setImg_path(String value) {
        put("img_path", value);
    }

    public void setImg_name(String value) {
        put("img_name", value);
    }

    public void setClick_option(String value) {
        put("click_option", value);
    }

    public void setClick_action_type(String value) {
        put("click_action_type", value);
    }

    public void setLanding_url(String value) {
        put("landing_url", value);
    }

    public void setBg_color(String value) {
        put("bg_color", value);
    }

    public void setWidth(String value) {
        put("width", value);
    }

    public void setHeight(String value) {
        put("height", value);
    }

    public void setEnd_datetime(String value) {
        put("end_datetime", value);
    }

    public void setImpression_api(String value) {
        put("impression_api", value);
    }

    public void setClick_api(String value) {
        put("click_api", value);
    }

    public void setClick_tracking_api(String value) {
        put("click_tracking_api", value);
    }

    public void setHtml(String value) {
        put("html", value);
    }
}

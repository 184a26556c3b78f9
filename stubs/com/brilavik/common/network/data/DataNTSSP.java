/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataNTSSP extends DataNTCommon {
    public void setAd_pd_attr(String value) {
        put("ad_pd_attr", value);
    }

    public void setCode_type(String value) {
        put("code_type", value);
    }

    public void setImg_path(String value) {
        put("img_path", value);
    }

    public void setLanding_url(String value) {
        put("landing_url", value);
    }

    public void setWidth(String value) {
        put("width", value);
    }

    public void setHeight(String value) {
        put("height", value);
    }

    public void setSsp_imp(String value) {
        put("ssp_imp", value);
    }

    public void setDsp_imp(String value) {
        put("dsp_imp", value);
    }

    public void setSsp_click(String value) {
        put("ssp_click", value);
    }

    public void setDsp_click(String value) {
        put("dsp_click", value);
    }

    public void setHtml(String value) {
        put("html", value);
    }

    public void setAdm(String value) {
        put("adm", value);
    }

    public void setBg_color(String value) {
        put("bg_color", value);
    }

    /** Whether the SSP click has been reported. */
    public enum SSPCLICK { NO, YES }

    public void setChk_ssp_click(SSPCLICK value) {
        put("chk_ssp_click", value.name());
    }

    public String getAd_pd_attr() {
        return get("ad_pd_attr");
    }
}

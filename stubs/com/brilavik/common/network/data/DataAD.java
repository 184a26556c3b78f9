/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataAD extends DataFields {
    public void setAd_group_no(String value) {
        put("ad_group_no", value);
    }

    public void setPkg_target(String value) {
        put("pkg_target", value);
    }

    public void setPkg_target_list(String value) {
        put("pkg_target_list", value);
    }

    public void setPkg_filter(String value) {
        put("pkg_filter", value);
    }

    public void setPkg_filter_list(String value) {
        put("pkg_filter_list", value);
    }
}

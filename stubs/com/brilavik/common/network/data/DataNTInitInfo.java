/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataNTInitInfo extends DataFields {
    public void setVersion(String value) {
        put("version", value);
    }

    public void setPkg_target_use(String value) {
        put("pkg_target_use", value);
    }

    public void setPkg_target_info_ver(String value) {
        put("pkg_target_info_ver", value);
    }

    public void setPkg_target_period(String value) {
        put("pkg_target_period", value);
    }

    public void setConf_period(String value) {
        put("conf_period", value);
    }

    public void setAb_interval(String value) {
        put("ab_interval", value);
    }
}

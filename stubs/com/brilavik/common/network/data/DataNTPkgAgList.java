/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataNTPkgAgList extends DataNTCommon {
    public void setSection_count(String value) {
        put("section_count", value);
    }

    public void setPackage_info(String value) {
        put("package_info", value);
    }

    public void setListSection(DataListSection list) {
        put("section", String.valueOf(list));
    }
}

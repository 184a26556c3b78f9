/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataSection extends DataFields {
    public void setPublisher_no(String value) {
        put("publisher_no", value);
    }

    public void setMedia_no(String value) {
        put("media_no", value);
    }

    public void setSection_no(String value) {
        put("section_no", value);
    }

    public void setAd_count(String value) {
        put("ad_count", value);
    }

    public void setListAD(DataListAD list) {
        put("ad", String.valueOf(list));
    }
}

/*
 * Replacement for the brilavik common SDK (see DataFields): the fields that the banner, interstitial
 * and ending ad replies share.
 */
package com.brilavik.common.network.data;

public class DataNTAdReply extends DataNTCommon {
    public void setRotatetime(String value) {
        put("rotatetime", value);
    }

    public void setRequest_id(String value) {
        put("request_id", value);
    }

    public void setAd_type(String value) {
        put("ad_type", value);
    }

    public void setUse_ssp(String value) {
        put("use_ssp", value);
    }

    public void setProduct_type(String value) {
        put("product_type", value);
    }

    public void setProduct_attr(String value) {
        put("product_attr", value);
    }

    public void setProduct(String value) {
        put("product", value);
    }

    public void setAd_count(String value) {
        put("ad_count", value);
    }
}

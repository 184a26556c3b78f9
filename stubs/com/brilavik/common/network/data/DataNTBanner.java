/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataNTBanner extends DataNTAdReply {
    public void setListBannerAD(DataListBannerAD list) {
        put("ad", String.valueOf(list));
    }
}

/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataNTInterstitial extends DataNTAdReply {
    public void setListInterAD(DataListInterAD list) {
        put("ad", String.valueOf(list));
    }
}

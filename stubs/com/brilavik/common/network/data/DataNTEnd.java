/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataNTEnd extends DataNTAdReply {
    public void setListEndAD(DataListEndAD list) {
        put("ad", String.valueOf(list));
    }
}

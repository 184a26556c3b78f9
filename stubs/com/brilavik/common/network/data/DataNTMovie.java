/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields): a VAST
 * response's version and its ads.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

public class DataNTMovie extends DataFields {
    private final ArrayList<DataMovieAD> ads = new ArrayList<DataMovieAD>();

    public void setVersion(String value) {
        put("version", value);
    }

    public void addAdList(DataMovieAD ad) {
        ads.add(ad);
        put("ad", String.valueOf(ads));
    }

    @Override
    public void clear() {
        super.clear();
        ads.clear();
    }
}

/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataMovieAD extends DataFields {
    public void setId(String value) {
        put("id", value);
    }

    public void setSequence(String value) {
        put("sequence", value);
    }

    public void setAdsystem_version(String value) {
        put("adsystem_version", value);
    }

    public void setAdtitle(String value) {
        put("adtitle", value);
    }

    public void setRequestid(String value) {
        put("requestid", value);
    }

    public void setError(String value) {
        put("error", value);
    }

    public void setImpression(String value) {
        put("impression", value);
    }

    public void setCreative_id(String value) {
        put("creative_id", value);
    }

    public void setCreative_sequence(String value) {
        put("creative_sequence", value);
    }

    public void setSkipoffset(String value) {
        put("skipoffset", value);
    }

    public void setDuration(String value) {
        put("duration", value);
    }

    public void setClickthrough(String value) {
        put("clickthrough", value);
    }

    public void setClicktracking(String value) {
        put("clicktracking", value);
    }

    public void setOffset(String value) {
        put("offset", value);
    }

    public void setDelivery(String value) {
        put("delivery", value);
    }

    public void setType(String value) {
        put("type", value);
    }

    public void setWidth(String value) {
        put("width", value);
    }

    public void setHeight(String value) {
        put("height", value);
    }

    public void setBitrate(String value) {
        put("bitrate", value);
    }

    public void setMediafile_src(String value) {
        put("mediafile_src", value);
    }

    private final java.util.ArrayList<DataTracking> tracks = new java.util.ArrayList<DataTracking>();

    public void addTrack(DataTracking track) {
        tracks.add(track);
        put("tracking", String.valueOf(tracks));
    }
}

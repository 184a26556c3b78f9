/*
 * Stand-in for the MezzoMedia (dorretec) 3D ad SDK's reply: error code, ad type ("4" unpaid) and
 * the ads.
 */
package com.dorretec.android.view.netus.network;

public class DataNT3D {
    private final String errorCode, adType;
    private final DataList3D list3d;

    public DataNT3D(String errorCode, String adType, DataList3D list3d) {
        this.errorCode = errorCode;
        this.adType = adType;
        this.list3d = list3d;
    }

    public String getError_code() {
        return errorCode;
    }

    public String getAd_type() {
        return adType;
    }

    public DataList3D getList3d() {
        return list3d;
    }
}

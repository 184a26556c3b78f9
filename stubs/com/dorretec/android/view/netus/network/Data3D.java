/*
 * Stand-in for the MezzoMedia (dorretec) 3D ad SDK's ad record: the file to play and its reports.
 */
package com.dorretec.android.view.netus.network;

public class Data3D {
    private final String imgName, imgPath, endDatetime, impressionApi, clickApi;

    public Data3D(String imgName, String imgPath, String endDatetime, String impressionApi, String clickApi) {
        this.imgName = imgName;
        this.imgPath = imgPath;
        this.endDatetime = endDatetime;
        this.impressionApi = impressionApi;
        this.clickApi = clickApi;
    }

    public String getImg_name() {
        return imgName;
    }

    public String getImg_path() {
        return imgPath;
    }

    public String getEnd_datetime() {
        return endDatetime;
    }

    public String getImpression_api() {
        return impressionApi;
    }

    public String getClick_api() {
        return clickApi;
    }
}

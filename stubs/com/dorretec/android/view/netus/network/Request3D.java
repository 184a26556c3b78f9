/*
 * Stand-in for the MezzoMedia (dorretec) 3D ad SDK's request: it asks the 3D ad server (see
 * UrlManager) and reads its JSON reply {error_code, ad_type, list3d: [{img_name, img_path,
 * end_datetime, impression_api, click_api}]} into a DataNT3D, or hands the reply to the given
 * parser.
 */
package com.dorretec.android.view.netus.network;

import android.content.Context;

import com.brilavik.common.network.parser.ParserNTCommon;
import com.brilavik.common.network.request.RequestNTCommon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class Request3D extends RequestNTCommon {
    private final ParserNTCommon parser;

    public Request3D(Context context, String url, ParserNTCommon parser) {
        super(context, url);
        this.parser = parser;
    }

    @Override
    protected Object parse(InputStream body) throws Exception {
        if (parser != null) return parser.doParser(context, body) ? parser.getResult() : null;
        JSONObject json = new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next());
        DataList3D list = new DataList3D();
        JSONArray ads = json.optJSONArray("list3d");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            list.add(new Data3D(ad.getString("img_name"), ad.getString("img_path"), ad.getString("end_datetime"),
                    ad.getString("impression_api"), ad.getString("click_api")));
        }
        return new DataNT3D(json.getString("error_code"), json.optString("ad_type"), list);
    }
}

/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's parameter builder: the 3D request's parameters,
 * URL-encoded, to follow UrlManager.url3D.
 */
package com.dorretec.android.network;

import android.content.Context;

import java.net.URLEncoder;

public class ParamManager {
    private final Context context;

    public ParamManager(Context context) {
        this.context = context;
    }

    public String getParam3D(String age, String email, String account, String gender, String publisher,
                             String media, String section, String count, String codeType) throws Exception {
        String[] names = {"age", "email", "account", "gender", "publisher", "media", "section", "count", "code_type", "package"};
        String[] values = {age, email, account, gender, publisher, media, section, count, codeType, context.getPackageName()};
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            params.append('&').append(names[i]).append('=').append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
        }
        return params.toString();
    }
}

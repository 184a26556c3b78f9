/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's address book: the 3D ad server it names is the
 * stand-in server on this machine (standin.server), whose get.ad.3d method answers from its table.
 */
package com.dorretec.android.network;

import android.content.Context;

import standin.server.StandInServer;

public class UrlManager {
    private static final UrlManager instance = new UrlManager();

    public static UrlManager getInstance() {
        return instance;
    }

    public String url3D(Context context) {
        return "http://localhost:" + StandInServer.configuredPort() + "/netus/3d?method=get.ad.3d";
    }
}

/*
 * Replacement for the brilavik common SDK's request listener: told how a request run by Nt ended.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

public interface OnConnectionListener {
    /** The device has no network connection; the request was not sent. */
    void onInternetNotSupport(Context context, RequestNTCommon request, Message msg);

    void onConnection(Context context, RequestNTCommon.CONNECTION connect, RequestNTCommon request, Message msg);
}

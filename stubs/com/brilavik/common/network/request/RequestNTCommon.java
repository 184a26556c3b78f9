/*
 * Replacement for the brilavik common SDK's request base: one HTTP request that Nt runs. The
 * parameters after the URL's "?" go as a form-encoded POST body; a 200 reply with a body is read
 * by parse() into getResult().
 */
package com.brilavik.common.network.request;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class RequestNTCommon {
    public enum CONNECTION { NETWORK_SUCCESS, NETWORK_FAIL, SERVER_FAIL, NETWORK_DATA_NULL }

    protected final Context context;
    private final String url;
    private OnConnectionListener listener;
    private Object result;

    protected RequestNTCommon(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setConnectionListener(OnConnectionListener listener) {
        this.listener = listener;
    }

    public OnConnectionListener getConnectionListener() {
        return listener;
    }

    public Object getResult() {
        return result;
    }

    /** Reads the reply body; what it returns becomes getResult(). */
    protected abstract Object parse(InputStream body) throws Exception;

    /** Sends the request on the calling thread and says how it went. */
    public CONNECTION run() {
        int query = url.indexOf('?');
        HttpURLConnection conn = null;
        byte[] body;
        try {
            conn = (HttpURLConnection) new URL(query < 0 ? url : url.substring(0, query)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (query >= 0) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(url.substring(query + 1).getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return CONNECTION.SERVER_FAIL;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) read.write(buffer, 0, n);
            in.close();
            body = read.toByteArray();
        } catch (Exception e) {
            return CONNECTION.NETWORK_FAIL;
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (body.length == 0) return CONNECTION.NETWORK_DATA_NULL;
        try {
            result = parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            return CONNECTION.SERVER_FAIL;
        }
        return result == null ? CONNECTION.NETWORK_DATA_NULL : CONNECTION.NETWORK_SUCCESS;
    }
}

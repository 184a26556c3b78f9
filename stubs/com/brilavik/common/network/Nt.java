/*
 * Replacement for the brilavik common SDK's request runner: it sends its requests one after
 * another on a worker thread and tells each request's listener the outcome on the handler's
 * thread. With checkNetwork set, a device without a connection gets onInternetNotSupport.
 */
package com.brilavik.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;

public class Nt {
    public interface OnProgressbarListener {
        void show();

        void hide();
    }

    private final Context context;
    private final Handler handler;
    private final boolean showProgress;
    private final boolean checkNetwork;
    private OnProgressbarListener progressbarListener;
    private volatile boolean cancelled;

    public Nt(Context context, Handler handler, boolean showProgress, boolean checkNetwork) {
        this.context = context;
        this.handler = handler;
        this.showProgress = showProgress;
        this.checkNetwork = checkNetwork;
    }

    public void setProgressbarListener(OnProgressbarListener listener) {
        progressbarListener = listener;
    }

    /** Later outcomes are no longer told. */
    public void cancel(boolean mayInterrupt) {
        cancelled = true;
    }

    public void execute(final RequestNTCommon... requests) {
        if (showProgress && progressbarListener != null) progressbarListener.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (RequestNTCommon request : requests) {
                    RequestNTCommon.CONNECTION connect = connected() ? request.run() : null;
                    tell(request, connect);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showProgress && progressbarListener != null) progressbarListener.hide();
                    }
                });
            }
        }).start();
    }

    private boolean connected() {
        if (!checkNetwork) return true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void tell(final RequestNTCommon request, final RequestNTCommon.CONNECTION connect) {
        final Message msg = Message.obtain();
        msg.obj = request.getResult();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnConnectionListener listener = request.getConnectionListener();
                if (cancelled || listener == null) return;
                if (connect == null) listener.onInternetNotSupport(context, request, msg);
                else listener.onConnection(context, connect, request, msg);
            }
        });
    }
}

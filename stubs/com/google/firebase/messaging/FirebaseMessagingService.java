/*
 * Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:firebase-messaging,
 * not served). The push service is not rebuilt: this is an Android Service that hands each push
 * delivered to it (an intent with action com.google.firebase.MESSAGING_EVENT whose string extras
 * are the push's data) to onMessageReceived on a worker thread, the way the library does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent != null) onMessageReceived(new RemoteMessage(intent.getExtras()));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

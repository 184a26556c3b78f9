/*
 * Stand-in for Firebase's instance-ID service base class (com.google.firebase:firebase-iid, not
 * served): an Android Service that calls onTokenRefresh when it is started (action
 * com.google.firebase.INSTANCE_ID_EVENT), as the library does when the token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

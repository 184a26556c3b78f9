/*
 * Registers the device's Firebase messaging token with the app server each time the token is
 * refreshed. onTokenRefresh subscribes to the "m4u" topic, reads the current token and passes it
 * to sendRegistrationToServer. That method gathers the stored member number, the app version code
 * and the device id, then posts a "set.gcm" ApiRequest on the main thread. Nothing is sent when
 * the member number is -1 or the package lookup fails.
 */
package tordalix.mobile.conditionchat.fcm;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.mobile.conditionchat.model.ApiRequest;
import tordalix.mobile.conditionchat.model.PreferenceStore;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {

        // The topic subscription is repeated on every refresh, before the token is read.
        FirebaseMessaging.getInstance().subscribeToTopic("m4u");

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "onTokenRefresh_Refreshed token: " + refreshedToken);

        // Send the token to the app server.
        sendRegistrationToServer(refreshedToken);

    }

    /**
     * Sends the token to the app server together with member and device info.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        // A stored value of -1 is treated as no member, and in that case no request is made.
        int userNo = PreferenceStore.getUserNo(this.getApplicationContext());

        try {
            final int memberNo = userNo;
            // If the app's own package info cannot be found, the NameNotFoundException catch at
            // the end stops the method silently, with no request.
            final int versionCode = this.getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionCode;
            final String deviceId = DeviceInfo.getDeviceId(this.getApplicationContext());
            if (memberNo != -1) {
                try {
                    //UI 쓰레드를 사용해서 처리함
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            ApiRequest request = new ApiRequest(FirebaseInstanceIDService.this.getApplicationContext());
                            // Error dialogs are turned off for this background registration.
                            request.setShowErrorDialog(false);
                            request.addParam("mem_no", memberNo + "");
                            // app_kind comes from the application config, so the application
                            // context must be a LibsApplication, or the cast throws inside the
                            // posted Runnable.
                            request.addParam("app_kind", ((LibsApplication) FirebaseInstanceIDService.this.getApplicationContext()).getAppConfig().getAppKind());
                            request.addParam("key", token);
                            request.addParam("ver", versionCode + "");
                            request.addParam("device_id", deviceId);
                            request.sendMethod("set.gcm");
                        }
                    });
                } catch (Throwable e) {
                    try{
                        e.printStackTrace();
                    }catch (Throwable e1){
                        e1.printStackTrace();
                        // Reached only if printing the first error itself throws; it posts the
                        // same registration without the app_kind parameter.
                        try{
                            //UI 쓰레드를 사용해서 처리함
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ApiRequest request = new ApiRequest(FirebaseInstanceIDService.this.getApplicationContext());
                                    request.setShowErrorDialog(false);
                                    request.addParam("mem_no", memberNo + "");
                                    request.addParam("key", token);
                                    request.addParam("ver", versionCode + "");
                                    request.addParam("device_id", deviceId);
                                    request.sendMethod("set.gcm");
                                }
                            });
                        }catch (Throwable e2){
                            e2.printStackTrace();
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}

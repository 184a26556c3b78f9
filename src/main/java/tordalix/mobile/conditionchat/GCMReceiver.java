/*
 * Forwards every broadcast it receives, whatever its action, to
 * FirebaseMessagingService.launchBookingScreen with the receiving context.
 */
package tordalix.mobile.conditionchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;

public class GCMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FirebaseMessagingService.launchBookingScreen(context);
    }
}

/*
 * Handles the install referrer broadcast by sending the "referrer" extra and the device id to the
 * server as a "set.path.inflow" request, with no progress indicator. Any exception while reading
 * the extras or building the request is caught and printed, so onReceive returns normally.
 */
package tordalix.app.libs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            try {
                String referrerId = intent.getExtras().getString("referrer");

                HttpProtocol api = new HttpProtocol(context);
                api.setShowProgress(false);
                api.addParam("path_inflow", referrerId);
                api.addParam("device_id", DeviceInfo.getDeviceId(context));
                api.request("set.path.inflow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

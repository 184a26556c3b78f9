/*
 * Broadcasts an install-referrer intent to the app itself. It then waits until the server has
 * stored, under this device's id, the exact referrer text, including its Korean characters and its
 * space.
 */
package tordalix.app.libs.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerTest;
import tordalix.app.libs.network.DeviceInfo;

public class InstallReferrerReceiverTest extends ServerTest {
    @Test
    public void referrerBroadcastIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=카톡&utm_medium=친구 초대"));

        String device = DeviceInfo.getDeviceId(app);
        await(() -> server.state().inflows.containsKey(device));
        assertEquals("utm_source=카톡&utm_medium=친구 초대", server.state().inflows.get(device));
    }
}

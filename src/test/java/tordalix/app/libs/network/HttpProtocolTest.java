/*
 * Sends a chk.app.ver request through HttpProtocol and checks where the reply goes: to the success
 * handler for a known app and to the error handler for an unknown one. Each handler is a
 * main-looper Handler that stores the message's JSONObject in a one-element array. The test can
 * then wait on that array and look at what the server received.
 */
package tordalix.app.libs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.Request;
import standin.server.ServerTest;

public class HttpProtocolTest extends ServerTest {
    /**
     * One-element arrays let the anonymous Handler write a result that the test reads afterwards.
     */
    private final JSONObject[] success = new JSONObject[1];
    private final JSONObject[] error = new JSONObject[1];

    private void checkVersion(String appName) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpProtocol request = new HttpProtocol(activity);
        request.addParam("app_name", appName);
        request.addParam("device_id", DeviceInfo.getDeviceId(activity));
        request.setSuccessHandler(keep(success));
        request.setErrorHandler(keep(error));
        request.request("chk.app.ver");
        // The wait ends on either handler, so a reply routed to the wrong one shows up as a failed
        // assert, not a timeout.
        await(() -> success[0] != null || error[0] != null);
    }

    private static Handler keep(final JSONObject[] into) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                into[0] = (JSONObject) msg.obj;
            }
        };
    }

    @Test
    public void replyGoesToSuccessHandler() throws Exception {
        checkVersion("tordalix.mobile.conditionchat");

        assertEquals(6, success[0].getJSONObject("info").getInt("ver"));
        Request sent = server.state().requests("chk.app.ver").get(0);
        // Only app_name and device_id were added above, so by_order and otp_key were added by
        // HttpProtocol itself.
        assertEquals("mobile_android", sent.param("by_order"));
        assertNotNull(sent.param("otp_key"));
    }

    @Test
    public void refusedReplyGoesToErrorHandler() throws Exception {
        checkVersion("no.such.app");

        assertEquals(null, success[0]);
        assertEquals("등록되지 않은 앱입니다.", error[0].getString("errmsg"));
    }
}

/*
 * Stand-in for the SK planet T store in-app payment plugin (com.skplanet.dodo.IapPlugin; not served
 * by Maven Central). The store is not rebuilt: no payment app answers here, so every payment request
 * is reported to the callback as an error and nothing is paid.
 */
package com.skplanet.dodo;

import android.content.Context;

import com.skplanet.dodo.helper.PaymentParams;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    private final String mode;

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    /**
     * mode is "development" or "release".
     */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    /**
     * Reports the request as failed through the callback and returns no response.
     */
    public IapResponse sendPaymentRequest(RequestCallback callback, PaymentParams params) {
        callback.onError("", "-1", "T store payment is not available (" + mode + "): " + params);
        return null;
    }

    public void exit() {
    }
}

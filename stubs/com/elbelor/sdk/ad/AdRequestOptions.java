/*
 * Stand-in for the ElbeLor ad SDK's request options; the stand-in SDK only needs the listener.
 */
package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;

public class AdRequestOptions {
    private final AdListener listener;

    private AdRequestOptions(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    public static class Builder {
        private final AdListener listener;

        public Builder(Context context, String spot, AdDimension dimension, AdListener listener) {
            this.listener = listener;
        }

        public Builder callbackBeforeCachingAssets(boolean callbackBeforeCaching) {
            return this;
        }

        public Builder numberToRequest(int count) {
            return this;
        }

        public AdRequestOptions build() {
            return new AdRequestOptions(listener);
        }
    }
}

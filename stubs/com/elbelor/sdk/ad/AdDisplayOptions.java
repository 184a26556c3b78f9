/*
 * Stand-in for the ElbeLor ad SDK's display options.
 */
package com.elbelor.sdk.ad;

public class AdDisplayOptions {
    public final int width;

    private AdDisplayOptions(int width) {
        this.width = width;
    }

    public static class Builder {
        private int width;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public AdDisplayOptions build() {
            return new AdDisplayOptions(width);
        }
    }
}

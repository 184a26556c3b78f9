/*
 * Stand-in for the T store plugin's payment request parameters (com.skplanet.dodo.helper.PaymentParams;
 * not served by Maven Central): the app id and product id of a payment request, with optional
 * product name, BP info and tid, set through Builder.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
    private final String appId;
    private final String productId;
    private final String productName;
    private final String bpInfo;
    private final String tid;

    private PaymentParams(Builder b) {
        appId = b.appId;
        productId = b.productId;
        productName = b.productName;
        bpInfo = b.bpInfo;
        tid = b.tid;
    }

    @Override
    public String toString() {
        return "PaymentParams[appId=" + appId + ", productId=" + productId + ", productName=" + productName
                + ", bpInfo=" + bpInfo + ", tid=" + tid + "]";
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String productName;
        private String bpInfo;
        private String tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder addBpInfo(String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}

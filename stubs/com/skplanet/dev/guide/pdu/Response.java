/*
 * Stand-in for the T store sample's response object (com.skplanet.dev.guide.pdu.Response; not served
 * by Maven Central): a plugin answer with its result code, transaction id and receipt.
 */
package com.skplanet.dev.guide.pdu;

public class Response {
    public Result result;

    public static class Result {
        public String code;
        public String txid;
        public String receipt;

        @Override
        public String toString() {
            return "Result[code=" + code + ", txid=" + txid + ", receipt=" + receipt + "]";
        }
    }

    @Override
    public String toString() {
        return "Response[result=" + result + "]";
    }
}

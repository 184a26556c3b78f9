/*
 * Replacement for the ElbeLor ad SDK's impression: here only its parse error, thrown when a
 * VAST tracking entry (an impression to report) can't be read.
 */
package com.elbelor.sdk.ad;

public class Impression {
    public static class ImpressionParseException extends Exception {
        public ImpressionParseException(String message) {
            super(message);
        }
    }
}

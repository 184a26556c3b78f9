/*
 * Replacement for the ElbeLor ad SDK's string helpers.
 */
package com.elbelor.sdk.util;

public class StringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /** Also true when both are null. */
    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}

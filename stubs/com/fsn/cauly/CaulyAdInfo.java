/*
 * Stand-in for the Cauly ad SDK's ad settings: the app code.
 */
package com.fsn.cauly;

public class CaulyAdInfo {
    final String appCode;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}

/*
 * Stand-in for the netus k1 3D ad player's callback: key/value events ("AD Status", "AD Action",
 * "Error").
 */
package com.netus.k1.ad;

public interface AdCallback {
    void onTrigger(String key, String value);
}

/*
 * Stand-in for the ElbeLor ad SDK's set of prepared ads. The stand-in prepares none, so this is
 * never handed out; popAd takes the next ad, or null.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.ad.vast.VideoAd;

import java.util.LinkedList;

public class AdContainer {
    private final LinkedList<VideoAd> ads = new LinkedList<VideoAd>();

    public VideoAd popAd() {
        return ads.poll();
    }
}

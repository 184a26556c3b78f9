/*
 * Stand-in for the ElbeLor ad SDK's ad sizes.
 */
package com.elbelor.sdk;

public enum AdDimension {
    BANNER
}

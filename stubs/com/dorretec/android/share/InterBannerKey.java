/*
 * Stand-in for the MezzoMedia (dorretec) ad SDK's key interface; AD3DView uses none of its keys.
 */
package com.dorretec.android.share;

public interface InterBannerKey {
}

/*
 * Stand-in for the ElbeLor ad SDK's request listener.
 */
package com.elbelor.sdk;

public interface AdListener {
    void adPrepared(AdContainer adContainer);

    void adNotFound();
}

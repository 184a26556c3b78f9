/*
 * Replacement for the brilavik common SDK's download listener. downloadResult: 0 downloaded, 1 the
 * download failed. downloadManager: 5 the file was already kept.
 */
package com.brilavik.common.downloadmanager;

public interface DownloadResultListener {
    void downloadResult(int error);

    void downloadManager(int status);
}

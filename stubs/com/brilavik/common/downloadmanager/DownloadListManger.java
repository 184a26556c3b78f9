/*
 * Replacement for the brilavik common SDK's download manager: it downloads a file into the app's
 * files folder once, remembers it (name -> end date) in the given preferences, and tells the
 * listener on the main thread after the set delay (milliseconds).
 */
package com.brilavik.common.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brilavik.common.MzLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadListManger {
    private final Context context;
    private final boolean log;
    private int delay;
    private File lastFile;

    public DownloadListManger(Context context, boolean log) {
        this.context = context;
        this.log = log;
    }

    public void setTime(int delay) {
        this.delay = delay;
    }

    /** The path of the file last downloaded or found. */
    public String downloadFileName() {
        return lastFile == null ? null : lastFile.getAbsolutePath();
    }

    public void create(final String url, final FileData fileData, final DownloadResultListener listener, final String prefName) {
        final File file = new File(context.getFilesDir(), fileData.getFileName());
        if (file.exists() && context.getSharedPreferences(prefName, Context.MODE_PRIVATE).contains(fileData.getFileName())) {
            lastFile = file;
            tell(listener, true, 5);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    lastFile = file;
                    context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit()
                            .putString(fileData.getFileName(), fileData.getEndDate()).commit();
                } catch (Exception e) {
                    error = 1;
                }
                if (log) MzLog.d("download " + url + " -> " + error);
                tell(listener, false, error);
            }
        }).start();
    }

    private void tell(final DownloadResultListener listener, final boolean kept, final int code) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (kept) listener.downloadManager(code);
                else listener.downloadResult(code);
            }
        }, delay);
    }
}

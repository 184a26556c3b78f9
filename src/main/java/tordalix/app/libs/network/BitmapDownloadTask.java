/*
 * Downloads one image with an HTTP GET on an AsyncTask worker thread, decodes it into a Bitmap,
 * and then stores it on the UI thread in ImageCache's shared static map and key list. When the
 * task is bound to an ImageView, the bitmap is cached and shown only if that view still holds the
 * DownloadDrawable pointing at this task. This keeps a view that was reused for another URL from
 * receiving a stale result. fetchBitmap returns null on a non-200 status or on any exception, so
 * callers get null rather than an error.
 */
package tordalix.app.libs.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 이미지 다운로드를 위한 AsyncTask
 *
 */
public class BitmapDownloadTask extends AsyncTask {

    /**
     * Key under which the result is stored in ImageCache.cache and cacheKeys.
     */
    public String url;
    /**
     * ImageCache.needsReload compares this with a newly requested URL; a match keeps this task
     * running instead of cancelling it.
     */
    public String pendingUrl;
    /**
     * Held weakly so a pending download does not keep a discarded view alive; get() may return
     * null by the time the result arrives.
     */
    private WeakReference<ImageView> imageViewRef;

    public BitmapDownloadTask(String url, ImageView imageView) {
        this.url = url;
        imageViewRef = new WeakReference<ImageView>(imageView);
    }

    /**
     * Used by ImageCache.loadBitmap, which blocks on get(), so the result is only cached and never
     * shown.
     */
    public BitmapDownloadTask(String url) {
        this.url = url;
        imageViewRef = null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast requires execute to receive a String[]; ImageCache passes new String[]{url},
        // while a plain Object[] would throw ClassCastException here.
        return download((String[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        showBitmap((Bitmap) object);
    }

    protected Bitmap download(String... params) {
        return fetchBitmap(params[0]);
    }

    protected void showBitmap(Bitmap btm) {
        // A cancelled task's bitmap becomes null, and that null is what gets cached and passed to
        // setImage.
        if (isCancelled())
            btm = null;

        if (imageViewRef != null) {
            ImageView imgView = imageViewRef.get();

            // The identity check rejects results for a view whose drawable now belongs to a newer
            // task or is no longer a DownloadDrawable; a collected view gives a null task and also
            // fails.
            if (this == findTask(imgView)) {
                ImageCache.cache.put(url, btm);
                ImageCache.cacheKeys.add(url);
                ImageCache.setImage(btm, imgView);
            }
        } else {
            ImageCache.cache.put(url, btm);
            ImageCache.cacheKeys.add(url);
        }
    }

    private BitmapDownloadTask findTask(ImageView imgView) {
        if (imgView != null) {
            Drawable drawable = imgView.getDrawable();

            if (drawable instanceof ImageCache.DownloadDrawable) {
                ImageCache.DownloadDrawable downloadedDrawable = (ImageCache.DownloadDrawable) drawable;

                return downloadedDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * Returns the decoded bitmap, or null on a non-200 status, an empty entity, an undecodable
     * body or any exception.
     */
    static Bitmap fetchBitmap(String urlString) {
        Bitmap btm = null;
        HttpClient client = new DefaultHttpClient();

        HttpGet get = new HttpGet(urlString);
        try {
            HttpResponse response = client.execute(get);
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader",
                        "Error " + statusCode + " while retrieving bitmap from " + urlString);

                return btm;
            }

            final HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream is = null;
                try {
                    is = entity.getContent();
                    final FlushedInputStream fis = new FlushedInputStream(is);
                    return BitmapFactory.decodeStream(fis);
                } finally {
                    if (is != null)
                        is.close();

                    // Releases the entity's connection even when decoding throws, before the
                    // exception reaches the outer catch.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Aborting releases the connection held by the failed GET; the method then falls
            // through and returns null.
            get.abort();
        }

        return btm;
    }

    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;

            // When in.skip returns 0 before EOF, the loop reads one byte and counts it. For
            // example, for n = 100 with a stream that skips nothing, bytes are read one at a time
            // until 100 are counted or read() returns -1.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);

                if (bytesSkipped == 0L) {
                    int b = read();

                    if (b < 0)
                        break; // we reached EOF
                    else
                        bytesSkipped = 1; // we read one byte
                }

                totalBytesSkipped += bytesSkipped;
            }

            return totalBytesSkipped;
        }
    }
}

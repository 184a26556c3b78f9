package tordalix.app.libs.network;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 이미지에 대한 캐싱을 처리
 *
 */
public class ImageCache {
    public static final int MAX_CACHE_SIZE = 50;
    public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    public static ArrayList<String> cacheKeys = new ArrayList<String>();

    /**
     * 이미지 다운로드
     * @param url - 이미지에 대한 서버 url
     * @param imageView - url로부터 다운로드 받은 이미지를 보여줄 ImageView
     */
    public static void load(String url, ImageView imageView) {
        Bitmap btm = cache.get(url);

        if (btm != null) {
            setImage(btm, imageView);
        } else if(needsReload(url, imageView)) {
            if(cache.size() > MAX_CACHE_SIZE)
                removeFromCache(cacheKeys.get(0));

            BitmapDownloadTask task = new BitmapDownloadTask(url, imageView);
            DownloadDrawable downloadedDrawable = new DownloadDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(new String[]{url});
        }
    }

    /**
     * 이미지를 뷰에 보여주지 않고 비트맵을 바로 return
     * @param url - 이미지에 대한 서버 url
     * @return Bitmap object
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap btm = cache.get(url);

        if (btm == null) {
            try {
                if(cache.size() > MAX_CACHE_SIZE)
                    removeFromCache(cacheKeys.get(0));

                BitmapDownloadTask task = new BitmapDownloadTask(url);
                btm = (Bitmap) task.execute(new String[]{url}).get();
            } catch (Exception e) {
                e.printStackTrace();
                btm = null;
            }
        }

        return btm;
    }

    /**
     * 캐시에 있는 데이터 가져옴. 캐시에 데이터 유무를 확실하게 파악하기 위해 사용됨.
     *
     * @param url - 이미지에 대한 서버 url
     * @return Bitmap object
     */
    public static Bitmap getCached(String url) {
        return cache.get(url);
    }

    /**
     * 캐시에 있는 데이터 삭제
     * @param url - 이미지에 대한 서버 url
     */
    public static void removeFromCache(String url) {
        cache.remove(url);
        cacheKeys.remove(url);
    }

    public static void setImage(Bitmap btm, ImageView imgView) {
        if (btm == null) {
            Log.e("trace", "imageDownloader setImage bitmap is Null!!");
        } else {
            int imageHeight = 0;
            int imageWidth = 0;
            int imageViewHeight = imgView.getHeight();
            int imageViewWidth = imgView.getWidth();

            if (imageViewHeight == 0 || imageViewWidth == 0) {
                // ImageView가 아직 레이아웃 되기 전이라면
                imgView.measure(0, 0);
                imageViewHeight = imgView.getMeasuredHeight();
                imageViewWidth = imgView.getMeasuredWidth();

            }

            if (imageViewHeight == 0 || imageViewWidth == 0) { // 뷰 크기를 알 수 없으면 원본 그대로 표시
                imgView.setImageBitmap(btm);
            } else {

                imageHeight = btm.getHeight();
                imageWidth = btm.getWidth();

                // 이미지가 imageview 크기보다 큰 경우에만 리사이징 시킨다.
                if (imageWidth > imageViewWidth || imageHeight > imageViewHeight) {
                    float wid_rate = (float) imageWidth / (float) imageViewWidth;
                    float hei_rate = (float) imageHeight / (float) imageViewHeight;

                    if (wid_rate > hei_rate) {
                        // 이미지 가로 / imageview 가로 길이의 값이 더 큰 경우
                        imageWidth = (int) ((float) imageWidth / wid_rate);
                        imageHeight = (int) ((float) imageHeight / wid_rate);

                    } else {
                        // 이미지 세로 / imageview 세로 길이의 값이 더 큰 경우
                        imageWidth = (int) ((float) imageWidth / hei_rate);
                        imageHeight = (int) ((float) imageHeight / hei_rate);
                    }

                    btm = Bitmap.createScaledBitmap(btm, imageWidth, imageHeight, true);
                }

                imgView.setImageBitmap(btm);
            }

        }
    }

    private static boolean needsReload(String url, ImageView imgView) {
        boolean result = true;

        BitmapDownloadTask task = getDownloadTask(imgView);

        if (task != null) {
            String pendingUrl = task.pendingUrl;

            if (pendingUrl != null && pendingUrl.equals(url)) {
                result = false;
            } else {
                task.cancel(true);
            }
        }

        return result;
    }

    private static BitmapDownloadTask getDownloadTask(ImageView imgView) {
        if (imgView != null) {
            Drawable drawable = imgView.getDrawable();

            if (drawable instanceof DownloadDrawable) {
                DownloadDrawable downloadedDrawable = (DownloadDrawable) drawable;

                return downloadedDrawable.getTask();
            }
        }

        return null;
    }

    static class DownloadDrawable extends ColorDrawable {

        private final WeakReference<BitmapDownloadTask> taskRef;

        public DownloadDrawable(BitmapDownloadTask task) {
            super(Color.TRANSPARENT);
            taskRef = new WeakReference<BitmapDownloadTask>(task);
        }

        public BitmapDownloadTask getTask() {
            return taskRef.get();
        }
    }
}

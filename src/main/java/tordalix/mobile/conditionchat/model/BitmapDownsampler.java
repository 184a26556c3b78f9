package tordalix.mobile.conditionchat.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDownsampler {

    public static Bitmap decodeSampledBitmap(String path) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /*
    * 이미지 사이즈를 축소시키는 메서드
    */
    private static int calculateInSampleSize(BitmapFactory.Options options) {
        int normalReqWidth = 500;
        int normalReqHeight = 625;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > normalReqHeight || width > normalReqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) normalReqHeight);
            final int widthRatio = Math.round((float) width / (float) normalReqWidth);

            // Choose the largest ratio as inSampleSize value
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}

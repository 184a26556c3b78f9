/*
 * Loads an image with Glide and places it in an ImageView, shrinking bitmaps larger than the view.
 * loadImage turns a relative path into a full URL, starts the Glide request on the UI thread and
 * passes the decoded bitmap to setImage. setImage measures the view, scales the bitmap if needed
 * and then shows an optional companion view. The Context must be an Activity, since both methods
 * cast it in order to run work on the UI thread.
 */
package tordalix.mobile.conditionchat.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageDownloader {
	public static void loadImage(final Context context, final String imageUrl, final ImageView imageView, 
			final ImageView visibilityView, final RequestManager requestManager) {
		String imgUrl = imageUrl;
		if(imgUrl != null && imgUrl.indexOf("http://") < 0) {
			imgUrl = ApiRequest.buildBaseUrl(context) + imgUrl;
		}
		final String fUrl = imgUrl;
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				// Glide's into() has to be called on the main thread, which is why the request is
				// posted there; asBitmap() makes the target receive a decoded Bitmap.
				requestManager.load(fUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
					@Override public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
						showBitmap(resource, glideAnimation);
					}
					public void showBitmap(Bitmap bitmap, GlideAnimation ga) {
						ImageDownloader.setImage(context, bitmap, imageView, visibilityView);
					}
				});
			}
		});
	}

	public static void setImage(final Context context, final Bitmap bitmap, final ImageView imageView, 
			final ImageView visibilityView) {
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				// 이미지 뷰 크기와 비트맵 크기에 따라...이미지 뷰에 맞게 비트맵을 이미지뷰 크기에 맞게 조절해 보여준다.
				if(bitmap == null) {
					// With no bitmap, the companion view ends up invisible and the image view is
					// left as it was.
					if(visibilityView != null) { if(bitmap != null) visibilityView.setVisibility(View.VISIBLE); else visibilityView.setVisibility(View.INVISIBLE); }
					Log.e("trace", "imageDownloader setImage bitmap is Null!!");
				} else
				try {
					int cw = imageView.getWidth();
					int ch = imageView.getHeight();
					if(cw == 0 || ch == 0) {
						// A view that has not been laid out yet reports zero, so measure(0, 0)
						// asks for its unconstrained size instead.
						imageView.measure(0, 0);
						cw = imageView.getMeasuredWidth();
						ch = imageView.getMeasuredHeight();
					}
					if(cw == 0 || ch == 0) {
						if(visibilityView != null) { if(bitmap != null) visibilityView.setVisibility(View.VISIBLE); else visibilityView.setVisibility(View.INVISIBLE); }
						imageView.setImageBitmap(bitmap);
					} else {
						int bw = bitmap.getWidth();
						int bh = bitmap.getHeight();
						if(bw > cw || bh > ch) {
							int target_width = bw;
							int target_height = bh;
							float bw_ratio = (float)bw / (float)cw;
							float bh_ratio = (float)bh / (float)ch;
							// Both sides are divided by the larger ratio, which keeps the aspect
							// ratio: an 800x400 bitmap in a 200x200 view gives ratios 4 and 2, so
							// it becomes 200x100.
							if(bw_ratio > bh_ratio) {
								target_width = (int)((float)bw / bw_ratio);
								target_height = (int)((float)bh / bw_ratio);
							} else {
								target_width = (int)((float)bw / bh_ratio);
								target_height = (int)((float)bh / bh_ratio);
							}
							Bitmap rbitmap = Bitmap.createScaledBitmap(bitmap, target_width, target_height, true);
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setImageBitmap(rbitmap);
						} else {
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setImageBitmap(bitmap);
						}
						if(visibilityView != null) { if(bitmap != null) visibilityView.setVisibility(View.VISIBLE); else visibilityView.setVisibility(View.INVISIBLE); }
					}
				} catch (Throwable e) {
					// Any failure, including running out of memory while scaling, is printed here
					// and leaves the image view and companion view as they were.
					e.printStackTrace();
				}
			}
		});
	}
}

/*
 * Shows full-size photos in a translucent dialog, either as one image or as a swipeable set. The
 * single-image constructor loads one URL into the imageEx view. The list constructor adds one
 * ImageView per URL to a HorizontalPager and jumps to the tapped position. The pager's switch
 * listener keeps currentPage in step with the shown screen, and the previous and next buttons read
 * it to step one screen at a time within the list's bounds.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.horizontalpager.HorizontalPager;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import java.util.ArrayList;

public class PhotoDialog extends Dialog {

	private RequestManager requestManager;

	private HorizontalPager pager; //디폴트 라이브러리에서는 Page가 아닌 Screen으로 표시됨.!!!!
	/**
	 * The switch listener writes this and the previous and next handlers read it; the list
	 * constructor seeds it with clickPosition.
	 */
	int currentPage;
	private final HorizontalPager.OnScreenSwitchListener screenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {

		@Override
		public void onScreenSwitched(final int index) {
			currentPage = index;
		}

	};

	@Override
	public void dismiss() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.dismiss();
	}

	public PhotoDialog(Context context, String strUri, RequestManager requestManager) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_photo_ex);

		ImageView image = (ImageView) findViewById(R.id.image);
		ImageView imageEx = (ImageView) findViewById(R.id.imageEx);

		this.requestManager = requestManager;

		// Nothing is loaded for a null or empty URL; otherwise every "thumb" in the URL is
		// replaced with "org" before loading.
		if (strUri != null && strUri.toString().length() > 0) {
			ImageDownloader.loadImage(context, strUri.replace("thumb", "org"), imageEx, null, this.requestManager);
		}

		// 이미지 클릭은 아무 동작도 하지 않음
		image.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
			}
		});

		ImageButton close = (ImageButton) findViewById(R.id.closeBtn);
		close.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				dismiss();
			}
		});
	}

	public PhotoDialog(Context context, final ArrayList<String> imageUrls, int clickPosition, RequestManager requestManager) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_photo_ex);

		this.requestManager = requestManager;

		ImageButton close = (ImageButton) findViewById(R.id.closeBtn);
		close.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				dismiss();
			}
		});

		ImageButton btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				if(currentPage != 0 ) {
					pager.setCurrentScreen(currentPage-1, true);
				}
			}
		});

		ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				// With three URLs the last index is 2, so a click while on page 2 does nothing.
				if(currentPage < imageUrls.size()-1) {
					pager.setCurrentScreen(currentPage+1, true);
				}
			}
		});

		pager = (HorizontalPager) findViewById(R.id.horizontal_pager);
		pager.setOnScreenSwitchListener(screenSwitchListener);
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView image = new ImageView(context);
			// An ImageView is added even for a null or empty URL, so screen index i always matches
			// imageUrls index i.
			if (imageUrls.get(i) != null && imageUrls.get(i).toString().length() > 0) {
				ImageDownloader.loadImage(context
						, imageUrls.get(i).replace("mobile", "org")
						, image, null, this.requestManager);
			}

			pager.addView(image);
		}
		currentPage = clickPosition;

		//실제 선택된 위치를 보여주는 작업
		if(clickPosition > -1) {
			pager.setCurrentScreen(clickPosition, false);
		}
	}
}

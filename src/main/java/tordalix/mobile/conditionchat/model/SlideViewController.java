/*
 * Shows a status container by playing slide_out_up and hides it ten seconds later with
 * slide_in_down. slideOut starts the show animation; showListener makes the container visible and,
 * at the end, scheduleHide queues message 0 on handler. That message plays the hide animation with
 * hideListener, which sets the container to GONE. The getters and setters swap the stored
 * animations and listeners.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;

public class SlideViewController {

	// 컨디션 상태 UI Animation 제어

	private TextView titleView = null;
	private Context context = null;

	RelativeLayout container = null;

	private Animation slideInAnimation = null, slideOutAnimation = null,
			fadeOutAnimation = null, fadeInAnimation = null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The listener is attached on every hide, so a replaced hideListener or
				// slideInAnimation takes effect at the next hide.
				slideInAnimation.setAnimationListener(hideListener);
				container.startAnimation(slideInAnimation);
				break;
			}
		}
	};

	Animation.AnimationListener hideListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			container.setVisibility(View.GONE);

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	};

	Animation.AnimationListener showListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			scheduleHide();
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {
			container.setVisibility(View.VISIBLE);
		}
	};

	Animation.AnimationListener idleListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	};

	Animation.AnimationListener spareListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	};

	public SlideViewController(Context c, TextView t, RelativeLayout l) {
		slideInAnimation = AnimationUtils.loadAnimation(c,
				R.anim.slide_in_down);
		slideOutAnimation = AnimationUtils.loadAnimation(c, R.anim.slide_out_up);
		fadeInAnimation = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils
				.loadAnimation(c, android.R.anim.fade_out);
		context = c;
		titleView = t;
		container = l;

		// INVISIBLE still takes layout space; the container becomes GONE only after its first
		// hide.
		container.setVisibility(View.INVISIBLE);
		// Attached once here, so setShowListener or setSlideOutAnimation called later leaves the
		// new listener or animation unattached.
		slideOutAnimation.setAnimationListener(showListener);
	}

	public void slideOut() {
		container.startAnimation(slideOutAnimation);
	}

	public void setDismissible(boolean d) {

	}

	private void scheduleHide() {
		// Each slideOut queues another hide and earlier ones are not removed, so two quick calls
		// give two hide animations.
		handler.sendEmptyMessageDelayed(0, 10 * 1000);
	}

	public Animation getSlideInAnimation() {
		return slideInAnimation;
	}

	public void setSlideInAnimation(Animation slideInAnimation) {
		this.slideInAnimation = slideInAnimation;
	}

	public Animation getSlideOutAnimation() {
		return slideOutAnimation;
	}

	public void setSlideOutAnimation(Animation slideOutAnimation) {
		this.slideOutAnimation = slideOutAnimation;
	}

	public Animation getFadeOutAnimation() {
		return fadeOutAnimation;
	}

	public void setFadeOutAnimation(Animation fadeOutAnimation) {
		this.fadeOutAnimation = fadeOutAnimation;
	}

	public Animation getFadeInAnimation() {
		return fadeInAnimation;
	}

	public void setFadeInAnimation(Animation fadeInAnimation) {
		this.fadeInAnimation = fadeInAnimation;
	}

	public Animation.AnimationListener getHideListener() {
		return hideListener;
	}

	public void setHideListener(Animation.AnimationListener hideListener) {
		this.hideListener = hideListener;
	}

	public Animation.AnimationListener getShowListener() {
		return showListener;
	}

	public void setShowListener(Animation.AnimationListener showListener) {
		this.showListener = showListener;
	}

	public Animation.AnimationListener getIdleListener() {
		return idleListener;
	}

	public void setIdleListener(Animation.AnimationListener idleListener) {
		this.idleListener = idleListener;
	}

	public Animation.AnimationListener getSpareListener() {
		return spareListener;
	}

	public void setSpareListener(Animation.AnimationListener spareListener) {
		this.spareListener = spareListener;
	}
}

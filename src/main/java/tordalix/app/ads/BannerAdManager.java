package tordalix.app.ads;

import android.content.Context;

/**
 * AdMediator under the name the app uses for the meeting lists' banners.
 */
public class BannerAdManager extends AdMediator {
    public BannerAdManager(Context context) {
        super(context);
    }
}

package tordalix.app.ads;

import android.content.Context;

/**
 * AdMediator under the name the app uses for the meeting lists' banners.
 */
public class AdBannerManager extends AdMediator {
    public AdBannerManager(Context context) {
        super(context);
    }
}

package tordalix.app.ads;

import android.content.Context;

/**
 * AdMediator under the name the app uses for the table detail screen's banner and interstitial.
 */
public class HandaAdManager extends AdMediator {
    public HandaAdManager(Context context) {
        super(context);
    }
}

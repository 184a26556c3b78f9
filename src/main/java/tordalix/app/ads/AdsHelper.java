package tordalix.app.ads;

import android.content.Context;

/**
 * AdMediator under the name the app uses for MainActivity's interstitials.
 */
public class AdsHelper extends AdMediator {
    public AdsHelper(Context context) {
        super(context);
    }
}

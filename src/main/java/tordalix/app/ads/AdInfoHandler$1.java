/*
 * Dismiss listener that forwards a dialog's dismissal to onAdDismissed on the given handler's
 * adManager field.
 */
package tordalix.app.ads;

import android.content.DialogInterface;

class AdInfoHandler$1 implements DialogInterface.OnDismissListener {
    final AdInfoHandler handler;

    AdInfoHandler$1(AdInfoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.adManager.onAdDismissed();
    }
}

/*
 * Shows a full-screen translucent guide layout that closes through its close button, passing the
 * view tree to ViewCleaner before the normal dismiss.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class GuideStreetRelationDialog extends Dialog {
    private boolean confirmed;

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }

    /**
     * The close button dismisses at once, with no delay and no flag set.
     */
    public GuideStreetRelationDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.layout_guide_street_relation);

        ImageButton guideCloseBtn = (ImageButton) findViewById(R.id.guideCloseBtn);

        guideCloseBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * A full-screen translucent dialog that loads the terms layout, can fill in its subject and
 * content text, and can resize its two main containers. On close it records that the terms were
 * not agreed, then clears its views before dismissing.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class TermsDialog extends Dialog {

    /**
     * The close handler sets this to false before dismissal, so getAgreed reads false after the
     * user closes the dialog.
     */
    private boolean agreed;
    public boolean getAgreed() {
        return this.agreed;
    }

    public TermsDialog(Context context, String title, String content) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_terms);

        ImageButton closeBtn = ((ImageButton)findViewById(R.id.closeBtn));
        closeBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                agreed = false;
                dismiss();
            }
        });

        RelativeLayout RLayoutMain = (RelativeLayout) findViewById(R.id.RLayoutMain);
        // RelativeLayout.LayoutParams takes sizes in pixels, so these boxes are 272 by 330 and 272
        // by 310 pixels at any screen density.
        RLayoutMain.setLayoutParams(
                new RelativeLayout.LayoutParams(272,330));

        RelativeLayout RLayoutMain2 = (RelativeLayout) findViewById(R.id.RLayoutMain2);
        RLayoutMain2.setLayoutParams(
                new RelativeLayout.LayoutParams(272,310));

        TextView tvSubject = (TextView) findViewById(R.id.tvSubject);
        tvSubject.setText(title);

        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent.setText(content);
    }

    /**
     * Builds the same dialog but sets no title, content or container sizes, so whatever the layout
     * defines is kept.
     */
    public TermsDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_terms);

        ImageButton closeBtn = ((ImageButton)findViewById(R.id.closeBtn));
        closeBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                agreed = false;
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Passes the window's view tree to ViewCleaner before the base dismissal;
        // WhatAboutMeDialog overrides dismiss in the same way.
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }
}

/*
 * Reports a meeting result with a success or failure image. Its OK and close buttons set confirmed
 * after a 300 ms delay and then dismiss.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class MeetingSuccessDialog extends Dialog {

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

    public MeetingSuccessDialog(Context context, String result) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_meeting_sucess_ok);

        ImageView topLayout = (ImageView) findViewById(R.id.middleLay);
        final Button ok = (Button) findViewById(R.id.ok);

        // Only the exact string "N" shows the failure image; null, empty or any other value shows
        // the success image.
        if (result != null && result.equals("N")) {
            topLayout.setBackgroundResource(R.drawable.pop_img_fail);
        } else {
            topLayout.setBackgroundResource(R.drawable.pop_img_success);
        }

        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmed becomes true only when the delayed runnable runs, just before
                // dismissal.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmed = true;

                        dismiss();
                    }
                }, 300);
            }
        });
        // The OK button is made visible whatever the result.
        ok.setVisibility(View.VISIBLE);

        ImageButton closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button sets confirmed to false on the same 300 ms delay.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        confirmed = false;

                        dismiss();
                    }
                }, 300);
            }
        });
    }
}

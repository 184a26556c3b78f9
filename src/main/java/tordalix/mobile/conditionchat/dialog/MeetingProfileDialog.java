/*
 * Shows a meeting partner's profile image with OK and close buttons. After a 300 ms delay, each
 * button sets confirmed to true or false and dismisses; the caller reads isConfirmed afterwards.
 * The image is loaded through ImageDownloader with the Glide RequestManager the caller passes in.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestManager;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class MeetingProfileDialog extends Dialog {

    private ImageView profileImage;
    private ImageButton closeButton;

    private int pendingResult;
    private RelativeLayout progressLayout;
    private boolean closable;
    private boolean confirmed;
    private Context context;

    public boolean isConfirmed() {
        return confirmed;
    }

    public MeetingProfileDialog(final Context context, String image, int tid, boolean closable, RequestManager glide_rm) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_meeting_profile);

        pendingResult = 0;
        this.context = (Context) context;

        closeButton = (ImageButton) findViewById(R.id.close);
        this.closable = closable;
        progressLayout = (RelativeLayout) findViewById(R.id.meeting_profile_pg);
        profileImage = (ImageView) findViewById(R.id.meeting_profileIv);

        Button okButton = (Button) findViewById(R.id.ok);

        // A null or empty image string skips loading and leaves the image view as inflated.
        if (image != null && image.toString().length() > 0) {
            ImageDownloader.loadImage(context, image, profileImage, null, glide_rm);
        }

        // confirmed is written inside the delayed runnable, so it keeps its previous value for the
        // 300 ms before dismissal.
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmed = true;
                        dismiss();
                    }
                }, 300);
            }
        });

        closeButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Close yields false the same way OK yields true, also after the 300 ms
                        // delay.
                        confirmed = false;

                        dismiss();
                    }
                }, 300);
            }
        });
    }

    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }
}

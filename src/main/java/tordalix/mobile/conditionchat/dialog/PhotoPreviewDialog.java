/*
 * Shows an image decoded at reduced size from a URI string and lets the user rotate it in
 * 90-degree steps. It records whether OK was pressed, and callers then read isConfirmed and
 * getBitmap. Cancel and load both decline.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.BitmapDownsampler;
import tordalix.mobile.conditionchat.util.ViewCleaner;

public class PhotoPreviewDialog extends Dialog {

    /**
     * Always the image currently displayed; each rotation replaces it.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private boolean confirmed;
    private EditText editText;

    public PhotoPreviewDialog(Context context, String uri) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(R.layout.dialog_add_photo);

        imageView = (ImageView) findViewById(R.id.image);

        bitmap = BitmapDownsampler.decodeSampledBitmap(uri);
        imageView.setImageBitmap(bitmap);

        Button rotateButton = (Button) findViewById(R.id.rotateBtn);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateImage();
            }
        });

        Button okButton = (Button) findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decline();
            }
        });

        Button loadButton = (Button) findViewById(R.id.loadBtn);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves exactly like cancel: confirmed becomes false and the dialog closes.
                decline();
            }
        });
    }

    private void rotateImage() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        // The matrix rotates the whole bitmap into a new one with width and height swapped, so a
        // 400x300 image becomes 300x400. The true argument enables filtering.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // The source is recycled only after the copy exists, and the view is switched to the new
        // bitmap right after, so the recycled one is not drawn.
        bitmap.recycle();
        bitmap = rotatedBitmap;

        imageView.setImageBitmap(bitmap);
    }

    private void confirm() {
        confirmed = true;
        dismiss();
    }

    private void decline() {
        confirmed = false;
        dismiss();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Returns the current, possibly rotated bitmap, whatever button closed the dialog.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void dismiss() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }
}

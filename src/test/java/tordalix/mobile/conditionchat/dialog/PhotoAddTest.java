/*
 * Checks that adding a photo reaches the server and can be downloaded again. A 40x50 PNG is
 * written to the cache dir, and a provider registered under the authority "media" answers every
 * query with that file's path. The test then walks PhotoAddActivity to GallayActivity, through the
 * pick and crop steps, and back. Each result is handed over by hand with receiveResult, because
 * Robolectric starts no real gallery or crop app. Finally the server must hold one photo whose
 * served bytes equal the uploaded file part.
 */
package tordalix.mobile.conditionchat.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.server.MemberState;
import tordalix.mobile.conditionchat.MainTest;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.GallayActivity;

public class PhotoAddTest extends MainTest {
    /** The gallery: one picture, stored at PATH. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. It must be set before the first
         * query.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order, and always returns a single row whose
         * "_data" column holds path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedAndCroppedPhotoIsUploadedAndServedBack() throws Exception {
        signIn(1001);
        File picture = new File(app().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        PhotoAddActivity add = start(PhotoAddActivity.class, new Intent().putExtra("from_method", "street_love"));
        add.findViewById(R.id.photoAddIv).performClick();
        Intent toGallery = next(add);
        // A copy of the intent the add screen sent, so the gallery screen starts as it would from
        // that request.
        GallayActivity gallery = start(GallayActivity.class, new Intent(toGallery));
        Intent pick = next(gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = next(gallery);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries an empty intent. The gallery screen is expected to use the
        // picture it already has.
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The gallery's own result is passed back to the add screen as the answer to toGallery,
        // closing the loop a device would close.
        shadowOf(add).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        add.findViewById(R.id.addOkBtn).performClick();
        tick(add::isFinishing);
        MemberState.Member member = server.state().members.member(1001);
        assertEquals(1, member.photos.size());
        // Downloads the photo over HTTP from the local server, using the path the server recorded
        // for it.
        byte[] served = read(new URL("http://localhost:18080/" + member.photos.get(0).path).openStream());
        assertEquals(1, server.state().requests("photo.upload.v2").size());
        // Compares the bytes the server serves with the "upload_file[1]" part of the single upload
        // request.
        assertArrayEquals(server.state().requests("photo.upload.v2").get(0).file("upload_file[1]"), served);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a 4096-byte buffer, read returns -1 only at the end of the stream, which is when
        // the loop stops.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}

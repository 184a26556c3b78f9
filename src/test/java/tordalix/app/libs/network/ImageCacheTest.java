/*
 * Loads an image served by the test server into a 32-pixel ImageView through ImageCache. It checks
 * both the size of the cached bitmap and the smaller bitmap the view shows.
 */
package tordalix.app.libs.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.ServerTest;

public class ImageCacheTest extends ServerTest {
    @Test
    public void loadsServedImageIntoView() {
        String url = server.state().putImage("photo1", 0xFF3366);
        ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // The view is laid out at 32 by 32 before the load, and that is the width the displayed
        // bitmap is expected to fit.
        view.layout(0, 0, 32, 32);

        ImageCache.load(url, view);
        await(() -> view.getDrawable() instanceof BitmapDrawable);

        // The cache holds the full 64-pixel bitmap, not the scaled copy.
        assertEquals(64, ImageCache.getCached(url).getWidth());
        // Larger than the view, so it is shown scaled down to fit.
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}

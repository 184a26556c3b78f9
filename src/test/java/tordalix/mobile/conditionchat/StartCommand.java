package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.server.ServerTest;

/**
 * The README's start command (not a test; run with -Dtest=StartCommand): starts the stand-in
 * server and the app from its launcher, runs until no new screen has come for 3 s, prints each
 * screen reached with the texts it shows, and writes a PNG of the last one.
 * -Dphone=010-1234-5678 gives the device that SIM number (without it the device has none);
 * -Dpng=FILE names the picture (target/last-screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class,
        RealTabs.Tabs.class, RealTabs.Manager.class, RealTabs.Clock.class})
public class StartCommand extends ServerTest {
    @Test
    public void start() throws Exception {
        String phone = System.getProperty("phone", "");
        Screens.setPhoneNumber(phone.isEmpty() ? null : phone);
        Screens screens = new Screens().launch();
        screens.settle(3000, 60000);

        for (Activity screen : screens.reached) {
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
            for (String text : Screens.texts(screen.getWindow().getDecorView())) System.out.println("   " + text.replace("\n", " / "));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName());
            for (String text : Screens.texts(dialog.getWindow().getDecorView())) System.out.println("   " + text.replace("\n", " / "));
        }

        File png = new File(System.getProperty("png", "target/last-screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        try {
            picture(screens.current(), dialog != null && dialog.isShowing() ? dialog : null).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("last screen: " + png.getAbsolutePath());
    }

    /** The screen as drawn, with a showing dialog drawn over it in the middle. */
    private static Bitmap picture(Activity screen, Dialog dialog) {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}

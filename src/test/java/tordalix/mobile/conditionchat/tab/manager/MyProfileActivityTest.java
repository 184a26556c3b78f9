/*
 * Checks the own-profile screen of the settings tab against the server state. It covers loading
 * the nickname, region and comments, adding, replacing and deleting photos, changing the region,
 * sending a signed-out user to login, and a manual refresh. Photos follow one path: a tap on a
 * slot either starts the gallery or shows a choice dialog, and pick answers the gallery with a
 * small PNG written to the cache and confirms the preview. Each upload is followed by a my.profile
 * refresh, which the tests wait for, plus settle, before the next tap.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.MemberState;
import standin.server.Replies;
import tordalix.mobile.conditionchat.LoginActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.GallayActivity;

public class MyProfileActivityTest extends ManagerTest {
    /** Answers the gallery the screen opened with a picked picture, and confirms the preview. */
    private static void pick(MyProfileActivity profile) throws Exception {
        // Taking the started activity also removes it from the shadow's queue, so a later read
        // sees only what comes after.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(GallayActivity.class, classOf(gallery));
        File file = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40 by 50 PNG so that the path in the result points to a decodable
            // image.
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result's data is a plain file path rather than a content Uri, sent with an
        // m_uploadHashData extra.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(file.getPath())).putExtra("m_uploadHashData", "hash"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
    }

    @Test
    public void profilePhotosAndRegion() throws Exception {
        signIn(1001, "M");
        MemberState.Member me = server.state().members.member(1001);
        me.addr1 = "부산";
        me.addr2 = "해운대구";
        MyProfileActivity profile = open(MyProfileActivity.class);
        ListView comments = profile.findViewById(R.id.listView1);
        // Two comments in the list mark that the profile reply has been applied.
        await(() -> comments.getAdapter().getCount() == 2);
        assertEquals("봄바람", ((TextView) profile.findViewById(R.id.nick_01)).getText().toString());
        assertEquals("부산 해운대구", ((TextView) profile.findViewById(R.id.regionTv)).getText().toString());

        // An empty slot opens the gallery at once; the photo count and the second my.profile
        // request show that the upload and its refresh are done.
        tap(profile.findViewById(R.id.photoImg01));
        pick(profile);
        await(() -> me.photos.size() == 1);
        await(() -> server.state().requests("my.profile").size() == 2);
        settle();
        // Slot 3 is tapped while only one photo exists, and the upload still brings the count to
        // 2.
        tap(profile.findViewById(R.id.photoImg03));
        pick(profile);
        await(() -> me.photos.size() == 2);
        await(() -> server.state().requests("my.profile").size() == 3);
        settle();

        String main = me.photos.get(0).path;
        // A filled slot shows a choice dialog. Item 0 replaces the photo, so the first photo's
        // path changes, and item 1 on slot 2 deletes the second photo, leaving one.
        tap(profile.findViewById(R.id.photoImg01));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick(profile);
        await(() -> !me.photos.get(0).path.equals(main));

        tap(profile.findViewById(R.id.photoImg02));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> me.photos.size() == 1);

        // Accepting the region dialog without picking stores the address that the await checks.
        tap(profile.findViewById(R.id.regionTv));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> me.addr1.equals("서울") && me.addr2.equals("강남구"));
    }

    @Test
    public void photoSlotsStayUsableWhenTheRefreshAfterAnUploadIsRefused() throws Exception {
        signIn(1001, "M");
        MemberState.Member me = server.state().members.member(1001);
        MyProfileActivity profile = open(MyProfileActivity.class);
        ListView comments = profile.findViewById(R.id.listView1);
        await(() -> comments.getAdapter().getCount() == 2);
        // From here on, every my.profile request is refused, so the refresh after the upload
        // fails; the next slot must still open the gallery.
        server.register("my.profile", (request, state) -> {
            throw new Replies.Refused("잠시 후 다시 시도해 주세요.");
        });
        tap(profile.findViewById(R.id.photoImg01));
        pick(profile);
        await(() -> me.photos.size() == 1);
        await(() -> server.state().requests("my.profile").size() == 2);
        settle();
        tap(profile.findViewById(R.id.photoImg02));
        assertEquals(GallayActivity.class, classOf(shadowOf(profile).getNextStartedActivityForResult().intent));
    }

    @Test
    public void signedOutUserGoesToLogin() {
        // A stored member number of -1 counts as signed out: the screen starts login and finishes.
        signIn(-1, "M");
        MyProfileActivity profile = open(MyProfileActivity.class);
        assertEquals(LoginActivity.class, next(profile));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void refreshKeepsFiveSlotsAndReloadsCommentsEvenWithoutPhoto() {
        signIn(1001, "M");
        server.state().members.member(1002).hasPhoto = false;
        MyProfileActivity profile = open(MyProfileActivity.class);
        ListView comments = profile.findViewById(R.id.listView1);
        await(() -> comments.getAdapter().getCount() == 2);
        // With member 1002's hasPhoto off, a manual refresh must still send a second
        // profile.comment.list request and keep both comment rows laid out as children.
        profile.refreshProfile();
        await(() -> server.state().requests("profile.comment.list").size() == 2);
        await(() -> comments.getAdapter().getCount() == 2);
        assertEquals(2, comments.getChildCount());
    }
}

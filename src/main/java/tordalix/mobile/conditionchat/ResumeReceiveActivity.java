/*
 * Entry point opened with a data Uri. When a Uri is present it relaunches ResumeActivity and
 * closes itself; with no Uri it stays open behind an error dialog.
 */
package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import tordalix.mobile.conditionchat.dialog.MessageDialog;

public class ResumeReceiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 롤리팝 SATUS BAR CHANGE...................
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int selectedColor = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(selectedColor);
        }

        Uri uri = getIntent().getData();

        if (uri != null) {
            uri.getQueryParameter("type");

            String package_name = getPackageName();
            // The class name is joined onto the package name at run time, so ResumeActivity must
            // stay in the app's root package.
            ComponentName com = new ComponentName(package_name, package_name + ".ResumeActivity");

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(com);
            // CLEAR_TOP removes activities above an existing ResumeActivity in its task; no extras
            // are added, so ResumeActivity takes its no-dialog branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            MessageDialog dialog = new MessageDialog(this, "Uri가 없습니다.", false);
            dialog.show();
        }


    }
}

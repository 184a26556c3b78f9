/*
 * Activities extending this join a shared static list when created and leave it when destroyed, so
 * finishAll() can close every live one. Each activity also tints the status bar when
 * LibsApplication holds a color.
 */
package tordalix.app.libs.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import tordalix.app.libs.LibsApplication;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {
    public static ArrayList<FragmentActivity> activities = new ArrayList<FragmentActivity>();

    public Handler handler = null;

    public Handler destroyHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add to destroyable list
        activities.add(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LibsApplication.getStatusBarColor() != -1) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The stored value is a resource id and is resolved to a color here; -1 skips the
            // whole block.
            int colorRes = this.getResources().getColor(LibsApplication.getStatusBarColor());
            window.setStatusBarColor(colorRes);
        }
    }

    @Override
    protected void onDestroy() {
        // remove from destroyable list
        activities.remove(this);

        if(destroyHandler!=null) {
            // Sent before super.onDestroy(), so the owner of destroyHandler gets message 0 while
            // the activity is still being torn down.
            destroyHandler.sendEmptyMessage(0);
        }

        super.onDestroy();
    }

    /**
     * finish() does not run onDestroy() right away, so the list keeps its size during the loop.
     * After clear(), the later remove() calls find nothing.
     */
    public static void finishAll(){
        for(int i=0;i<activities.size();i++){
            try{
                FragmentActivity activity = activities.get(i);
                activity.finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        activities.clear();
    }
}

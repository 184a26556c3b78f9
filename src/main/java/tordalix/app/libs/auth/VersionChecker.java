/*
 * Runs a chain of startup checks, then a server version check, and reports through UpdateCallback.
 * The constructor works in order: it reads the installed versionCode and confirms the manifest
 * requests READ_PHONE_STATE and declares the GCM receiver. It then asks RootChecker about the
 * device, announces a development server and calls checkVersion(), which sends device details as
 * the "chk.app.ver" request. The reply reaches the handler, which proceeds, cancels or shows an
 * update dialog leading to openStore(). The constructor starts this chain, so setCallback() must
 * follow construction at once, before any dialog is dismissed or any reply arrives.
 */
package tordalix.app.libs.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.app.libs.network.RootChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 버전 확인에 실패하면 MessageDialog 를 띄우고, 닫히면 취소를 알림.
// 업데이트 시 앱스토어를 열어주고, 취소를 알림.
public class VersionChecker {
    public interface UpdateCallback {
        public void onProceed();
        public void onCancel();
    }

    /**
     * These values are compared with the reply's "type". 0 shows a notice and then always opens
     * the store; 1 asks and opens the store only on confirmation.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_FORCE = 1;

    private Context context;
    private String appName;
    /**
     * versionCode of the installed package, compared with the server's "ver".
     */
    private int currentVersion;
    /**
     * Starts as this app's package name; openStore() may overwrite it with appName.
     */
    private String packageName;
    private UpdateCallback callback;

    public VersionChecker(Context context) {
        this.context = context;
        PackageManager manager = context.getPackageManager();

        PackageInfo pInfo;
        packageName = context.getApplicationInfo().packageName;
        try {
            pInfo = manager.getPackageInfo(packageName, 0);
            currentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, a message is shown and onCancel fires on
            // dismiss. All later checks are skipped.
            MessageDialog dlg = new MessageDialog(this.context, "\ubc84\uc804 \ud655\uc778\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", false);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notifyCancel();
                }
            });
            dlg.show();
            return;
        }

        String[] requiredRequestedPermission;
        try{
            // requestedPermissions is null when the manifest requests no permissions, which leads
            // to the "get permission is fail" branch.
            PackageInfo info = context.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_PERMISSIONS);
            requiredRequestedPermission = info.requestedPermissions;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            requiredRequestedPermission = null;
        }

        if (requiredRequestedPermission != null) {
            // Each name here must appear in requestedPermissions. Missing names are joined as
            // <name><name>, e.g. "need permission : <android.permission.READ_PHONE_STATE>".
            String[] AndroidManifest_permission = {"android.permission.READ_PHONE_STATE"};
            ArrayList<String> lack = new ArrayList<String>();
            for (String required : AndroidManifest_permission) {
                boolean found = false;
                for (String permission : requiredRequestedPermission) {
                    if (required.equals(permission)) {
                        found = true;
                        break;
                    }
                }
                if (!found) lack.add(required);
            }

            if (lack.size() > 0) {
                String msg = "";
                for (String key : lack) {
                    msg += "<" +key +">";
                }
                // These dialogs have no dismiss listener, so neither callback method runs and the
                // flow stops here.
                MessageDialog dlg = new MessageDialog(context, "need permission : " + msg, false);
                dlg.show();
                return;
            }

            boolean isResolving = false;
            // A receiver counts only if both its package and its class name match, so a
            // GCMBroadcastReceiver from another package is ignored.
            List<ResolveInfo> matches = context.getPackageManager().queryBroadcastReceivers(new Intent("com.google.android.c2dm.intent.RECEIVE"), PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo resolve : matches) {
                if (packageName.equals(resolve.activityInfo.packageName) && resolve.activityInfo.name.equals("com.google.android.gcm.GCMBroadcastReceiver")) {
                    isResolving = true;
                }
            }
            if (!isResolving) {
                MessageDialog dlg = new MessageDialog(context, "Must add " + "com.google.android.gcm.GCMBroadcastReceiver" + " to manifest!", false);
                dlg.show();
                return;
            }


            // 단말기에 따라
            boolean real = RootChecker.isRooted(context);
            // A true result shows a message with no dismiss listener, which ends the flow without
            // a callback.
            if (real) { //device rooted
                MessageDialog msgDlg = new MessageDialog(context, "\ub8e8\ud305\ub41c \ub2e8\ub9d0\uae30\uc5d0\uc11c\ub294 \uc571\uc744 \uc774\uc6a9\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", false);
                msgDlg.show();
            }
            else {
                String config_appInfo = ((LibsApplication) context.getApplicationContext()).getAppConfig().getServerUrl();
                // Takes the URL text before the first dot and looks for "dev" in it. For example,
                // "dev1.x" gives "dev1" and matches, while "api.devx" gives "api" and doesn't. The
                // URL must contain a dot, or substring(0, -1) throws.
                String config_appLocation = config_appInfo.substring(0, config_appInfo.indexOf("."));
                int appcheck = config_appLocation.indexOf("dev");

                // On a development server checkVersion() waits until the notice is dismissed.
                if (appcheck != -1) {
                    MessageDialog dlg = new MessageDialog(context, "\uac1c\ubc1c\uc11c\ubc84 \uc785\ub2c8\ub2e4.", false);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            checkVersion();
                        }
                    });
                    dlg.show();
                }
                else {
                    checkVersion();
                }
            }
        }
        else {
            MessageDialog dlg = new MessageDialog(context, "get permission is fail", false);
            dlg.show();
        }
    }

    private void checkVersion() {
        HttpProtocol conn = new HttpProtocol(context);
        // Only the two known market values set a "device" parameter; any other value sends the
        // request without one.
        if (((LibsApplication) context.getApplicationContext()).getAppConfig().getMarket().equals("google")) {
            conn.addParam("device", "android");
        } else if (((LibsApplication) context.getApplicationContext()).getAppConfig().getMarket().equals("tstore")) {
            conn.addParam("device", "tstore");
        }
        conn.addParam("app_name", packageName);
        conn.addParam("device_id", DeviceInfo.getDeviceId(context));
        conn.addParam("device_name", DeviceInfo.getDeviceName(context));
        conn.addParam("device_os_ver", DeviceInfo.getOsVersion(context));
        conn.setSuccessHandler(handler);
        conn.request("chk.app.ver");
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * callback must be set before either notify method runs; both are reached only from dialogs or
     * the reply handler.
     */
    private  void notifyProceed() {
        callback.onProceed();
    }

    private  void notifyCancel() {
        callback.onCancel();
    }

    /**
     * Expects msg.obj to be a JSONObject. A false result, a malformed reply or any exception fires
     * onCancel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final JSONObject response = (JSONObject) msg.obj;

            try {
                boolean result = response.getBoolean("result");
                if (result) {
                    final JSONObject info = response.getJSONObject("info");
                    int newVersion = info.getInt("ver");
                    int type = info.getInt("type");
                    // A present, non-empty app_name2 becomes the package that openStore() shows
                    // instead of this app.
                    if (info.has("app_name2")&&info.getString("app_name2")!=null&&!info.getString("app_name2").equals("")) appName = info.getString("app_name2");

                    // For example, installed 27 and server 28 with type 0 shows a notice and then
                    // the store, while server 27 or lower calls onProceed. A newer version with a
                    // type other than 0 or 1 shows nothing and calls neither method.
                    if (currentVersion < newVersion) {
                        if (type == TYPE_NORMAL) {
                            final MessageDialog dialog = new MessageDialog(context, "\ud604\uc7ac \uc124\uce58\ub41c \ubc84\uc804\uc774 \ub0ae\uc2b5\ub2c8\ub2e4.\n\uc5c5\ub370\uc774\ud2b8\ub97c \uc9c4\ud589\ud569\ub2c8\ub2e4.", false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog ) {
                                    openStore();
                                }
                            });
                            dialog.show();
                        } else if (type == TYPE_FORCE) {
                            final MessageDialog dialog = new MessageDialog(context, "\uc0c8\ub85c\uc6b4 \ubc84\uc804\uc774 \ub4f1\ub85d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\n\uc5c5\ub370\uc774\ud2b8\ub97c \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", true);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogIf) {
                                    // Declining still lets the app proceed; only a confirmation
                                    // opens the store.
                                    if(dialog.isConfirmed()){
                                        openStore();
                                    }else{
                                        notifyProceed();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                    else {
                        notifyProceed();
                    }
                } else {
                    notifyCancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyCancel();
            }
        }
    };

    private void openStore() {
        // The replacement sticks, so any later use of packageName sees the id from the reply.
        if (appName != null) packageName = appName;
        if (((LibsApplication) context.getApplicationContext()).getAppConfig().getMarket().equals("google")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } else if (((LibsApplication) context.getApplicationContext()).getAppConfig().getMarket().equals("tstore")) {
            // The other market opens a fixed component with the product path passed as bytes. If
            // that app is missing, the exception is only logged.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
            intent.setAction("COLLAB_ACTION");
            intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + packageName + "/" + "0").getBytes());
            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Every path through openStore, including an unknown market, ends in onCancel, so opening
        // the store always counts as not proceeding.
        notifyCancel();
    }
}

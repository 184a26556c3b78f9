/*
 * Splash screen that decides whether a stored login is still valid. Nothing happens until the ad
 * manager reports back: success and failure both lead to a version check, and the session check
 * starts only if that check lets the user proceed. A device without a stored user number or phone
 * number first registers by phone; on success this leads into the same auth check a returning user
 * gets. A passing auth check opens MainActivity, while an error wipes the stored login and opens
 * IntroGenSelectActivity. Server replies arrive on the Handler fields as JSONObjects in msg.obj.
 */
package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import tordalix.app.ads.AdManager;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.auth.VersionChecker;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;

import java.util.Calendar;

import org.json.JSONObject;

public class StartActivity extends Activity implements AdManager.AdListener2 {

    /**
     * Handles the chk.app.user reply. A true result stores the returned member number and chains
     * into the auth check, so the auth request then sends that number.
     */
    private Handler loginCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            try {
                // A missing or non-boolean result key throws a JSONException, which is handled
                // like a false result.
                if (json.getBoolean("result")) {
                    PreferenceStore.setUserNo(StartActivity.this, json.getInt("mem_no"));
                    requestAuthCheck();
                } else {
                    resetToIntro();
                }
            } catch (Exception e) {
                e.printStackTrace();
                resetToIntro();
            }

        }
    };

    /**
     * Serves as both the success and the error handler for start.url, so it must accept any reply.
     * startUrl stays null unless result is true and start_url is present and non-null.
     */
    private Handler startUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            try {
                if (json.getBoolean("result") && !json.isNull("start_url")) {
                    startUrl = json.getString("start_url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared error handler of the registration and auth requests. An absent or empty errmsg resets
     * at once; otherwise the message is shown first, and the reset waits until the dialog is
     * dismissed.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            try {
                if ((json.isNull("errmsg") || json.getString("errmsg").equals(""))) {
                    resetToIntro();
                } else {
                    MessageDialog dlg = new MessageDialog(StartActivity.this, json.getString("errmsg"), false);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resetToIntro();
                        }
                    });
                    dlg.show();
                }
            } catch (Exception e) {
                resetToIntro();
            }
        }
    };

    /**
     * Handles set.room replies on both success and error. Success stores autoCreateRoom as true,
     * while a failure with text only shows that text and leaves the flow running.
     */
    private Handler roomHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json = (JSONObject) msg.obj;
                if (json.getBoolean("result")) {
                    PreferenceStore.setAutoCreateRoom(StartActivity.this, true);
                } else {
                    if (!json.isNull("errmsg") && !json.getString("errmsg").equals("")) {
                        MessageDialog dlg = new MessageDialog(StartActivity.this, json.getString("errmsg"), false);
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                        dlg.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * authHandler fills this from group_meet and passes it to MainActivity; it stays false when
     * the server omits the key.
     */
    private boolean groupMeet = false;      //그룹미팅 여부

    /**
     * Handles the chk.app.auth reply. A true result with no stored user number is treated as
     * logged out; otherwise the profile fields in the reply are saved and MainActivity is opened.
     */
    private Handler authHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            try {
                if (json.getBoolean("result")) {
                    if (PreferenceStore.getUserNo(StartActivity.this) == -1) {
                        resetToIntro();
                    } else {
                        int memNo = json.getInt("mem_no");
                        // The room request runs without a progress indicator and its reply arrives
                        // later on roomHandler; opening MainActivity below does not wait for it.
                        if (PreferenceStore.isAutoCreateRoom(StartActivity.this)) {
                            requestRoomSetting(memNo);
                        }

                        String sex = json.getString("mem_gen");
                        String birthday = json.getString("mem_birthdate");

                        String memType = null;
                        if (json.isNull("mem_type") == false) {
                            memType = json.getString("mem_type");
                        }

                        //그룹미팅 회원인지 아닌지 구분.
                        if (json.isNull("group_meet") == false) {
                            groupMeet = json.getBoolean("group_meet");
                        }

                        // The two-digit year is always read as 19xx, so "850312" gives 1985 and
                        // age is the current year minus 1985. A birthdate shorter than two
                        // characters or without leading digits throws and resets to the intro.
                        int year = Integer.parseInt("19" + birthday.substring(0, 2));
                        int age = Calendar.getInstance().get(Calendar.YEAR) - year;

                        if (json.isNull("mem_id") == false) {
                            String userId = json.getString("mem_id");
                            PreferenceStore.setUserEmail(StartActivity.this, userId);
                        }
                        if (json.isNull("mem_mobile") == false) {
                            String mem_mobile = json.getString("mem_mobile");
                            PreferenceStore.setPhoneNum(StartActivity.this, mem_mobile);
                        }
                        PreferenceStore.setUserGen(StartActivity.this, sex);

                        PreferenceStore.setUserNo(StartActivity.this, memNo);
                        openMain();
                    }
                }
            } catch (Exception e) {
                resetToIntro();
            }
        }
    };

    /**
     * startUrlHandler sets this asynchronously. It reaches MainActivity only if the start.url
     * reply arrives before openMain runs; otherwise null is passed.
     */
    private String startUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 롤리팝 SATUS BAR CHANGE...................
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int selectedColor = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(selectedColor);
        }
        setContentView(R.layout.activity_start);

        PreferenceStore.saveDebugMode(this);

        AdManager.getInstance().reportDeviceStats(this, "");
        // The ad user key is "google" for the google market and "tstore" for any other market
        // value.
        AdManager.getInstance().setUserKey(((LibsApplication) getApplicationContext()).getAppConfig().getMarket().equals("google") ? "google" : "tstore");
        // Registering as the listener is what later starts the version check and login flow,
        // through onAdReady or onAdFailed.
        AdManager.getInstance().setListener(this);

        getIntent();
        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().logEvent("start_app", "user_start_app", "start", "app_run");
        }
    }

    /**
     * A user number of -1, or a null or empty phone number, means there is no usable session, so
     * the phone is registered first. Otherwise start.url and chk.app.auth are sent together
     * without waiting on each other.
     */
    private void checkSession() {
        if (PreferenceStore.getUserNo(this) == -1 || PreferenceStore.getPhoneNum(this) == null || PreferenceStore.getPhoneNum(this).toString().length() <= 0) {
            requestPhoneRegistration();
        } else {
            requestStartUrl();
            requestAuthCheck();
        }
    }

    private void requestPhoneRegistration() {
        try {
            TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String num = tManager.getLine1Number();
            // For example, "+821012345678" becomes "01012345678" and then "010-1234-5678". A null
            // number or one shorter than seven characters throws and resets to the intro.
            num = num.replace("+82", "0");

            num = num.substring(0, 3) + "-" + num.substring(3, 7) + "-" + num.substring(7);
            // The formatted number is saved before the request, so the later auth check sends it
            // as mem_mobile.
            PreferenceStore.setPhoneNum(this, num);

            HttpProtocol request = new HttpProtocol(this);
            request.addParam("device_id", DeviceInfo.getDeviceId(this));
            request.addParam("mem_mobile", num);

            request.setSuccessHandler(loginCheckHandler);
            request.setErrorHandler(errorHandler);
            request.request("chk.app.user");
        } catch (Exception e) {
            resetToIntro();
        }
    }

    private void requestAuthCheck() {
        String deviceId = DeviceInfo.getDeviceId(this);
        HttpProtocol request = new HttpProtocol(this);
        request.addParam("device_id", DeviceInfo.getDeviceId(this));
        request.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        request.addParam("mem_mobile", PreferenceStore.getPhoneNum(this) + "");
        request.addParam("device_id", deviceId);
        request.setSuccessHandler(authHandler);
        request.setErrorHandler(errorHandler);

        request.request("chk.app.auth");
    }

    private void requestStartUrl() {
        HttpProtocol request = new HttpProtocol(this);

        request.setShowProgress(false);
        request.addParam("device_id", DeviceInfo.getDeviceId(this));
        request.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        request.setSuccessHandler(startUrlHandler);
        request.setErrorHandler(startUrlHandler);
        request.request("start.url");
    }

    private void requestRoomSetting(int memNo) {
        HttpProtocol request = new HttpProtocol(this);

        request.setShowProgress(false);
        request.addParam("device_id", DeviceInfo.getDeviceId(this));
        request.addParam("mem_no", memNo + "");
        request.setSuccessHandler(roomHandler);
        request.setErrorHandler(roomHandler);
        request.request("set.room");
    }

    private void openMain() {
        //문의하기 일회성 로그인 카운트 상태 저장
        int userNo = PreferenceStore.getUserNo(StartActivity.this);
        // For any gender other than "M", stores a one-time contact-notice login flag keyed by the
        // user number and resets its click count. The flag is skipped for -1, but the count is
        // still reset under the key "-1".
        if (!PreferenceStore.getUserGen(StartActivity.this).equals("M")) {
            String key = String.valueOf(userNo);
            if (userNo != -1) {
                PreferenceStore.setContactNotiLogin(StartActivity.this, "" + key, true);
            }
            PreferenceStore.setContactNotiClickCount(StartActivity.this, key, 0);
            Log.i("CHECK", "key:" + key + ", DoLogin: " + PreferenceStore.isContactNotiLogin(StartActivity.this, key));
        }
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        intent.putExtra("startUrl", startUrl);
        intent.putExtra("group_meet", groupMeet);
        startActivity(intent);
        finish();
    }

    /**
     * Wipes the stored login data, opens the gender-select intro and finishes this screen.
     */
    private void resetToIntro() {
        PreferenceStore.setAlertMeeting(this, false);
        //로그아웃 시에 초기화
        PreferenceStore.setUserEmail(this, null);
        //로그아웃 시에 저장해둔 채팅시간 삭제.
        PreferenceStore.setChatRoomTime(this, PreferenceStore.getUserNo(this), null);
        // The chat room time above is cleared first because it is keyed by the user number that
        // this line replaces with -1.
        PreferenceStore.setUserNo(this, -1);
        // Setting this back to true makes the next successful auth check send set.room again.
        PreferenceStore.setAutoCreateRoom(this, true);
        PreferenceStore.setPhoneNum(this, null);
        PreferenceStore.saveLoginCredentials(this, null, null);
        startActivity(new Intent(this, IntroGenSelectActivity.class));
        finish();
    }

    /**
     * Builds a VersionChecker and registers its callback. Proceeding logs an event and starts the
     * session check, while cancelling only closes this screen and leaves the stored login data
     * untouched.
     */
    @Override
    public void onAdReady() {

        VersionChecker vs = new VersionChecker(this);
        vs.setCallback(new VersionChecker.UpdateCallback() {
            @Override
            public void onProceed() {
                MyApplication.getInstance().logEvent("app_start", "success_start", "intro", "app_run_check");
                checkSession();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * An ad failure takes the same path as success, so startup never depends on an ad loading.
     */
    @Override
    public void onAdFailed() {
        onAdReady();
    }

}

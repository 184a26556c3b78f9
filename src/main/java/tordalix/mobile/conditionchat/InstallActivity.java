/*
 * Handles a launch carrying a data URI by reporting the install with the device id, the company
 * from the "com" query parameter and an app kind, then moving to StartActivity. installHandler is
 * both success and error handler for that report. When a saved login id exists it follows up with
 * a chg.pcode request, and pcodeHandler moves to StartActivity whatever the reply. Every other
 * outcome of installHandler, exceptions included, goes straight to StartActivity.
 */
package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.model.PreferenceStore;

import org.json.JSONObject;

public class InstallActivity extends Activity {

	/**
	 * Holds this activity so the handlers can use it as a Context.
	 */
	private InstallActivity activity;

	private String company;
	private String appKind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity	= this;

		if (android.os.Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}
		Uri data	= getIntent().getData();
		// Without a data URI nothing is reported and onCreate returns without navigating.
		if (data == null) return;

		HttpProtocol api	= new HttpProtocol(this);
		api.setPath("/office/api.stats.php");
		api.addParam("key_value", DeviceInfo.getDeviceId(this));
		company	= data.getQueryParameter("com");
		api.addParam("company", company);
		api.addParam("device", "android");

		// The app kind depends on the configured market: the one value checked here selects
		// mobile_tstore4, and any other selects mobile_android4.
		if(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("tstore")) {
			appKind	= "mobile_tstore4";
		} else {
			appKind	= "mobile_android4";
		}
		api.addParam("app_kind", appKind);
		api.setSuccessHandler(installHandler);
		api.setErrorHandler(installHandler);
		api.request("install");
	}

	private Handler installHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject responseJson	= (JSONObject)msg.obj;
			try {
				if (responseJson.getBoolean("result")) {


					String registeredId	= PreferenceStore.getLoginCredentials(activity)[0];
					// With no stored login id, the company is saved as the install source.
					// Otherwise the pcode is appKind and company joined by an underscore, e.g.
					// "mobile_android4_abc" for com=abc.
					if (registeredId == null) {
						PreferenceStore.setInstallByCom(activity, company);
						goToStart();
					} else {
						HttpProtocol api	= new HttpProtocol(activity);
						api.addParam("device_id", DeviceInfo.getDeviceId(activity));
						api.addParam("mem_id", registeredId);
						api.addParam("pcode", appKind + "_" + company);
						api.setSuccessHandler(pcodeHandler);
						api.setErrorHandler(pcodeHandler);
						api.request("chg.pcode");
					}
				} else {
					goToStart();
				}
			} catch (Exception e) {
				goToStart();
			}
		}
	};

	private Handler pcodeHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			goToStart();
		}
	};

	private void goToStart() {
		Intent intent	= new Intent(this, StartActivity.class);
		startActivity(intent);
		finish();
	}

}

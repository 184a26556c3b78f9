package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

/**
 * The first screen of a signed-out user. Choosing a gender starts sign-up (JoinPhoneAuthActivity,
 * with the gender and the device's own phone number when it can be read); the login button opens
 * LoginActivity. Sign-up and login close this screen when they succeed.
 */
public class IntroGenSelectActivity extends Activity {
	private static IntroGenSelectActivity instance;
	/** True while this screen is in front (ApiRequest shows its progress only then). */
	public static boolean visible = false;

	public static IntroGenSelectActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.default_bg3));
		}
		setContentView(R.layout.activity_intro_gen_select);

		findViewById(R.id.btnMale).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startJoin("M");
			}
		});
		findViewById(R.id.btnFemale).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startJoin("F");
			}
		});
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroGenSelectActivity.this, LoginActivity.class));
			}
		});
	}

	/**
	 * "status" tells whether the number came from the device; without one the user types it on
	 * the next screen.
	 */
	private void startJoin(String gen) {
		Intent intent = new Intent(this, JoinPhoneAuthActivity.class);
		String phoneNum = readPhoneNumber();
		intent.putExtra("gen", gen);
		intent.putExtra("status", phoneNum != null);
		if (phoneNum != null) intent.putExtra("phoneNum", phoneNum);
		startActivity(intent);
	}

	/** The SIM's number with "+82" turned into "0", as StartActivity reads it; null if unknown. */
	private String readPhoneNumber() {
		try {
			String num = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			if (num == null || num.length() == 0) return null;
			return num.replace("+82", "0");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}
}

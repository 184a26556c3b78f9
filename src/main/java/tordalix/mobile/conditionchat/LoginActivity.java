package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Login for a signed-out member: a member signs in by the SMS check of the phone number given at
 * sign-up (FindIdPwActivity, which closes this screen when it succeeds). Others can go to sign-up.
 */
public class LoginActivity extends Activity {
	private static LoginActivity instance;

	public static LoginActivity getInstance() {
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
		setContentView(R.layout.activity_login);

		findViewById(R.id.btnPhoneLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindIdPwActivity.class));
			}
		});
		findViewById(R.id.btnJoin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IntroGenSelectActivity.getInstance() == null) {
					startActivity(new Intent(LoginActivity.this, IntroGenSelectActivity.class));
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}
}

/*
 * Drives the member sign-up screen: onCreate reads gender, phone number and flags from the
 * launching intent, formats the phone number, and shows or hides the terms, agreement and greeting
 * views by gender and phone-auth state. The age dialog fills birthYear and the region dialog fills
 * region1 and region2, and submitJoin reads these fields back. submitJoin checks the inputs in a
 * fixed order and sends a "simple.sign" request through HttpProtocol. joinResultHandler then
 * stores the returned member data in PreferenceStore, may fire optional follow-up requests, and
 * calls completeLogin. completeLogin requests "start.url", and startUrlHandler opens MainActivity
 * and closes the intro and sign-up screens.
 */
package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.manager.ServiceCenterActivity;
import tordalix.mobile.conditionchat.tab.manager.TermsInformationActivity;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network replies arrive through Handler fields, each passed to HttpProtocol as its success or
 * error callback, so the reply logic lives in those fields rather than in methods.
 */
public class JoinNewActivity extends Activity {
	private CheckBox smsAgreeBox;
	private CheckBox allAgreeBox;
	private WheelView region1Wheel;
	private WheelView region2Wheel;
	private WheelView ageWheel;
	private Button refreshButton;
	public int wheelIndex;
	/**
	 * Index the age wheel last reported; the confirm button rejects a value of -1.
	 */
	public int birthIndex;
	private LinearLayout checkGroup1Layout;
	private LinearLayout checkGroup2Layout;
	private LinearLayout manAgreementLayout;
	private String phoneNumber;
	private String randNum;
	private ImageView lineImage;
	private ImageView femaleMsgImage;
	private LinearLayout femaleMsgLayout;
	/**
	 * Set in onCreate and returned by getInstance; joinResultHandler also uses it as the Context
	 * for PreferenceStore writes.
	 */
	private static JoinNewActivity instance;
	private LinearLayout femaleCheckLayout;
	private EditText nickEdit;
	private TextView birthText;
	private TextView regionText;
	private TextView greetingText;
	/**
	 * Birth year as a decimal string, derived from the picked age; submitJoin refuses to send
	 * while it is null or empty.
	 */
	private String birthYear;
	/**
	 * Raw "gen" extra; "M" selects the male layout, any other non-null value the female one, and
	 * null falls back to the male layout.
	 */
	private String gender;
	private String region1;
	private String region2;
	private boolean isMale;
	/**
	 * When true on the male or null-gender path, the terms and agreement views are hidden and
	 * submitJoin skips the three agreement checks.
	 */
	private boolean isPhoneAuth;
	public String selectedBirth;
	private boolean statusFlag;
	private int region1Index;
	private int region2Index;
	/**
	 * Resource id of the string array currently shown in the second region wheel, found by name at
	 * run time.
	 */
	private int region2ArrayId;
	private CheckBox bookingBox;
	private CheckBox dailyBox;
	private CheckBox privacyAgreeBox;
	private CheckBox serviceAgreeBox;
	private LinearLayout termsLayout;
	/**
	 * Shared by the three terms tasks and the three terms handlers; whichever finishes cancels it,
	 * so only the latest progress dialog is held.
	 */
	private ProgressDialog loadingDialog;
	private String spareText;

	/**
	 * Returns the most recently created screen, or null before the first onCreate.
	 */
	public static JoinNewActivity getInstance() {
		return instance;
	}

	private void setTitleText() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("회원 가입");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStatusBarColor exists only from API 21, and the status bar color takes effect only
		// while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// color must be color resource ID !
			int bgColor = getResources().getColor(R.color.default_bg3);
			window.setStatusBarColor(bgColor);
		}
		setContentView(R.layout.activity_join_new2);

		// Published before any listener is attached so handlers that read instance see this
		// screen.
		instance = this;
		Intent intent = getIntent();
		setTitleText();

		// With no extras, getExtras returns null and the first call throws; the catch leaves every
		// field at its default (null strings, false flags).
		try {
			gender = intent.getExtras().getString("gen");
			statusFlag = (boolean) intent.getExtras().getBoolean("status");
			phoneNumber = intent.getExtras().getString("phoneNum");
			randNum = intent.getExtras().getString("rand_num");
			isPhoneAuth = (boolean) intent.getExtras().getBoolean("isPhoneAuth");
		} catch (Exception e) {
			e.printStackTrace();
		}

        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		// Strips dashes and re-inserts them as 3-4-rest, e.g. "12345678901" becomes
		// "123-4567-8901". A number shorter than 7 digits makes substring throw; the catch keeps
		// the dash-free value from the replaceAll step.
		try {
			if (phoneNumber != null && !phoneNumber.toString().equals("")) {

				if (phoneNumber.indexOf("-") > -1) {
					phoneNumber = phoneNumber.replaceAll("-", "");
				}

				phoneNumber = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 7) + "-" + phoneNumber.substring(7, phoneNumber.length());
			}
		} catch (Throwable t) {}

		femaleMsgImage = (ImageView)findViewById(R.id.feMaleMsgiv);
		nickEdit = (EditText)findViewById(R.id.nick);
		birthText = (TextView)findViewById(R.id.editBirth);
		regionText = (TextView)findViewById(R.id.edtRegion);
		femaleMsgLayout = (LinearLayout)findViewById(R.id.femaleMsg2Lay);
		femaleCheckLayout = (LinearLayout)findViewById(R.id.femaleLayoutCheck);
		termsLayout = (LinearLayout)findViewById(R.id.termsLayout);
		greetingText = (TextView)findViewById(R.id.edtGreeting);
		refreshButton = (Button)findViewById(R.id.mentRefresh);
		checkGroup1Layout = (LinearLayout)findViewById(R.id.checkGroup01);
		checkGroup2Layout = (LinearLayout)findViewById(R.id.checkGroup02);
		manAgreementLayout = (LinearLayout)findViewById(R.id.groupManAgreement);
		serviceAgreeBox = (CheckBox)findViewById(R.id.checkBox);
		privacyAgreeBox = (CheckBox)findViewById(R.id.checkBox2);
		smsAgreeBox = (CheckBox)findViewById(R.id.checkBox3);
		allAgreeBox = (CheckBox)findViewById(R.id.checkBox4);

		bookingBox = (CheckBox)findViewById(R.id.checkBox5);
		dailyBox = (CheckBox)findViewById(R.id.checkBox6);
		lineImage = (ImageView)findViewById(R.id.lineFeMaleIv);
		// The gender string picks one of three layouts. Booking and daily boxes are forced off for
		// the male and null cases, so their later checks in submitJoin and joinResultHandler pass
		// only on the female path.
		if (gender != null) {
			if (gender.equals("M")) {
				isMale = true;
				femaleCheckLayout.setVisibility(View.GONE);
				femaleMsgImage.setVisibility(View.GONE);
				femaleMsgLayout.setVisibility(View.GONE);
				lineImage.setVisibility(View.VISIBLE);
				bookingBox.setChecked(false);
				dailyBox.setChecked(false);

				// Phone-authenticated males see no terms block; submitJoin mirrors this with the
				// same isMale && !isPhoneAuth test.
				if (isPhoneAuth) {
					termsLayout.setVisibility(View.GONE);
					manAgreementLayout.setVisibility(View.GONE);
					lineImage.setVisibility(View.GONE);
				} else {
					termsLayout.setVisibility(View.VISIBLE);
					manAgreementLayout.setVisibility(View.VISIBLE);
					lineImage.setVisibility(View.VISIBLE);
				}
			} else {
				isMale = false;
				// The female path fetches greeting candidates at once, so greetingText is filled
				// without a tap once the reply arrives.
				requestGreeting();
				termsLayout.setVisibility(View.GONE);
				femaleCheckLayout.setVisibility(View.VISIBLE);
				manAgreementLayout.setVisibility(View.GONE);
				femaleMsgImage.setVisibility(View.VISIBLE);
				femaleMsgLayout.setVisibility(View.VISIBLE);
				lineImage.setVisibility(View.GONE);

				// Makes the whole row a toggle for its checkbox rather than only the small box.
				checkGroup1Layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						if (bookingBox.isChecked()) {
							bookingBox.setChecked(false);
						} else {
							bookingBox.setChecked(true);
						}
					}
				});

				checkGroup2Layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						if (dailyBox.isChecked()) {
							dailyBox.setChecked(false);
						} else {
							dailyBox.setChecked(true);
						}
					}
				});

				// Once candidates are loaded, refresh picks another random one locally; an empty
				// list, e.g. after a failed first fetch, triggers a new request instead.
				refreshButton.setOnClickListener(new ThrottledClickListener() {
					@Override
					public void onClickFinished() {
						if (greetingMessages.size() > 0) {
							showGreeting();
						} else {
							requestGreeting();
						}
					}
				});

				// Shows the full greeting in a dialog, for text too long for the field; an empty
				// field does nothing.
				greetingText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						String msg = greetingText.getText().toString();
						if (!msg.equals("")) {
							new MessageDialog(JoinNewActivity.this, msg, false).show();
						}
					}
				});
			}
		} else {
			isMale = true;
			femaleMsgImage.setVisibility(View.GONE);
			femaleMsgLayout.setVisibility(View.GONE);
			femaleCheckLayout.setVisibility(View.GONE);
			bookingBox.setChecked(false);
			dailyBox.setChecked(false);

			if (isPhoneAuth) {
				termsLayout.setVisibility(View.GONE);
				manAgreementLayout.setVisibility(View.GONE);
				lineImage.setVisibility(View.GONE);
			} else {
				termsLayout.setVisibility(View.VISIBLE);
				manAgreementLayout.setVisibility(View.VISIBLE);
				lineImage.setVisibility(View.VISIBLE);
			}
		}

		// Clears focus and hides the soft keyboard first so it does not stay open over the picker
		// dialog.
		birthText.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				hideKeyboard();
				showBirthPicker();
			}
		});

		regionText.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				hideKeyboard();
				showRegionPicker();
			}
		});

		// The current network operator code is matched against the three constants below. No
		// match, or an exception such as a null operator, leaves carrierCode null, and submitJoin
		// then omits mem_mobile_co.
		try {
			String simOperator = telManager.getNetworkOperator();

			if (simOperator.equals(skCarrierCode)) {
				carrierCode = "S";
			} else if (simOperator.equals(ktCarrierCode)) {
				carrierCode = "K";
			} else if (simOperator.equals(lgCarrierCode)) {
				carrierCode = "L";
			}
		} catch (Exception e) {
		}

		TextView textViewQna = (TextView) findViewById(R.id.inquireTv);
		// Wraps the layout's own text in <u> tags so it renders underlined.
		textViewQna.setText(Html.fromHtml("<u>" + textViewQna.getText() + "</u>"));
		textViewQna.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Intent svcCenterIntent = new Intent(JoinNewActivity.this, ServiceCenterActivity.class);
				startActivity(svcCenterIntent);
			}
		});

		((TextView)findViewById(R.id.clauseTv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each clause link opens TermsInformationActivity with a different
				// TYPE_INTENT_TERMS_INFO_TYPE value. This first one uses a plain listener, while
				// the next two are throttled.
				Intent intent = new Intent(JoinNewActivity.this, TermsInformationActivity.class);
				intent.putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_clause");
				startActivity(intent);
			}
		});

		((TextView)findViewById(R.id.clauseTv2)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Intent intent = new Intent(JoinNewActivity.this, TermsInformationActivity.class);
				intent.putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_personal");
				startActivity(intent);
			}
		});

		((TextView)findViewById(R.id.clauseTv3)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Intent intent = new Intent(JoinNewActivity.this, TermsInformationActivity.class);
				intent.putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_sms");
				startActivity(intent);
			}
		});

		((TextView)findViewById(R.id.agreementTv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling allAgreeBox already fires its change listener, which sets the three
				// boxes. The four setChecked calls after it write the same values again.
				if (allAgreeBox.isChecked()) {
					allAgreeBox.setChecked(false);
				} else {
					allAgreeBox.setChecked(true);
				}
				
				serviceAgreeBox.setChecked(allAgreeBox.isChecked());
				privacyAgreeBox.setChecked(allAgreeBox.isChecked());
				smsAgreeBox.setChecked(allAgreeBox.isChecked());
				allAgreeBox.setChecked(allAgreeBox.isChecked());
			}
		});

		// The master box pushes its state to the three boxes. Setting allAgreeBox to its current
		// state does not notify again, because CompoundButton only calls the listener on a real
		// change, so this does not recurse. Unchecking a single box leaves the master box checked.
		allAgreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				serviceAgreeBox.setChecked(isChecked);
				privacyAgreeBox.setChecked(isChecked);
				smsAgreeBox.setChecked(isChecked);
				allAgreeBox.setChecked(isChecked);
			}
		});

		((Button)findViewById(R.id.joinBtn)).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				submitJoin();
			}
		});

		// Logs the sign-up start event only when the application singleton exists.
		if (MyApplication.getInstance() != null) {
			MyApplication.getInstance().logEvent("join_start","user_join_start","join","join_start");
		}
	}

	private void showBirthPicker() {
		ContextThemeWrapper theme = null;
		// Holo dialog styles exist from API 11; older devices fall back to the plain light theme.
		if (Build.VERSION.SDK_INT >= 11) {
			theme = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			theme = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}

		// Wheel entries come from the birth_day1 array and are parsed as integers on confirm.
		final String[] ageItems = getResources().getStringArray(R.array.birth_day1);

		final View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_age_select, null);
		ageWheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv1);
		ageWheel.setOffset(1);
		ageWheel.setItems(Arrays.asList(ageItems), 20);
		// Starts the wheel on index 10 so the user lands mid-list instead of at the top.
		ageWheel.setSeletion(10);
		ageWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			// Updates the selection live while scrolling; the confirm button re-reads both values
			// from the wheel anyway.
			@Override
			public void onSelected(int selectedIndex, String item) {
				birthIndex = selectedIndex;
				Log.d("LOG_TAG", "[Dialog]selectedIndex: " + birthIndex + ", item: " + item);
				selectedBirth = ageWheel.getSeletedItem();
			}

		});

		new AlertDialog.Builder(theme).setTitle("                     나이 선택").setView(dialog).setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				selectedBirth = ageWheel.getSeletedItem();
				birthIndex = ageWheel.getSeletedIndex();
				// Cancelling the dialog or a missing selection leaves the previous age and
				// birthYear untouched.
				if ((birthIndex != -1) && (selectedBirth != null)) {
					birthText.setText(selectedBirth + " 세");
					Calendar e = Calendar.getInstance();
					int year = e.get(Calendar.YEAR);
					// Counts the current year as age 1: with current year N and age "30",
					// birthYear is N - 29.
					birthYear = String.valueOf(year - Integer.valueOf(selectedBirth).intValue() + 1);
					Log.d("TAG", birthYear + "_nSelectPos:" + birthIndex);
				}
			}
		}).show();
	}

	private void showRegionPicker() {
		ContextThemeWrapper theme = null;
		if (Build.VERSION.SDK_INT >= 11) {
			theme = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else {
			theme = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}

		// The second wheel starts from the array named region2_1 before any first-wheel selection
		// is made.
		region1Items = getResources().getStringArray(R.array.region1_1);
		region2ArrayId = getResources().getIdentifier("region2_1", "array", this.getPackageName());
		region2Items = getResources().getStringArray(region2ArrayId);
		final View dialog = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		region1Wheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv1);
		region2Wheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv2);
		region1Wheel.setOffset(1);
		region1Wheel.setItems(Arrays.asList(region1Items),20);
		region1Wheel.setSeletion(0);
		region2Wheel.setOffset(1);
		region2Wheel.setItems(Arrays.asList(region2Items),20);
		region2Wheel.setSeletion(0);
		// These log the previous dialog's picks, since the fields are only updated by the
		// listeners below.
		Log.d("LOG_TAG", "[Dialog]selectedIndex: " + region1Index + ", item: " + region1);
		Log.d("LOG_TAG", "[Dialog]selectedIndex1: " + region2Index + ", item: " + region2);

		region1Wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				region1Index = selectedIndex;
				Log.d("LOG_TAG", "[Dialog]selectedIndex: " + region1Index + ", item: " + item);
				// Looks up the dependent array by name, so index 3 loads "region2_3". Every index
				// the first wheel can report needs a matching array; a missing name gives id 0,
				// and getStringArray(0) throws Resources.NotFoundException.
				region2ArrayId = getResources().getIdentifier("region2_" + region1Index, "array", getPackageName());
				region2Items = getResources().getStringArray(region2ArrayId);
				region2Wheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv2);
				region2Wheel.setOffset(1);
				region2Wheel.setItems(Arrays.asList(region2Items), 20);
				// Resets the second wheel to its first item so a stale index from the old list is
				// not reused.
				region2Wheel.setSeletion(0);
			}

		});
		region2Wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("LOG_TAG", "[Dialog]selectedIndex2: " + selectedIndex + ", item: " + item);
				region2Index = selectedIndex;
			}

		});

		new AlertDialog.Builder(theme).setTitle("                      지역 선택").setView(dialog)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {

						// Both fields are read from the wheels on confirm; submitJoin needs both
						// non-empty. Cancelling keeps earlier values.
						regionText.setText(region1Wheel.getSeletedItem() + " " + region2Wheel.getSeletedItem());
						region1 = region1Wheel.getSeletedItem();
						region2 = region2Wheel.getSeletedItem();
					}
				}).show();
	}

	/**
	 * Picks a uniformly random entry in [0, size); the same greeting can come up twice in a row.
	 */
	private void showGreeting() {
		if (greetingMessages.size() > 0) {
			Random random = new Random();
			int number = random.nextInt(greetingMessages.size());

			greetingText.setText(greetingMessages.get(number));
		}
	}

	/**
	 * Downloads the SMS terms file off the UI thread, then shows it in a dialog. The String
	 * argument from loadSmsTerms is passed along but never read, and the result is always null.
	 */
	private class SmsTermsTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... urls) {

			return downloadText((String[])urls);
		}

		@Override
		protected void onPostExecute(Object result) {

			showTerms((HttpResponse)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancelable progress dialog, stored in loadingDialog so showTerms can close it.
			loadingDialog = ProgressDialog.show(JoinNewActivity.this,"","내용을 불러오는중 입니다.", true, true);
			// A fresh list per run keeps a repeated open from showing the lines twice.
			smsTerms = new ArrayList();
			smsTerms.clear();
		}

		protected HttpResponse downloadText(String... urls) {

			try {
				URL url = new URL("http://www.joinservice.example/__include/agree_sms.txt");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				String line = null;

				while ((line = r.readLine()) != null) {
					// readLine drops line terminators, so "<br>" markers become the only line
					// breaks; a fixed word is replaced with the app_name string.
					String lineText = line.replace("<br>", "\n");
					lineText = lineText.replace("클럽타임", getResources().getString(R.string.app_name));

					smsTerms.add(lineText);
				}

				r.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		protected void showTerms(HttpResponse result) {

			super.onPostExecute(result);

			String terms = "";
			// Lines are joined with no separator, relying on the converted "<br>" markers for
			// layout.
			for (int i = 0; i < smsTerms.size(); i++) {
				terms += smsTerms.get(i);
			}

			new AlertDialog.Builder(JoinNewActivity.this).setTitle("SMS수신 이용 약관").setCancelable(true)
					.setMessage(terms).setNeutralButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).show();

			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}

	}

	/**
	 * Same flow as SmsTermsTask, for the service terms file and the serviceTerms list.
	 */
	private class ServiceTermsTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... urls) {

			return downloadText((String[])urls);
		}

		@Override
		protected void onPostExecute(Object result) {

			showTerms((HttpResponse)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = ProgressDialog.show(JoinNewActivity.this,"","내용을 불러오는중 입니다.", true, true);
			serviceTerms = new ArrayList();
			serviceTerms.clear();
		}

		protected HttpResponse downloadText(String... urls) {

			try {
				URL url = new URL("http://www.joinservice.example/__include/agree_01.txt");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				String line = null;

				while ((line = r.readLine()) != null) {
					String lineText = line.replace("<br>", "\n");
					lineText = lineText.replace("클럽타임", getResources().getString(R.string.app_name));

					serviceTerms.add(lineText);
				}

				r.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		protected void showTerms(HttpResponse result) {

			super.onPostExecute(result);

			String terms = "";
			for (int i = 0; i < serviceTerms.size(); i++) {
				terms += serviceTerms.get(i);
			}

			new AlertDialog.Builder(JoinNewActivity.this).setTitle("서비스 이용약관").setCancelable(true)
					.setMessage(terms).setNeutralButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).show();

			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}

	}

	/**
	 * Same flow as SmsTermsTask, for the privacy policy file and the privacyTerms list.
	 */
	private class PrivacyTermsTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... urls) {

			return downloadText((String[])urls);
		}

		@Override
		protected void onPostExecute(Object result) {

			showTerms((HttpResponse)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = ProgressDialog.show(JoinNewActivity.this,"","내용을 불러오는중 입니다.", true, true);
			privacyTerms = new ArrayList();
			privacyTerms.clear();
		}

		protected HttpResponse downloadText(String... urls) {

			try {
				URL url = new URL("http://www.joinservice.example/__include/agree_privacy.txt");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				String line = null;

				while ((line = r.readLine()) != null) {
					String lineText = line.replace("<br>", "\n");
					lineText = lineText.replace("클럽타임", getResources().getString(R.string.app_name));

					privacyTerms.add(lineText);
				}

				r.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		protected void showTerms(HttpResponse result) {

			super.onPostExecute(result);

			String terms = "";
			for (int i = 0; i < privacyTerms.size(); i++) {
				terms += privacyTerms.get(i);
			}

			new AlertDialog.Builder(JoinNewActivity.this).setTitle("개인정보 취급 방침").setCancelable(true)
					.setMessage(terms).setNeutralButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).show();

			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}

	}

	/**
	 * Clearing focus first stops nickEdit from reopening the keyboard; the window token of
	 * nickEdit targets this screen's window.
	 */
	public void hideKeyboard() {

		nickEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
	}

	private void loadServiceTerms() {

		// The single empty string only fills the varargs; downloadText ignores it.
		new ServiceTermsTask().execute(new String[]{""});
	}

	private void loadPrivacyTerms() {

		new PrivacyTermsTask().execute(new String[]{""});
	}

	private void loadSmsTerms() {

		new SmsTermsTask().execute(new String[]{""});
	}

	private void submitJoin() {

		// Checks run in order, and the first failure shows a MessageDialog and stops before any
		// request is built.
		if (nickEdit.getText().toString().length() < 1) {
			new MessageDialog(this, "닉네임을 입력하세요.", false).show();
			return;
		}

		if ((birthYear == null) || ((birthYear != null) && (birthYear.length() == 0))) {
			new MessageDialog(this, "나이를 선택하세요", false).show();
			return;
		}

		if ((region1 == null) || ((region1 != null) && (region1.length() == 0))) {
			new MessageDialog(this, "지역을 선택해주세요.", false).show();
			return;
		}

		if ((region2 == null) || ((region2 != null) && (region2.length() == 0))) {
			new MessageDialog(this, "지역을 선택해주세요.", false).show();
			return;
		}

		// Reached only on the female path, where the booking box can be checked; it needs a loaded
		// greeting before the booking request in joinResultHandler can be sent.
		if ((bookingBox.isChecked()) && (greetingText.getText().toString().equals(""))) {
			new MessageDialog(this, "인사말이 없습니다.\n불러오기 버튼을 눌러주세요.", false).show();
			return;
		}

		// Only males without phone auth see the agreement boxes, so only they must tick all three.
		if ((isMale) && (!isPhoneAuth)) {
			if (!serviceAgreeBox.isChecked()) {
				new MessageDialog(this, "서비스 이용약관에 동의하셔야 합니다.", false).show();
				return;
			}

			if (!privacyAgreeBox.isChecked()) {
				new MessageDialog(this, "개인정보 취급 방침에 동의하셔야 합니다.", false).show();
				return;
			}

			if (!smsAgreeBox.isChecked()) {
				new MessageDialog(this, "SMS수신 이용약관에 동의하셔야 합니다.", false).show();
				return;
			}
		}

		// The sign-up reply goes to joinResultHandler and a server error to errorHandler.
		HttpProtocol protocol = new HttpProtocol(this);
		protocol.setSuccessHandler(joinResultHandler);
		protocol.setErrorHandler(errorHandler);

		protocol.addParam("mem_mobile", phoneNumber);
		protocol.addParam("mem_birth", birthYear);
		protocol.addParam("mem_nick", nickEdit.getText().toString());
		protocol.addParam("mem_addr1", region1);
		protocol.addParam("mem_addr2", region2);
		protocol.addParam("mem_gen", this.gender);

		// The random number from the intent is sent only for "F"; other genders omit it.
		if (gender.equals("F")) {
			protocol.addParam("rand_num", randNum);
		}

		LibsApplication app = (LibsApplication)getApplicationContext();
		// The ordering tag starts from one of two values chosen by the configured market. A stored
		// install source is appended, e.g. "abc" gives "mobile_android4_abc", and is then cleared,
		// so it is sent only with the first sign-up attempt.
		String by_order = "";
		if (app.getAppConfig().getMarket().equals("tstore")) {
			by_order = "mobile_tstore4";
		} else {
			by_order = "mobile_android4";
		}
		String installByCom = PreferenceStore.getInstallByCom(this);
		if (installByCom != null) {
			by_order += "_" + installByCom;
			PreferenceStore.setInstallByCom(this, null);
		}
		protocol.addParam("by_order", by_order );
		if (carrierCode != null) {
			protocol.addParam("mem_mobile_co", carrierCode);
		}

		protocol.addParam("device_id", DeviceInfo.getDeviceId(this));

		// "simple.sign" is the server action name passed to HttpProtocol.
		protocol.request("simple.sign");
	}

	/**
	 * Asks the server for the first page to open after joining; the reply goes to startUrlHandler.
	 */
	private void requestStartUrl() {

		HttpProtocol protocol = new HttpProtocol(this);
		protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
		protocol.addParam("mem_no", PreferenceStore.getUserNo(this)+"");
		protocol.setSuccessHandler(startUrlHandler);
		protocol.setErrorHandler(errorHandler);
		protocol.request("start.url");
	}

	/**
	 * Runs with no progress dialog and sends both success and error replies to roomHandler, which
	 * must cope with either shape.
	 */
	private void requestRoomSetting(int userNo) {

		HttpProtocol protocol = new HttpProtocol(this);
		protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
		protocol.setShowProgress(false);
		protocol.addParam("mem_no", userNo+"");
		protocol.setSuccessHandler(roomHandler);
		protocol.setErrorHandler(roomHandler);
		protocol.request("set.room");
	}

	/**
	 * Stored user number -1 means no account, so auto-save is turned on only when
	 * joinResultHandler has stored a real number.
	 */
	private void completeLogin() {

		int no = PreferenceStore.getUserNo(this);
		if (PreferenceStore.getUserNo(this)!= -1) {
			PreferenceStore.setAutoSaveAccount(this, true);
		} else {
			PreferenceStore.setAutoSaveAccount(this, false);
		}

		// For any stored gender other than "M", a contact-notice login flag is set under the user
		// number and its click count reset. With no user number the flag is skipped, but the count
		// for key "-1" is still reset.
		if (!PreferenceStore.getUserGen(this).equals("M")) {
			String key = String.valueOf(no);
			if (no != -1) {
				PreferenceStore.setContactNotiLogin(this, key + "", true);
			}
			
			PreferenceStore.setContactNotiClickCount(this, key, 0);
			Log.i("CHECK", "key:" + key + ", DoLogin: " + PreferenceStore.isContactNotiLogin(this, key));
		}

		requestStartUrl();
	}

	/**
	 * Resets the stored user number to -1, then finishes any running gender-selection screen
	 * before starting a new one so only one instance stays. This screen closes too.
	 */
	private void onJoinFailed() {

		PreferenceStore.setUserNo(this, -1);
		if (IntroGenSelectActivity.getInstance() != null) {
			IntroGenSelectActivity.getInstance().finish();
		}
		startActivity(new Intent(this, IntroGenSelectActivity.class));
		finish();
	}

	/**
	 * Left-pads to two digits: 7 gives "07", 12 gives "12". Any value below 10, including
	 * negatives, gets the prefix, so -3 gives "0-3".
	 */
	private String padZero(int target) {

		if (target < 10) {
			return "0" + target;
		}

		return target + "";
	}

	/**
	 * Expects {"list":[{"msg":...},...]}. Items are appended, never replaced, and a random one is
	 * shown; a parse error is only logged, and items added before it stay.
	 */
	private Handler greetingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			JSONObject json = (JSONObject) msg.obj;

			try {
				JSONArray array = json.getJSONArray("list");

				if (array != null && array.length() > 0) {

					for (int i = 0; i < array.length(); i++) {
						JSONObject itemJson = array.getJSONObject(i);
						String item = itemJson.getString("msg");

						greetingMessages.add(item);
					}
				}

				showGreeting();
			} catch (Exception e) {
				Log.e("trace", "httpReult Parssing Error!");
			}
		}
	};

	/**
	 * Reads the service terms file directly inside handleMessage and shows it. Read errors are
	 * swallowed, so the dialog can open empty; it also cancels loadingDialog.
	 */
	private Handler serviceTermsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String termsText = "";
			try {
				URL url = new URL("http://www.joinservice.example/__include/agree_01.txt");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				String line = null;

				while ((line = r.readLine()) != null) {
					String lineText = line.replace("<br>", "\n");
					lineText = lineText.replace("클럽타임", getResources().getString(R.string.app_name));
					termsText += lineText;
				}

				r.close();
				is.close();
			} catch (Exception e) {}

			new AlertDialog.Builder(JoinNewActivity.this).setTitle("서비스 이용약관").setCancelable(true)
					.setMessage(termsText).setNeutralButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).show();

			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}
	};

	/**
	 * Same as serviceTermsHandler, for the privacy policy file.
	 */
	private Handler privacyTermsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String termsText = "";
			try {
				URL url = new URL("http://www.joinservice.example/__include/agree_privacy.txt");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				String line = null;

				while ((line = r.readLine()) != null) {
					String lineText = line.replace("<br>", "\n");
					lineText = lineText.replace("클럽타임", getResources().getString(R.string.app_name));

					termsText += lineText;
				}

				r.close();
				is.close();
			} catch (Exception e) {}

			new AlertDialog.Builder(JoinNewActivity.this).setTitle("개인정보 취급 방침").setCancelable(true)
					.setMessage(termsText).setNeutralButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).show();

			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}
	};

	/**
	 * Same as serviceTermsHandler, for the SMS terms file.
	 */
	private Handler smsTermsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String termsText = "";
			try {
				URL url = new URL("http://www.joinservice.example/__include/agree_sms.txt");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();

				BufferedReader r = new BufferedReader(new InputStreamReader(is));

				String line = null;

				while ((line = r.readLine()) != null) {
					String lineText = line.replace("<br>", "\n");
					lineText = lineText.replace("클럽타임", getResources().getString(R.string.app_name));

					termsText += lineText;
				}

				r.close();
				is.close();
			} catch (Exception e) {}

			new AlertDialog.Builder(JoinNewActivity.this).setTitle("SMS수신 이용 약관").setCancelable(true)
					.setMessage(termsText).setNeutralButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).show();

			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}
	};

	/**
	 * Success target for the fire-and-forget daily and booking requests, whose replies need no
	 * handling.
	 */
	private Handler emptyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Proceeds only when "result" is true. A missing or null start_url keeps the previous
	 * startUrl, null at first, which MainActivity then receives.
	 */
	private Handler startUrlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			JSONObject json = (JSONObject) msg.obj;

			try {
				if (json.getBoolean("result")) {
					if (!json.isNull("start_url")) {
						startUrl = json.getString("start_url");
					}

					Intent intent = new Intent(JoinNewActivity.this, MainActivity.class);
					intent.putExtra("start_url", startUrl);
					intent.putExtra("isJoin", true);
					startActivity(intent);

					// Closes the gender-selection screen as well, so back navigation from
					// MainActivity does not return into the sign-up flow.
					if (IntroGenSelectActivity.getInstance() != null) {
						IntroGenSelectActivity.getInstance().finish();
					}
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the server's errmsg when present; a reply without it is ignored silently.
	 */
	private Handler errorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			JSONObject json = (JSONObject) msg.obj;

			try {
				if (!json.isNull("errmsg")) {
					new MessageDialog(JoinNewActivity.this, json.getString("errmsg"), false).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Any exception in this block, such as a missing mem_no or mem_gen, leads to onJoinFailed.
	 * That resets the user number even when it was already stored, and any follow-up requests
	 * already sent are not undone.
	 */
	private Handler joinResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			JSONObject json = (JSONObject) msg.obj;

			try {
				int userNo = json.getInt("mem_no");
				PreferenceStore.setUserNo(JoinNewActivity.this, userNo);

				// The room request goes out without waiting, in parallel with the rest of this
				// handler.
				if (PreferenceStore.isAutoCreateRoom(instance)) {
					requestRoomSetting(userNo);
				}

				String mGen = json.getString("mem_gen");
				int mAge = 0;
				String mAgeStr = json.getString("mem_birthdate");

				// Takes the first two characters as the year and prefixes "19": "850312" gives
				// 1985, and resultAge is the current year minus 1985. A non-numeric prefix makes
				// parseInt throw and routes to onJoinFailed.
				mAgeStr = "19" + mAgeStr.substring(0, 2);
				mAge = Integer.parseInt(mAgeStr);

				Calendar c = Calendar.getInstance();
				int currentYr = c.get(Calendar.YEAR);
				int resultAge = currentYr - (mAge);

				PreferenceStore.setUserGen(JoinNewActivity.this, mGen);

				if (!json.isNull("mem_mobile")) {
					String phone = json.getString("mem_mobile");
					PreferenceStore.setPhoneNum(instance, phone);
				}

				if (!json.isNull("mem_id")) {
					String userId = json.getString("mem_id");
					PreferenceStore.setUserEmail(instance, userId);
				}

				// The daily box can only be checked on the female path, since the other layouts
				// force it off in onCreate.
				if (dailyBox.isChecked()) {
					HttpProtocol protocol = new HttpProtocol(JoinNewActivity.this);
					protocol.addParam("device_id", DeviceInfo.getDeviceId(JoinNewActivity.this));
					protocol.addParam("mem_no", userNo + "");
					protocol.addParam("yn_daily", "Y");
					protocol.setSuccessHandler(emptyHandler);
					protocol.setErrorHandler(errorHandler);
					protocol.request("set.rtm.auto.join.daily");
				}

				// Sends the displayed greeting as the booking message; an empty greeting skips the
				// request even when the box is checked.
				if ((bookingBox.isChecked()) && (greetingText.getText().toString().length() > 0)) {
					HttpProtocol protocol = new HttpProtocol(JoinNewActivity.this);
					protocol.addParam("device_id", DeviceInfo.getDeviceId(JoinNewActivity.this));
					protocol.addParam("mem_no", userNo + "");
					protocol.addParam("yn_booking", "Y");
					protocol.addParam("booking_msg", greetingText.getText().toString());
					protocol.setSuccessHandler(emptyHandler);
					protocol.setErrorHandler(errorHandler);
					protocol.request("newbie.propose");
				}

				if (MyApplication.getInstance() != null) {
					MyApplication.getInstance().logEvent("join_end","user_join_complet","join","join_complet");
				}
				// Runs last so the stored user number and gender are in place before completeLogin
				// reads them.
				completeLogin();
			} catch (Exception e) {
				onJoinFailed();
			}
		}
	};

	/**
	 * A true "result" enables auto room creation in preferences. Otherwise a non-empty errmsg is
	 * shown. A reply without "result" throws and is only printed.
	 */
	private Handler roomHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject json = (JSONObject) msg.obj;
				if (json.getBoolean("result")) {
					PreferenceStore.setAutoCreateRoom(JoinNewActivity.this, true);
				} else if (!json.isNull("errmsg") && !json.getString("errmsg").equals("")){
					MessageDialog mDialog = new MessageDialog(JoinNewActivity.this, json.getString("errmsg"), false);
					mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
					mDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Handles only request code 1200 with RESULT_OK; other results pass through to super
		// alone.
		if ((requestCode == 1200) && (resultCode == RESULT_OK)) {
			String[] birthDays = getResources().getStringArray(R.array.birth_day);
			int nSelectPos = -1;
			String birthYearStr = null;

			try {
				nSelectPos = data.getIntExtra("selectPos", -1);
				birthYearStr = data.getStringExtra("age");
				// A positive returned position is shifted down by one; 0 and the -1 default stay
				// as they are.
				if (nSelectPos > 0) {
					nSelectPos = nSelectPos - 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ((nSelectPos != -1) && (birthYearStr != null)) {
				birthText.setText(birthYearStr + " 세");
				Calendar c = Calendar.getInstance();

				int year = c.get(Calendar.YEAR);
				// The displayed age uses the returned "age" extra, while birthYear is derived from
				// selectedBirth, the value last set by the age wheel.
				birthYear = String.valueOf(year - Integer.valueOf(selectedBirth).intValue() + 1);
			}
		}
	}

	/**
	 * Fetches greeting candidates; greetingHandler appends them and shows one.
	 */
	private void requestGreeting() {

		HttpProtocol protocol = new HttpProtocol(this);
		protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
		protocol.setSuccessHandler(greetingHandler);
		protocol.setErrorHandler(errorHandler);
		protocol.request("welcome.msg");
	}

	/**
	 * Compared as strings with TelephonyManager.getNetworkOperator in onCreate to set carrierCode.
	 */
	private final String skCarrierCode = "45005";
	private final String ktCarrierCode = "45008";
	private final String lgCarrierCode = "45006";
	private String[] region1Items = null;
	/**
	 * Replaced each time the region dialog opens or the first wheel changes, and read by the wheel
	 * setup.
	 */
	private String[] region2Items = null;

	private String carrierCode = null;

	/**
	 * Filled by greetingHandler and never cleared, so a second fetch adds to earlier items.
	 */
	private ArrayList<String> greetingMessages = new ArrayList();
	private ArrayList<String> serviceTerms = new ArrayList();
	private ArrayList<String> privacyTerms = new ArrayList();
	private ArrayList<String> smsTerms = new ArrayList();

	/**
	 * Kept across start.url replies so a later reply without start_url reuses the earlier value.
	 */
	private String startUrl = null;
}

/*
 * Recovers a member's account by phone verification. The user picks a region and a birth year from
 * wheel dialogs, types a phone number, requests a code, then submits it. Each server step is an
 * HttpProtocol request whose reply arrives in a Handler. send.auth.mobile goes to authSentHandler,
 * which unlocks code confirmation. find.idpw2.auth.mobile.confirm goes to memberInfoHandler, which
 * stores the member's data in PreferenceStore, may send set.room, then calls start.url; its
 * handler opens MainActivity and finishes the login screens. Region, birth year and the code-sent
 * flag are fields shared by the dialogs, the click checks and the requests.
 */
package tordalix.mobile.conditionchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.manager.ServiceCenterActivity;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindIdPwActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created instance; the handlers use it as a Context and
	 * other screens reach this one through getInstance.
	 */
	private static FindIdPwActivity instance;

	private String phoneNumber = null;
	private Button requestAuthButton = null;
	private Button confirmButton = null;
	private EditText authCodeEdit = null;
	/**
	 * Becomes true only when send.auth.mobile reports success; verifyAuthCode refuses to submit a
	 * code until then.
	 */
	private boolean authSent;
	/**
	 * Stays "00" unless the network operator string equals one of the three codes below, which map
	 * to "01", "02" and "03" in that order.
	 */
	private String operatorCode = "00";
	private final String carrierCodeFirst = "45005";
	private final String carrierCodeSecond = "45008";
	private final String carrierCodeThird = "45006";
	private boolean groupMeet = false;

	/**
	 * Number split as 3 digits, 4 digits and the remainder; filled from the device's line number
	 * in onCreate and again from the typed number in confirmPhoneNumber.
	 */
	private String phonePart1 = null;
	private String phonePart2 = null;
	private String phonePart3 = null;
	/**
	 * Region and birth year chosen in the dialogs; both are sent as mem_addr1 and mem_birth in the
	 * code request and in the code confirmation, and stay null until the user confirms a choice.
	 */
	private String regionName;
	private String birthYear;
	public static FindIdPwActivity getInstance() {
		return instance;
	}
	private TextView regionText;
	private TextView birthText;
	private int regionIndex;
	private int regionArrayId;
	private String[] regionNames = null;

	private WheelView regionWheel;
	private WheelView ageWheel;

	public int selectedYearIndex;
	public String selectedYear;
	private EditText phoneEdit;

	private void initTitle() {
		String title	= "아이디/비밀번호 찾기";

		//텍스트 설정
		((TextView)findViewById(R.id.tvTitle)).setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		// On API 21 and above the status bar is drawn by the app and tinted with
		// R.color.default_bg3.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}
		
		setContentView(R.layout.activity_find_id_pw);
		((TextView)findViewById(R.id.tvTitle)).setText("아이디/비번 찾기");
		authSent = false;

		regionText = (TextView) findViewById(R.id.tvRegion);
		birthText = (TextView) findViewById(R.id.tvBirth);
		authCodeEdit = (EditText) findViewById(R.id.regditNumEdt);
		requestAuthButton = (Button) findViewById(R.id.regBtn);
		confirmButton = (Button) findViewById(R.id.regOkBtn);
		phoneEdit = (EditText) findViewById(R.id.phoneNumber);

		// Inserts hyphens as the user types; confirmPhoneNumber and verifyAuthCode accept a number
		// only when its first hyphen is at index 2 or later.
		phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		requestAuthButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmPhoneNumber();
			}
		});

		final TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  

		try {
			// Replaces the "+82" prefix with a leading 0 and splits the result, e.g.
			// "+821012345678" becomes "01012345678", then "010", "1234", "5678". If reading or
			// splitting throws, the exception is printed and the field is left unfilled.
			String number = telMgr.getLine1Number().replace("+82", "0");
			phonePart1 = number.substring(0, 3);
			phonePart2 = number.substring(3, 7);
			phonePart3 = number.substring(7);
			phoneEdit.setText(PhoneNumberUtils.formatNumber(number));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Any exception here is swallowed, leaving operatorCode at its default.
			final String operator = telMgr.getNetworkOperator();
			if (operator.equals(carrierCodeFirst)) {
				operatorCode = "01";  
			} else if (operator.equals(carrierCodeSecond)) {
				operatorCode = "02";
			} else if (operator.equals(carrierCodeThird)) {
				operatorCode = "03";
			}
		} catch (Exception e) {}

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyAuthCode();
			}
		});

		regionText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegionDialog();
			}
		});

		birthText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBirthDialog();
			}
		});


		// Help text: the support contact from R.string.find_msg2 is appended in a colored font
		// between two plain sentences; tapping it opens ServiceCenterActivity with run_cs set to
		// true.
		TextView txtBtn = (TextView) findViewById(R.id.serviceBtn);
		String phone = getResources().getString(R.string.find_msg2);
		txtBtn.setGravity(Gravity.CENTER_HORIZONTAL);
		txtBtn.setText("");
		txtBtn.append("아이디/비밀번호 찾기를 통해서도 가입정보를 모르신다면 ");
		txtBtn.append(Html.fromHtml("<font color=\"" + getResources().getColor(R.color.color_value03) + "\">" + phone + "</font>"));
		txtBtn.append("로 문의바랍니다.");

		txtBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent service = new Intent(FindIdPwActivity.this, ServiceCenterActivity.class);
				service.putExtra("run_cs", true);
				startActivity(service);
			}
		});
	}
	//지역
	private void showRegionDialog() {
		ContextThemeWrapper ctw;
		if(Build.VERSION.SDK_INT >= 11)
			ctw = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		else
			ctw = new ContextThemeWrapper( this, android.R.style.Theme_Light_NoTitleBar);

		//이름
		this.regionNames = getResources().getStringArray(R.array.region1_1);

		//ID
		regionArrayId = getResources().getIdentifier("region2_1", "array", getPackageName());

		//XML
		LayoutInflater inflater = LayoutInflater.from(this);
		View View = inflater.inflate(R.layout.wheel_view, null);


		LinearLayout lRegion2 = (LinearLayout) View.findViewById(R.id.LLayoutRegion02);
		// The second region level is hidden, so only the first-level list from R.array.region1_1
		// is offered.
		lRegion2.setVisibility(View.GONE);


		regionWheel = (WheelView) View.findViewById(R.id.wheel_view_wv1);

		regionWheel.setOffset(1);
		regionWheel.setItems(Arrays.asList(regionNames), 20);
		// The wheel starts at the first region each time the dialog opens, not at the previous
		// choice.
		regionWheel.setSeletion(0);

		Log.d("LOG_TAG", "[Dialog]selectedIndex: " + regionIndex + ", item: " + regionName);

		regionWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				regionIndex = selectedIndex;
				Log.d("LOG_TAG", "[Dialog]selectedIndex: " + regionIndex + ", item: " + item);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("                      지역 선택");
		builder.setView(View)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Only the confirm button stores the choice, updating both the label and
						// regionName, which is the value sent to the server.
						regionText.setText("" + regionWheel.getSeletedItem());
						regionName = regionWheel.getSeletedItem();
					}
				})
				.show();

	}
	//생년월일
	private void showBirthDialog() {
		//ContextWrapper
		ContextThemeWrapper ctw;
		if (Build.VERSION.SDK_INT >= 11)
			ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		else
			ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

		ArrayList<String> yearNames = new ArrayList<String>();
		// If the current year is Y, the list runs from Y-89 to Y-19, 71 entries in all.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR) - 19;
		for(int i = currentYear - 70; i <= currentYear; i++) {
			yearNames.add("" + i);
		}

		//View
		LayoutInflater inflater = LayoutInflater.from(this);
		View View = inflater.inflate(R.layout.dialog_age_select, null);

		ageWheel = (WheelView) View.findViewById(R.id.wheel_view_wv1);
		ageWheel.setOffset(1);
		ageWheel.setItems(yearNames, 20);
		// Index 60 of that list holds Y-29, the initial position passed to the wheel.
		ageWheel.setSeletion(60);

		ageWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {

				selectedYearIndex = selectedIndex;
				Log.d("LOG_TAG", "[Dialog]selectedIndex: " + selectedYearIndex + ", item: " + item);

				selectedYear = ageWheel.getSeletedItem();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("나이 선택");
		builder.setView(View)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int currentYear;
						selectedYear = ageWheel.getSeletedItem();
						selectedYearIndex = ageWheel.getSeletedIndex();

						// If the wheel reports no selection, the dialog closes without changing
						// birthText or birthYear.
						if (selectedYearIndex == -1 || selectedYear == null) return;
						birthText.setText("" + selectedYear + " 년");
						currentYear = Calendar.getInstance().get(Calendar.YEAR);
						// birthYear keeps the year string exactly as shown in the wheel, which is
						// what requestAuthNumber and confirmAuthCode send.
						birthYear = selectedYear;
						Log.d("TAG", birthYear + "_nSelectPos:" + selectedYearIndex);
					}
				})
				.show();
	}

	/**
	 * Receives the set.room reply. Success marks the user logged in through PreferenceStore;
	 * failure shows the server's errmsg only when it is present and non-empty. Parsing errors are
	 * printed and ignored.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject responseJson = (JSONObject)msg.obj;
				boolean isResult	= responseJson.getBoolean("result");
				if (isResult) {
					PreferenceStore.setLoggedIn(instance, true);
				} else {
					if (!responseJson.isNull("errmsg") && !responseJson.getString("errmsg").equals("")) {
						MessageDialog messageDialog	= new MessageDialog(instance, responseJson.getString("errmsg"), false);
						messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
						messageDialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the code-confirmation reply. On success it stores mobile, id, gender and member
	 * number in PreferenceStore and reads group_meet and mem_type when present. A false result, or
	 * any exception such as a missing mem_no or mem_birthdate, marks the user logged out and ends
	 * the flow.
	 */
	private Handler memberInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject responseJson = (JSONObject)msg.obj;
			try {
				boolean isResult	= responseJson.getBoolean("result");

				if (isResult) {
					int mem_no		= responseJson.getInt("mem_no");
					// set.room is sent only when auto room creation is enabled; its reply is
					// handled by loginHandler, apart from the start.url request below.
					if(PreferenceStore.isAutoCreateRoom(instance))
						setRoom(mem_no);
					String mem_gen		= responseJson.getString("mem_gen");
					String mem_birth	= responseJson.getString("mem_birthdate");
					if(!responseJson.isNull("mem_mobile")) {
						String mobile	= responseJson.getString("mem_mobile");
						PreferenceStore.setPhoneNum(instance, mobile);
					}
					if (!responseJson.isNull("mem_id")) {
						String memId	= responseJson.getString("mem_id");
						PreferenceStore.setUserEmail(instance, memId);
					}
					if (!responseJson.isNull("group_meet"))
						groupMeet	= responseJson.getBoolean("group_meet");
					String memType	= "";
					if (!responseJson.isNull("mem_type"))
						memType	= responseJson.getString("mem_type");

					// The century is fixed as "19" plus the first two characters of mem_birthdate,
					// e.g. "850312" gives 1985; a non-numeric prefix throws and lands in the catch
					// below.
					String strBirthYear	= "19" + mem_birth.substring(0, 2);
					int nBirthYear	= Integer.parseInt(strBirthYear);

					Calendar cal	= Calendar.getInstance();
					int nYear	= cal.get(Calendar.YEAR);

					PreferenceStore.setUserGen(FindIdPwActivity.this, mem_gen);
					PreferenceStore.setUserNo(FindIdPwActivity.this, mem_no);

					// Checks the gender just stored; for any value other than "M" it sets the
					// contact-notification login flag for this member number and resets that
					// member's click count to 0.
					if (!PreferenceStore.getUserGen(instance).equals("M")) {
						String key = String.valueOf(mem_no);
						PreferenceStore.setContactNotiLogin(FindIdPwActivity.this, "" + key, true);
						boolean isDoLogin = PreferenceStore.isContactNotiLogin(instance, key);

						Log.i("CHECK", "key:" + key + ", DoLogin: " + isDoLogin);

						PreferenceStore.setContactNotiClickCount(FindIdPwActivity.this, key, 0);
					}

					// Must come after setUserNo, because requestStartUrl reads the member number
					// back from PreferenceStore.
					requestStartUrl();
				} else {
					PreferenceStore.setLoggedIn(instance, false);
				}
			} catch (Exception e) {
				PreferenceStore.setLoggedIn(instance, false);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stays null unless a start.url reply carries start_url; it is passed to MainActivity either
	 * way.
	 */
	private String startUrl	= null;

	/**
	 * On a true result it opens MainActivity with isFindIdPw, startUrl and the groupMeet flag from
	 * the member reply. It then finishes the intro, login and find screens so that back does not
	 * return to them. A false result does nothing.
	 */
	private Handler startUrlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject responseJson	= (JSONObject)msg.obj;
			try {
				boolean IsResult	= responseJson.getBoolean("result");
				if (IsResult) {
					if (!responseJson.isNull("start_url"))
						startUrl	= responseJson.getString("start_url");

					Intent intent	= new Intent(FindIdPwActivity.this, MainActivity.class);
					intent.putExtra("isFindIdPw", true);
					intent.putExtra("startUrl", startUrl);
					intent.putExtra("group_meet", groupMeet);
					startActivity(intent);

					if (IntroGenSelectActivity.getInstance() != null)
						IntroGenSelectActivity.getInstance().finish();
					if (FindIdPwActivity.getInstance() != null)
						FindIdPwActivity.getInstance().finish();
					if (LoginActivity.getInstance() != null)
						LoginActivity.getInstance().finish();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * On success it sets authSent, the flag verifyAuthCode checks, moves focus from the phone
	 * field to the code field and confirms the send in a dialog; a false result leaves authSent
	 * unchanged.
	 */
	private Handler authSentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject responseJson = (JSONObject)msg.obj;
			try {
				boolean isResult = responseJson.getBoolean("result");
				if (isResult) {
					authSent	= true;
					phoneEdit.clearFocus();
					authCodeEdit.requestFocus();
					new MessageDialog(FindIdPwActivity.this, "인증번호 발송이 완료되었습니다.", false).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Error handler shared by every request here: shows errmsg when the reply has one and returns
	 * silently otherwise.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject responseJson	= (JSONObject)msg.obj;
			try {
				if (responseJson.isNull("errmsg")) return;
				new MessageDialog(FindIdPwActivity.this, responseJson.getString("errmsg"), false).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Validates in a fixed order and stops with a dialog at the first failure: hyphen position,
	 * stripped length of at least 7, region, birth year, and at least 11 digits. For
	 * "010-1234-5678" the first hyphen is at index 3, so it passes; stripping gives "01012345678",
	 * length 11, split into "010", "1234", "5678".
	 */
	private void confirmPhoneNumber() {
		String number	= phoneEdit.getText().toString();
		// indexOf returns -1 when there is no hyphen, so unformatted input is rejected along with
		// a hyphen in the first two positions.
		if (number.indexOf("-") < 2) {
			new MessageDialog(this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
			return;
		}

		if (number.indexOf("-") > -1) number	= number.replaceAll("-", "");

		// too short to split into the three number parts
		if (number.length() < 7) {
			new MessageDialog(this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
			return;
		}

		phonePart1 = number.substring(0, 3);
		phonePart2 = number.substring(3, 7);
		phonePart3 = number.substring(7);


		String mobileNo = phonePart1 + phonePart2 + phonePart3;

		// The formatted text, hyphens included, is what gets sent; requestAuthNumber rereads the
		// field rather than using mobileNo.
		phoneNumber = phoneEdit.getText().toString();
		if (regionText.getText().toString().length() == 0 || regionText.getText().toString().equals("지역")) {
			new MessageDialog(this, "지역을 선택해주세요.", false).show();
		} else if (birthText.getText().toString().length() == 0 || birthText.getText().toString().equals("지역")) {
				new MessageDialog(this, "나이를 선택해주세요.", false).show();
			} else if (mobileNo.length() == 0) {
				new MessageDialog(this, "휴대폰 번호를 입력해주세요.", false).show();
			} else if (mobileNo.length() < 11) {
				new MessageDialog(this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
			} else {
				// The code is requested only after the user confirms this dialog, and the code
				// field is cleared first so an old code is not resubmitted.
				final MessageDialog dialog	= new MessageDialog(this, "인증번호를 요청하시겠습니까?", true);
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog1) {
						if (dialog.isConfirmed()) {
							authCodeEdit.setText("");
							requestAuthNumber();
						} else {
							// On cancel the number is selected for editing, and the keyboard
							// request is posted so it runs after this dismiss callback returns.
							phoneEdit.selectAll();
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									InputMethodManager imm	= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(phoneEdit, 0);
								}
							});

						}
					}
				});
				dialog.show();
			}
	}

	/**
	 * Public entry, reachable through getInstance, that fills the code field with the given text
	 * stripped of non-digits.
	 */
	public void setAuthCode(String text) {
		keepDigitsOnly(text);
	}

	/**
	 * Replaces each non-digit match with nothing, e.g. "12a3-4" becomes "1234"; the result is
	 * written only when the code field exists.
	 */
	private void keepDigitsOnly(String text) {
		Pattern pattern	= Pattern.compile("([^\\d])");
		Matcher matcher	= pattern.matcher(text);
		StringBuffer sb	= new StringBuffer();

		while (matcher.find()) {
			matcher.appendReplacement(sb, "");
		}
		matcher.appendTail(sb);

		if (authCodeEdit != null) authCodeEdit.setText(sb.toString());
	}

	/**
	 * Checks in order that a code was sent, that the code is non-empty and that the phone field
	 * still has a hyphen at index 2 or later; only then does confirmAuthCode run. The phone field
	 * is read again, so any edit made after the send changes the number submitted.
	 */
	private void verifyAuthCode() {
		String code	= authCodeEdit.getText().toString();

		if (!authSent) {
			new MessageDialog(this, "인증번호를 먼저 전송받으시기 바랍니다.", false).show();
		} else if (code.length() == 0) {
			new MessageDialog(this, "인증번호를 입력해주세요.", false).show();
		} else if (phoneEdit.getText().toString().indexOf("-") < 2) {
			new MessageDialog(this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
		} else {
			confirmAuthCode();
		}
	}

	/**
	 * Sends the region, the birth year and the hyphenated phone text with auth_type find_idpw2;
	 * the reply goes to authSentHandler and failures go to errorHandler.
	 */
	private void requestAuthNumber() {
		phoneNumber = phoneEdit.getText().toString();
		HttpProtocol api	= new HttpProtocol(this);
		api.addParam("device_id", DeviceInfo.getDeviceId(this));
		api.addParam("mem_addr1", regionName);
		api.addParam("mem_birth", birthYear);
		api.addParam("mem_mobile", phoneNumber);
		api.addParam("auth_type", "find_idpw2");
		api.setSuccessHandler(authSentHandler);
		api.setErrorHandler(errorHandler);
		api.request("send.auth.mobile");
	}

	/**
	 * Requests set.room for the given member number, with loginHandler taking the reply.
	 */
	private void setRoom(int mem_no) {
		HttpProtocol api = new HttpProtocol(this);
		api.addParam("device_id", DeviceInfo.getDeviceId(this));
		api.addParam("mem_no", "" + mem_no);
		api.setSuccessHandler(loginHandler);
		api.setErrorHandler(errorHandler);
		api.request("set.room");
	}

	/**
	 * Its reply goes to startUrlHandler, which performs the final navigation.
	 */
	private void requestStartUrl() {
		HttpProtocol api = new HttpProtocol(this);
		api.addParam("device_id", DeviceInfo.getDeviceId(this));
		api.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
		api.setSuccessHandler(startUrlHandler);
		api.setErrorHandler(errorHandler);
		api.request("start.url");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Submits the entered code together with the same phone text, region and birth year used for
	 * the request; the reply drives memberInfoHandler.
	 */
	private void confirmAuthCode() {
		HttpProtocol api	= new HttpProtocol(this);
		api.addParam("mem_mobile", phoneEdit.getText().toString());
		api.addParam("mem_addr1", regionName);
		api.addParam("mem_birth", birthYear);
		api.addParam("rand_num", authCodeEdit.getText().toString());
		api.addParam("device_id", DeviceInfo.getDeviceId(this));
		api.setSuccessHandler(memberInfoHandler);
		api.setErrorHandler(errorHandler);
		api.request("find.idpw2.auth.mobile.confirm");
	}
}

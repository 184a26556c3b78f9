/*
 * Runs the phone-verification step of sign-up: the user enters a mobile number (or receives one
 * locked in from the launching intent), asks the server to text a code, types the code back, and
 * moves on once the server accepts it. Control goes regButton → confirmPhoneNumber → confirm
 * dialog → sendAuthRequest → authSentHandler, then nextButton → verifyAuthNumber →
 * authConfirmHandler, which finally starts JoinNewActivity. The flag authSent and the
 * sentPrefix/sentMiddle/sentSuffix parts carry state between these steps, so a code is only
 * checked after a send succeeded and only for the same number it was requested for. The three
 * terms checkboxes must all be ticked before hand-off. The terms texts are read line by line from
 * a text resource over HTTP and shown in an AlertDialog, with "<br>" turned into newlines and a
 * fixed placeholder replaced by the app_name string.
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
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.manager.TermsInformationActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class JoinPhoneAuthActivity extends Activity {

	private EditText phoneNumberEdit;
	private TextView regConfirmText;
	private LinearLayout regditLayout;
	private EditText regditNumEdit;
	private Button regButton, nextButton;
	
	/**
	 * Set true only in authConfirmHandler after the server accepts the code, and reset to false
	 * whenever a new code is sent, so an earlier confirmation never carries over to a fresh send.
	 */
	private boolean authRequested;
	/**
	 * Becomes true only when the send request returns result=true; until then verifyAuthNumber
	 * shows a message instead of contacting the server.
	 */
	private boolean authSent;
	/**
	 * The number split 3 digits / 4 digits / rest when the user asked for a code; both
	 * confirmation paths compare the current field against these, so editing the number after
	 * sending blocks confirmation.
	 */
	private String sentPrefix;
	private String sentMiddle;
	private String sentSuffix;
	
	/**
	 * gen and status are read from the launching intent and passed unchanged to JoinNewActivity;
	 * they keep their defaults (null, false) if the extras are missing.
	 */
	private String gen;
	private boolean status;
	
	/**
	 * Holds the number without dashes; several methods overwrite it, and its value at hand-off is
	 * what JoinNewActivity receives.
	 */
	private String phoneNum;
	private String formattedPhoneNum;

	private CheckBox privacyCheckBox;
	private CheckBox serviceCheckBox;
	private CheckBox smsCheckBox;
	private CheckBox agreementCb;
	
	/**
	 * Stay null unless the intent supplied a number; sendAuthRequest and authConfirmHandler
	 * reassign them from the current field.
	 */
	private String prefix = null;
	private String middle = null;
	private String suffix = null;
	
	/**
	 * Each list is refilled by its terms task, one entry per line read, and joined into the dialog
	 * text once the task completes.
	 */
	private ArrayList<String> serviceTerms = new ArrayList<String>();
	private ArrayList<String> privacyTerms = new ArrayList<String>();
	private ArrayList<String> smsTerms = new ArrayList<String>();
	
	/**
	 * Shared by the three terms tasks: each onPreExecute replaces it and each completion cancels
	 * whichever dialog it refers to.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Assigned only in onCreate, so getInstance returns null until an activity has been created
	 * and afterwards returns the most recent one.
	 */
	private static tordalix.mobile.conditionchat.JoinPhoneAuthActivity instance;

	public static JoinPhoneAuthActivity getInstance(){
		return instance;
	}
	
	private void setToolbarTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("회원 가입");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published first so other code can reach this screen, for example to fill the code field
		// through setAuthNumber.
		instance = this;

		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if(Build.VERSION.SDK_INT>=21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = getResources().getColor(R.color.default_bg3);
			getWindow().setStatusBarColor(color);
		}

		setContentView(R.layout.activity_phone_auth);
		

        setToolbarTitle();


		
		phoneNumberEdit = (EditText) findViewById(R.id.phoneNumber1);
		// The watcher inserts dashes as the user types; the validation below relies on those
		// dashes, because text whose first dash is missing or falls before index 2 is rejected.
		phoneNumberEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		Intent intent = getIntent();
		// A number from the intent is normalised and the field locked; if the extras or the number
		// are missing, or the number has fewer than 7 digits (substring throws), the catch leaves
		// the field editable. Example: "01012345678" becomes "010", "1234", "5678" and is shown as
		// "010-1234-5678".
		try{
			gen = intent.getExtras().getString("gen");
			status = intent.getExtras().getBoolean("status");
			
			phoneNum = intent.getExtras().getString("phoneNum");
			if(phoneNum.indexOf("-") > -1){
				phoneNum = phoneNum.replaceAll("-", "");
			}
			prefix = phoneNum.substring(0, 3);
			middle = phoneNum.substring(3, 7);
			suffix = phoneNum.substring(7);
			
			formattedPhoneNum = prefix + "-" + middle + "-" + suffix;
			phoneNumberEdit.setText(formattedPhoneNum);
			phoneNumberEdit.setEnabled(false);
			
		}catch(Exception e){			
			phoneNumberEdit.setEnabled(true);
			e.printStackTrace();
		}

		// Nothing has been sent or confirmed for a newly created screen.
		authSent = false;
		authRequested = false;
	
		
		serviceCheckBox = (CheckBox) findViewById(R.id.checkBox);
		privacyCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		smsCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		agreementCb = (CheckBox) findViewById(R.id.agreementCb);
		
		TextView agreementTv = (TextView) findViewById(R.id.agreementTv);
		// Tapping the label toggles the master box; its change listener already copies the state
		// to the three boxes, and the lines below set them once more directly.
		agreementTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(agreementCb.isChecked()) agreementCb.setChecked(false);
				else agreementCb.setChecked(true);
				privacyCheckBox.setChecked(agreementCb.isChecked());
				serviceCheckBox.setChecked(agreementCb.isChecked());
				smsCheckBox.setChecked(agreementCb.isChecked());
				agreementCb.setChecked(agreementCb.isChecked());		
			}
		});
		// CompoundButton only notifies on an actual change, so setting agreementCb to the value it
		// already has does not call this listener again. Unticking one of the three boxes leaves
		// the master box as it is.
		agreementCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				privacyCheckBox.setChecked(isChecked);
				serviceCheckBox.setChecked(isChecked);
				smsCheckBox.setChecked(isChecked);
				agreementCb.setChecked(isChecked);				
			}
		});

		regConfirmText = (TextView) findViewById(R.id.regConfirmTxt);
		regditLayout = (LinearLayout) findViewById(R.id.okRegditLayout);
		regditNumEdit = (EditText) findViewById(R.id.regditNumEdt);
		regButton = (Button) findViewById(R.id.regBtn);
		nextButton = (Button) findViewById(R.id.nextBtn);
		
		// With a prefilled number the cursor goes to the code field; otherwise the user starts at
		// the number field.
		if(phoneNumberEdit.getText().toString().length()>0){
			regditNumEdit.setFocusable(true);
			regditNumEdit.requestFocus();
			regditNumEdit.setFocusableInTouchMode(true);
		}
		else{
			phoneNumberEdit.requestFocus();
			phoneNumberEdit.setFocusable(true);
			phoneNumberEdit.setFocusableInTouchMode(true);					
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyAuthNumber();
			}
		});	
		
		// A new request clears any earlier code and reveals the code input before validating the
		// number.
		regButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				regditNumEdit.setText("");	
				regConfirmText.setVisibility(View.GONE);													    										
				regditLayout.setVisibility(View.VISIBLE);
				confirmPhoneNumber();
			}
		});	
		
		// Each terms link opens TermsInformationActivity with a different type string that selects
		// the document to show.
		TextView clauseTv = (TextView) findViewById(R.id.clauseTv);
		clauseTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinPhoneAuthActivity.this, TermsInformationActivity.class);
				intent.putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_clause");
				startActivity(intent);
			}
		});
		
		TextView clauseTv2 = (TextView) findViewById(R.id.clauseTv2);
		// These two links go through ThrottledClickListener and open their screens from
		// onClickFinished rather than onClick.
		clauseTv2.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Intent intent = new Intent(JoinPhoneAuthActivity.this, TermsInformationActivity.class);
				intent.putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_personal");
				startActivity(intent);
			}
		});
		
		TextView clauseTv3 = (TextView) findViewById(R.id.clauseTv3);
		clauseTv3.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				Intent intent = new Intent(JoinPhoneAuthActivity.this, TermsInformationActivity.class);
				intent.putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_sms");
				startActivity(intent);
			}
		});
	}

	/**
	 * Each loader starts a task that shows a progress dialog, reads one terms text off the UI
	 * thread and then shows it in an alert.
	 */
	private void loadServiceTerms() {
		new ServiceTermsTask().execute(new String[]{""});
	}

	private void loadPrivacyTerms() {
		new PrivacyTermsTask().execute(new String[]{""});
	}
	
	private void loadSmsTerms() {
		new SmsTermsTask().execute(new String[]{""});
	}
	
	/**
	 * Public entry point for filling in the code from outside; non-digits are stripped first, so
	 * "12-34 56" becomes "123456".
	 */
	public void setAuthNumber(String auth_num) {
		keepDigitsOnly(auth_num);
	}
	
	private void keepDigitsOnly(String s) {
		// Each match is a single non-digit; replacing every match with "" and appending the tail
		// keeps only digits. If the views are not bound yet, the result is discarded.
		Pattern p = Pattern.compile("([^\\d])");
		StringBuffer tempStr = new StringBuffer();
		Matcher m = p.matcher(s);
	    while (m.find()) {
	    	m.appendReplacement(tempStr, "");
	    }
	    m.appendTail(tempStr);
		if(regditNumEdit != null){
			regditNumEdit.setText(tempStr.toString());
		}		
	}	
	
	/**
	 * Checks run in order: a dash at index 2 or later, then at least 11 digits once dashes are
	 * removed. A dashless "01012345678" fails the first check because indexOf returns -1, and
	 * "010-123-456" fails the second with 9 digits.
	 */
	private void confirmPhoneNumber() {
		phoneNum = phoneNumberEdit.getText().toString();
		if(phoneNum.indexOf("-") < 2){
			new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
		}
		else{
			
			if(phoneNum.indexOf("-") > -1){
				phoneNum = phoneNum.replaceAll("-", "");
			}
			
			if((phoneNum != null) && (phoneNum.length() == 0)){
				new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "휴대폰 번호를 입력해주세요.", false).show();
			}
			else if((phoneNum != null) && (phoneNum.length() < 11)){
				new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
			}
			else{
				// Recorded before the confirm dialog; substring(7) takes everything after the
				// seventh digit, so 11 digits split 3/4/4 and 12 digits split 3/4/5.
				sentPrefix = phoneNum.substring(0, 3);
				sentMiddle = phoneNum.substring(3, 7);
				sentSuffix = phoneNum.substring(7);
				phoneNum = prefix + middle + suffix;
				final MessageDialog dialog = new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증번호를 요청하시겠습니까?", true);
				// Confirming sends the request; cancelling selects the number for editing and
				// posts the keyboard call so it runs after this dismiss callback has returned.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if(dialog.isConfirmed()){
							sendAuthRequest();
						}
						else{
							phoneNumberEdit.selectAll();
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.showSoftInput(phoneNumberEdit, 0);
								}
							});						
						}
					}
				});
				dialog.show();									
			}
		}		
	}
	
	/**
	 * Re-reads the field and rebuilds the number as prefix-middle-suffix, so the server always
	 * receives the 3-4-rest dash layout whatever grouping the text watcher produced.
	 */
	private void sendAuthRequest() {		
		phoneNum = phoneNumberEdit.getText().toString();
		if(phoneNum.indexOf("-") > -1){
			phoneNum = phoneNum.replaceAll("-", "");
		}
		prefix = phoneNum.substring(0, 3);
    	middle = phoneNum.substring(3, 7);
    	suffix = phoneNum.substring(7);

		// The outcome arrives asynchronously: a success message goes to authSentHandler and an
		// error to errorHandler, and both read msg.obj as a JSONObject.
		HttpProtocol httpProtocol = new HttpProtocol(this);
		httpProtocol.addParam("device_id", DeviceInfo.getDeviceId(this));
		httpProtocol.addParam("auth_type", "sign");
		httpProtocol.addParam("mem_mobile", prefix + "-" + middle + "-" + suffix);
		httpProtocol.setSuccessHandler(authSentHandler);
		httpProtocol.setErrorHandler(errorHandler);
		httpProtocol.request("send.auth.mobile");

	}
	
	/**
	 * Applies the same number checks as confirmPhoneNumber to local copies that shadow the fields,
	 * then requires a successful send, a non-empty code and an unchanged number. Example: a code
	 * requested for 010-1234-5678 with the field edited to 010-1234-5679 fails on the suffix, and
	 * no request is made.
	 */
	private void verifyAuthNumber() {
		String authNum = regditNumEdit.getText().toString();
		String phoneNum = phoneNumberEdit.getText().toString();
		if(phoneNum.indexOf("-") < 2){
			new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
		}
		else{
			
			if(phoneNum.indexOf("-") > -1){
				phoneNum = phoneNum.replaceAll("-", "");
			}
			
			if((phoneNum != null) && (phoneNum.length() == 0)){
				new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "휴대폰 번호를 입력해주세요.", false).show();
			}
			else if((phoneNum != null) && (phoneNum.length() < 11)){
				new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
			}
			else{
				String prefix = phoneNum.substring(0, 3);
				String middle = phoneNum.substring(3, 7);
				String suffix = phoneNum.substring(7);
				if(!authSent){
					new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증번호를 먼저 전송받으시기 바랍니다.", false).show();
				}
				else if((authNum == null) || (authNum.length() == 0)){
					new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증번호를 입력해주세요.", false).show();
				}
				else{
					if(!sentPrefix.equals(prefix) || !sentMiddle.equals(middle) || !sentSuffix.equals(suffix)){
						new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.", false).show();
					}
					else{
						// Sends the dashed number with the typed code as rand_num;
						// authConfirmHandler decides what happens next.
						HttpProtocol httpProtocol = new HttpProtocol(this);
						httpProtocol.addParam("device_id", DeviceInfo.getDeviceId(this));
						httpProtocol.addParam("mem_mobile", prefix + "-" + middle + "-" + suffix);
						httpProtocol.addParam("rand_num", authNum);
						httpProtocol.setSuccessHandler(authConfirmHandler);
						httpProtocol.setErrorHandler(errorHandler);
						httpProtocol.request("sign.auth.mobile.confirm");						
					}
				}
			}
		}		
	}
	
	/**
	 * On any message this reads the service terms text; readLine drops line endings, so lines are
	 * joined directly and only "<br>" yields a newline ("a<br>" then "b" gives "a\nb"). Any
	 * exception is swallowed, and the dialog still opens with whatever text was read, possibly
	 * none.
	 */
	private Handler serviceTermsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {			
			 String textFileContents = "";
	        try {
	        	
	                URL myFileUrl = new URL("http://www.terms-server.example/__include/agree_01.txt");
	                HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
	 
	                InputStream is = conn.getInputStream();
	 
	                BufferedReader in = new BufferedReader(new InputStreamReader(is));
	 
	                String line=null;
	                while(( line=  in.readLine() )!=null){
	                	line = line.replace("<br>", "\n");
	    				line = line.replace("샘플채팅", getResources().getString(R.string.app_name));
	    				textFileContents += line;
	                }
	                in.close();
	                is.close();
	 
	        } catch (Exception e) {
	        }
	        
	        new AlertDialog.Builder(JoinPhoneAuthActivity.this).setTitle("서비스 이용약관").setCancelable(true).setMessage(textFileContents).setNeutralButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			// Closes a progress dialog left by a terms task, if there is one.
			if(progressDialog != null) progressDialog.cancel();
		};
	};
	
	/**
	 * Does the same as serviceTermsHandler for the privacy document, with its own dialog title.
	 */
	private Handler privacyTermsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {			
			 String textFileContents = "";
	        try {
	        	
	                URL myFileUrl = new URL("http://www.terms-server.example/__include/agree_privacy.txt");
	                HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
	 
	                InputStream is = conn.getInputStream();
	 
	                BufferedReader in = new BufferedReader(new InputStreamReader(is));
	 
	                String line=null;
	                while(( line=  in.readLine() )!=null){
	                	line = line.replace("<br>", "\n");
	    				line = line.replace("샘플채팅", getResources().getString(R.string.app_name));
	    				textFileContents += line;
	                }
	                in.close();
	                is.close();
	 
	        } catch (Exception e) {
	        }
	        
	        new AlertDialog.Builder(JoinPhoneAuthActivity.this).setTitle("개인정보 취급 방침").setCancelable(true).setMessage(textFileContents).setNeutralButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			if(progressDialog != null) progressDialog.cancel();
		};
	};

	/**
	 * Does the same as serviceTermsHandler for the SMS terms document.
	 */
	private Handler smsTermsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {			
				 String smsContents = "";
		        try {
		        	
		                URL myFileUrl = new URL("http://www.terms-server.example/__include/agree_sms.txt");
		                HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		 
		                InputStream is = conn.getInputStream();
		 
		                BufferedReader in = new BufferedReader(new InputStreamReader(is));
		 
		                String line=null;
		                while(( line=  in.readLine() )!=null){
		                	line = line.replace("<br>", "\n");
		    				line = line.replace("샘플채팅", getResources().getString(R.string.app_name));
		    				smsContents += line;
		                }
		                in.close();
		                is.close();
		 
		        } catch (Exception e) {
		        }
			
			new AlertDialog.Builder(JoinPhoneAuthActivity.this).setTitle("SMS수신 이용 약관").setCancelable(true).setMessage(smsContents).setNeutralButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			if(progressDialog != null) progressDialog.cancel();
		};
	};

	/**
	 * Only result=true marks the code as sent. A false result changes nothing, and a missing
	 * "result" key throws a JSONException that is caught and logged.
	 */
	private Handler authSentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject result = (JSONObject)msg.obj;

			try{
				if(result.getBoolean("result")){
					authSent = true;
					authRequested = false;
					new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증번호 발송이 완료되었습니다.", false).show();
				}
					
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Shows the server's errmsg when the key is present and non-null; any other error payload is
	 * ignored silently.
	 */
	private Handler errorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject result = (JSONObject)msg.obj;
			
			try{
				if(!result.isNull("errmsg")){
					new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, result.getString("errmsg"), false).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	};

	// The server accepted the code; check the form once more before moving on to sign-up.
	private Handler authConfirmHandler = new Handler() {
		// The checks read the fields as they are now, because the user may have edited the number
		// or the code while the request was in flight. prefix, middle, suffix and phoneNum are
		// reassigned here, so after this runs they reflect the current field, not the intent.
		public void handleMessage(android.os.Message msg) {
			JSONObject result = (JSONObject)msg.obj;

			try{
				if(result.getBoolean("result")){
					authRequested = true;

					String authNum = regditNumEdit.getText().toString();
					String inputNum = phoneNumberEdit.getText().toString();
					if(inputNum.indexOf("-") < 2){
						new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
					}
					else{					
						if(inputNum.indexOf("-") > -1){
							inputNum = inputNum.replaceAll("-", "");
						}
						prefix = inputNum.substring(0, 3);
						middle = inputNum.substring(3, 7);
						suffix = inputNum.substring(7);
						phoneNum = prefix + middle + suffix;
						if((phoneNum != null) && (phoneNum.length() == 0)){
							new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "휴대폰 번호를 입력해주세요.", false).show();
						}
						else if((phoneNum != null) && (phoneNum.length() < 11)){
							new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "올바른 휴대폰 번호를 입력해주세요.", false).show();
						}
						else if(!authSent){
							new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증번호를 전송받으시기 바랍니다.", false).show();
						}
						else if((authNum != null) && ((authNum == null) || (authNum.length() == 0))){
							new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증번호를 입력해주세요.", false).show();
						}
						else{
							// The current number must still equal the parts recorded when the code
							// was requested.
							if(!sentPrefix.equals(prefix) || !sentMiddle.equals(middle) || !sentSuffix.equals(suffix)){
								new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.", false).show();
							}
							else{
								if(!authRequested){
									new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "인증을 완료하시기 바랍니다.", false).show();
								}
								else{
									// Agreement is checked in the order service, privacy, SMS, and
									// only the first unticked box is reported.
									if(!serviceCheckBox.isChecked()){
										new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "서비스 이용약관에 동의하셔야 합니다.", false).show();
									}
									else if(!privacyCheckBox.isChecked()){
										new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "개인정보 취급 방침에 동의하셔야 합니다.", false).show();
									}
									else if(!smsCheckBox.isChecked()){
										new MessageDialog(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, "SMS수신 이용약관에 동의하셔야 합니다.", false).show();
									}
									else{
										// phoneNum is passed without dashes, unlike the dashed
										// form sent to the server, together with the code the user
										// typed.
										Intent intent = new Intent(tordalix.mobile.conditionchat.JoinPhoneAuthActivity.this, JoinNewActivity.class);
										intent.putExtra("gen", gen);
										intent.putExtra("phoneNum", phoneNum);
										intent.putExtra("status", status);
										intent.putExtra("isPhoneAuth", true);
										intent.putExtra("rand_num", regditNumEdit.getText().toString());
										startActivity(intent);
										// Finishing removes this screen, so Back from the next
										// step does not return to verification.
										finish();
									}
								}
							}
						}
					}
				}				
			}catch(Exception e){
				e.printStackTrace();
			}
		};
	};

	/**
	 * onPreExecute runs on the UI thread and shows an indeterminate, cancellable progress dialog.
	 * doInBackground fills serviceTerms, and onPostExecute joins the lines and shows them.
	 */
	private class ServiceTermsTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// The String[] passed to execute is assignable to Object[], so it becomes the varargs
			// array itself and this cast succeeds.
			return fetchServiceTerms((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// fetchServiceTerms always returns null, so the dialog text comes from serviceTerms,
			// which was filled in the background.
			showServiceTerms((HttpResponse) result);
		};

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(JoinPhoneAuthActivity.this, "", "내용을 불러오는중 입니다.", true, true);
			// A fresh list on each run keeps text from an earlier run from piling up.
			serviceTerms = new ArrayList<String>();			
			serviceTerms.clear();
		}

		protected HttpResponse fetchServiceTerms(String... uri) {
			try {
				
				URL url = new URL("http://www.terms-server.example/__include/agree_01.txt");
    			HttpURLConnection conn= (HttpURLConnection)url.openConnection();
                InputStream is = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String buffer = null;
				while (true) {
		    		buffer = in.readLine();
		    		// If reading fails partway, the catch keeps the lines added so far, and the
		    		// dialog shows that partial text.
		    		if(buffer != null){
		    			String tmpString = "";
						tmpString = buffer.replace("<br>", "\n");
						tmpString = tmpString.replace("샘플채팅", getResources().getString(R.string.app_name));
						serviceTerms.add(tmpString);
					}else{
		                break;
		            }
		        }
				in.close();
				is.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showServiceTerms(HttpResponse response) {
			super.onPostExecute(response);

			String serviceTermsString = "";
			// Entries are concatenated with no separator; line breaks come only from converted
			// "<br>" tags.
			for(int i=0; i<serviceTerms.size(); i++){				
				serviceTermsString += serviceTerms.get(i);
			}
			
			new AlertDialog.Builder(JoinPhoneAuthActivity.this).setTitle("서비스 이용약관").setCancelable(true).setMessage(serviceTermsString).setNeutralButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			if(progressDialog != null) progressDialog.cancel();
		}
	}

	/**
	 * Mirrors ServiceTermsTask for the privacy document, filling privacyTerms.
	 */
	private class PrivacyTermsTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return fetchPrivacyTerms((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showPrivacyTerms((HttpResponse) result);
		};

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(JoinPhoneAuthActivity.this, "", "내용을 불러오는중 입니다.", true, true);
			privacyTerms = new ArrayList<String>();
			privacyTerms.clear();			
		}

		protected HttpResponse fetchPrivacyTerms(String... uri) {
			try {

				URL url = new URL("http://www.terms-server.example/__include/agree_privacy.txt");
    			HttpURLConnection conn= (HttpURLConnection)url.openConnection();
                InputStream is = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String buffer = null;
				while (true) {
		    		buffer = in.readLine();
		    		if(buffer != null){
		    			String tmpString = "";
						tmpString = buffer.replace("<br>", "\n");
						tmpString = tmpString.replace("샘플채팅", getResources().getString(R.string.app_name));
						privacyTerms.add(tmpString);
					}else{
		                break;
		            }
		        }
				in.close();
				is.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showPrivacyTerms(HttpResponse response) {
			super.onPostExecute(response);

			String privacyTermsString = "";
			for(int i=0; i<privacyTerms.size(); i++){				
				privacyTermsString += privacyTerms.get(i);
			}
			
			new AlertDialog.Builder(JoinPhoneAuthActivity.this).setTitle("개인정보 취급 방침").setCancelable(true).setMessage(privacyTermsString).setNeutralButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			if(progressDialog != null) progressDialog.cancel();
		}
	}
	
	/**
	 * Mirrors ServiceTermsTask for the SMS terms document, filling smsTerms.
	 */
	private class SmsTermsTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return fetchSmsTerms((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showSmsTerms((HttpResponse) result);
		};

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(JoinPhoneAuthActivity.this, "", "내용을 불러오는중 입니다.", true, true);
			smsTerms = new ArrayList<String>();
			smsTerms.clear();			
		}

		protected HttpResponse fetchSmsTerms(String... uri) {
			try {

				URL url = new URL("http://www.terms-server.example/__include/agree_sms.txt");
    			HttpURLConnection conn= (HttpURLConnection)url.openConnection();
                InputStream is = conn.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String buffer = null;
				while (true) {
		    		buffer = in.readLine();
		    		if(buffer != null){
		    			String tmpString = "";
						tmpString = buffer.replace("<br>", "\n");
						tmpString = tmpString.replace("샘플채팅", getResources().getString(R.string.app_name));
						smsTerms.add(tmpString);
					}else{
		                break;
		            }
		        }
				in.close();
				is.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showSmsTerms(HttpResponse response) {
			super.onPostExecute(response);

			String smsTermsString = "";
			for(int i=0; i<smsTerms.size(); i++){				
				smsTermsString += smsTerms.get(i);
			}
			
			new AlertDialog.Builder(JoinPhoneAuthActivity.this).setTitle("SMS수신 이용 약관").setCancelable(true).setMessage(smsTermsString).setNeutralButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			if(progressDialog != null) progressDialog.cancel();
		}
	}

	/**
	 * Only the superclass is called, so the static instance still refers to this activity after it
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Collects an email id, a domain and a password entered twice, checks them locally, and sends them
 * to the server as a new login id and password. The domain is either picked from a wheel list in a
 * second AlertDialog or typed in. domainField always carries the value that is sent, even while
 * hidden, and domainLabel only displays it. A saved email is shown masked, and the ok handler
 * swaps the masked id back for the saved one. The reply arrives on updateHandler or errorHandler.
 * The static MainActivity.fromFindIdPw flag is raised while the dialog is open and cleared by
 * cancel, back, a successful reply and dismiss.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.model.Util;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 이메일 생성 및 변경 다이얼로그
 * 
 */
public class EmailIdChangeDialog extends Dialog {
	private EditText emailIdField;
	private EditText domainField;
	private EditText passwordField;
	private EditText passwordConfirmField;
	private Context context;
	/**
	 * Set true only when the server reports success; callers read it through isUpdated after the
	 * dialog closes.
	 */
	private boolean updated;
	private boolean registerMode;
	private WheelView wheelView;
	/**
	 * Index reported by the wheel listener; starts at 0 and keeps its value between openings of
	 * the picker.
	 */
	private int wheelPosition;
	public String selectedEmail;
	/**
	 * True while the typed-domain field is in use, and false once a listed domain is picked.
	 */
	private boolean customEmailEntered;
	private TextView domainLabel;
	/**
	 * Holds only the id part during validation; after the final concatenation it holds the full
	 * id@domain that updateHandler saves on success.
	 */
	private String newEmailId;
	private String savedEmail;

	public EmailIdChangeDialog(Context context, boolean registerMode, boolean buttonText) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_email_id_create);

		this.context = context;
		this.registerMode = registerMode;
		MainActivity.fromFindIdPw = true;
		final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		customEmailEntered = false;

		passwordField = (EditText) findViewById(R.id.passwordInput1);
		passwordConfirmField = (EditText) findViewById(R.id.passwordInput2);

		passwordField.setOnEditorActionListener(passwordEditorListener);

		emailIdField = (EditText) findViewById(R.id.emilInput);
		
		domainField = (EditText) findViewById(R.id.mailEt1);
		domainLabel = (TextView) findViewById(R.id.mailEt);

		domainLabel.setVisibility(View.VISIBLE);
		domainField.setVisibility(View.GONE);	
		
		// With a saved email, the id field is locked unless both registerMode and buttonText are
		// false. The domain picker is wired only on the path that leaves the id editable, so a
		// locked id also means a fixed domain.
		if (registerMode == true && buttonText == false && PreferenceStore.getUserEmail(context)!= null && PreferenceStore.getUserEmail(context).toString().length() > 0) {
			emailIdField.setEnabled(false);
		} else {
			if (registerMode == true && buttonText == true && PreferenceStore.getUserEmail(context)!= null && PreferenceStore.getUserEmail(context).toString().length() > 0) {
				emailIdField.setEnabled(false);
			} else {
				if (registerMode == false && buttonText == true && PreferenceStore.getUserEmail(context)!= null && PreferenceStore.getUserEmail(context).toString().length() > 0) {
					emailIdField.setEnabled(false);
				} else {
					emailIdField.setEnabled(true);
					emailIdField.requestFocus();
					
					domainLabel.setOnClickListener(new ThrottledClickListener() {
						@Override
						public void onClickFinished() {
							String[] values = context.getResources().getStringArray(R.array.mail);
							
							ContextThemeWrapper ctw;
							
							// The picker is themed through ctw: Holo light on API 11 and later,
							// plain light before that.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							{
							    ctw = new ContextThemeWrapper( context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
							}
							else
							{
							    ctw = new ContextThemeWrapper( context, android.R.style.Theme_Light_NoTitleBar );
							}

							
							LayoutInflater inflater = LayoutInflater.from(context);
							View wheelView2 = inflater.inflate(R.layout.dialog_email_select, null);

							wheelView = (WheelView) wheelView2.findViewById(R.id.wheel_view_wv1);
							wheelView.setOffset(1);
							wheelView.setItems(Arrays.asList(values), 20);
							wheelView.setSeletion(2);
							wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
								@Override
								public void onSelected(int selectedIndex, String item) {
									wheelPosition = selectedIndex;
									selectedEmail = wheelView.getSeletedItem();
								}
							});

							AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
							builder.setView(wheelView2);
							builder.setTitle("메일 주소 선택");
							builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The current item is read again, so a pick made without
									// scrolling still gives a value.
									selectedEmail = wheelView.getSeletedItem();
									
									// The listener's index is shifted down by one before the
									// comparison, so a reported 17 is compared as 16, and 0 stays
									// 0.
									if(wheelPosition > 0) {
										wheelPosition = wheelPosition - 1;
									}
									
									if (wheelPosition != -1 && selectedEmail != null) {
										// 16번 항목은 도메인 직접 입력
										if (wheelPosition == 16) {
											// Typed domain: the field starts empty with the list
											// entry as its hint, and the keyboard is opened for
											// it.
											customEmailEntered = true;
											domainLabel.setVisibility(View.GONE);
											domainField.setVisibility(View.VISIBLE);
											domainField.setEnabled(true);
											domainField.requestFocus();
											domainField.setHint(selectedEmail);
											domainField.setText("");
											domainLabel.setHint(selectedEmail);
											domainLabel.setText("");
											imm.showSoftInput(domainField, 0);
										} else {
											// Listed domain: the hidden domainField gets the same
											// text as the label, because the ok handler reads
											// domainField and not the label.
											domainLabel.setVisibility(View.VISIBLE);
											domainField.setVisibility(View.GONE);
											customEmailEntered = false;
											domainField.setEnabled(false);
											domainField.setText(selectedEmail);
											domainLabel.setText(selectedEmail);
											imm.hideSoftInputFromWindow(domainField.getWindowToken(), 0);
											imm.hideSoftInputFromWindow(domainLabel.getWindowToken(), 0);
										}
									}
							}});
							
							builder.show();
						}
					});
				}
			}
		}
		
		// Prefills the fields from the saved email in every mode, so the id may still be masked
		// when ok is pressed.
		if(PreferenceStore.getUserEmail(context)!= null && PreferenceStore.getUserEmail(context).toString().length() > 0) {
			showMaskedEmail(emailIdField, PreferenceStore.getUserEmail(context), domainField, domainLabel);
		}
		
		Button okBtn = (Button) findViewById(R.id.ok);
		if (buttonText) {
			okBtn.setText("등록");
		} else {
			okBtn.setText("변경");			
		}
		okBtn.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				newEmailId = emailIdField.getText().toString();
				// 마스킹된 아이디가 그대로면 저장된 이메일의 아이디를 사용
				if(newEmailId.indexOf("*") > -1 && PreferenceStore.getUserEmail(context) != null) {
					newEmailId = PreferenceStore.getUserEmail(context);
					newEmailId = newEmailId.substring(0, newEmailId.indexOf("@"));
				} else {
					newEmailId = emailIdField.getText().toString();
				}
				
				// The checks run in order; the first failure shows its message and returns,
				// leaving the dialog open for another try.
				if (newEmailId.toString().length() < 1 || domainField.getText().toString().length() < 1) {
					new MessageDialog(context, "사용중인 E-Mail을 입력하세요.", false).show();
					return;
				}

				if (passwordField.getText().toString().length() < 1) {
					new MessageDialog(context, "비밀번호를 입력하세요.", false).show();
					return;
				}

				// passwordValid is recomputed here from the current password, with the same
				// length rule as the editor action on the first password field.
				passwordValid = passwordField.getText().toString().length() >= 4;
				if (passwordValid == false) {
					new MessageDialog(context,"비밀번호는 영문,숫자또는 특수문자만\n 입력가능합니다.", false).show();
					return;
				}

				if(passwordConfirmField.getText().toString().length() < 1) {
					new MessageDialog(context, "비밀번호를 입력하세요.", false).show();
					return;
				}
			
				if(!passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {
					new MessageDialog(context, "입력하신 비밀번호를 확인해주세요.", false).show();
					return;
				}

				newEmailId = newEmailId + "@" + domainField.getText().toString();

				// Both password entries are sent, although they were just checked to be equal.
				requestIdPwChange(context, newEmailId, passwordField.getText().toString(), passwordConfirmField.getText().toString());
			}
		});

		ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onClickFinished() {
				updated = false;
				MainActivity.fromFindIdPw = false;
				dismiss();
			}
		});
	}
	
	/**
	 * Splits at the first '@' and masks the end of the id. More than three characters lose the
	 * last three to '***' ('abcdef' becomes 'abc***'); three or two characters lose the last one
	 * to '*' ('abc' becomes 'ab*'); anything shorter becomes '*'. The domain goes to both domain
	 * views. Without an '@', the whole string is masked the same way, except that long values end
	 * in '**' ('abcdef' becomes 'abc**'), and the domain views are left as they were. A null value
	 * changes nothing.
	 */
	private void showMaskedEmail(EditText emailIdEditText, String fullEmail, EditText domainEditText, TextView domainTextView) {
		if(fullEmail!= null && fullEmail.length() > 0 && fullEmail.indexOf("@") > -1) {
			String email = fullEmail.substring(0, fullEmail.indexOf("@"));
			String domain = fullEmail.substring(fullEmail.indexOf("@") + 1, fullEmail.length());
			String str = "";
			
			if(email.length() > 3) {
				String emailStr = email.substring(0, email.length()-3);
				String lastStr = email.substring(email.length()-3, email.length());
				str = lastStr.replace(lastStr, "***"); 
				
				emailIdEditText.setText(emailStr + str);
			} else if(email.length() == 3) {
				String emailStr = email.substring(0, email.length()-1);
				String lastStr = email.substring(email.length()-1, email.length());
				str = lastStr.replace(lastStr, "*"); 
				
				emailIdEditText.setText(emailStr + str);
			} else if(email.length() == 2) {
				String emailStr = email.substring(0, email.length()-1);
				String lastStr = email.substring(email.length()-1, email.length());
				str = lastStr.replace(lastStr, "*"); 
				
				emailIdEditText.setText(emailStr + str);
			} else {
				emailIdEditText.setText(email.replace(email, "*"));
			}

			domainEditText.setText(domain);
			domainTextView.setText(domain);
		} else {
			if(fullEmail != null) {
				String str = "";
				if(fullEmail.length() > 3) {
					String emailStr = fullEmail.substring(0, fullEmail.length()-3);
					String lastStr = fullEmail.substring(fullEmail.length()-3, fullEmail.length());
					str = lastStr.replace(lastStr, "**"); 
					
					emailIdEditText.setText(emailStr + str);
				} else if(fullEmail.length() == 3) {
					String emailStr = fullEmail.substring(0, fullEmail.length()-1);
					String lastStr = fullEmail.substring(fullEmail.length()-1, fullEmail.length());
					str = lastStr.replace(lastStr, "*"); 
					
					emailIdEditText.setText(emailStr + str);
				} else if(fullEmail.length() == 2) {
					String emailStr = fullEmail.substring(0, fullEmail.length()-1);
					String lastStr = fullEmail.substring(fullEmail.length()-1, fullEmail.length());
					str = lastStr.replace(lastStr, "*"); 
					
					emailIdEditText.setText(emailStr + str);
				} else {
					emailIdEditText.setText(fullEmail.replace(fullEmail, "*"));
				}
			}
		}
	}

	/**
	 * Written by passwordEditorListener but overwritten in the ok handler before it is read, so
	 * only the length check there decides.
	 */
	boolean passwordValid = true;

	/**
	 * Runs on an editor action in the first password field. It records whether the password has at
	 * least four characters and returns false, so the default action still happens.
	 */
	TextView.OnEditorActionListener passwordEditorListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String password = ((EditText)findViewById(R.id.passwordInput1)).getText().toString();

				boolean symbol = Util.isSymbolAlphanumeric(context, password.toString());

				if (password.length() < 4) {
					passwordValid = false;
				
					return false;
				} else if (symbol) {
					passwordValid = true;
					
					return false;
				} else {
					passwordValid = true;
					
					return false;
				}
			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Keeps the soft keyboard from resizing or panning this window.
		wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
		
		window.setAttributes(wlp);
	}

	@Override
	public Window getWindow() {
		return super.getWindow();
	}

	/**
	 * 아이디,비밀번호 변경 요청
	 * 
	 */
	private void requestIdPwChange(Context context, String id, String pass1 ,String pass2) {
		// Sends the change with the device id and the stored member number; the reply comes back
		// on updateHandler or errorHandler.
		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("device_id", DeviceInfo.getDeviceId(context));
		protocol.addParam("mem_no", ""+PreferenceStore.getUserNo(context));
		protocol.addParam("mem_id", id);
		protocol.addParam("passwd1", pass1);
		protocol.addParam("passwd2", pass2);
		protocol.setSuccessHandler(updateHandler);
		protocol.setErrorHandler(errorHandler);
		protocol.request("myhome.set.idpw");
	}

	/**
	 * Stores the new full email only when 'result' is true, then closes either way; if parsing
	 * throws, the dialog stays open.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject data = (JSONObject) msg.obj;

			try {
				if (data.getBoolean("result")) {
					updated = true;
					PreferenceStore.setUserEmail(context, newEmailId);
				} else {					
					updated = false;
				}

				MainActivity.fromFindIdPw = false;

				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the server's 'errmsg' only when it is present and non-empty; the dialog stays open so
	 * the user can retry.
	 */
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject data = (JSONObject) msg.obj;

			try {
				if (!data.isNull("errmsg") && data.getString("errmsg").toString().length() > 0) {
					new MessageDialog(context, data.getString("errmsg"), false).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Returns the field text as shown, which may still be the masked id rather than the id that
	 * was sent.
	 */
	public String getEmailId() {
		return emailIdField.getText().toString();
	}

	public String getPassword() {
		return passwordField.getText().toString();
	}

	public String getPasswordConfirm() {
		return passwordConfirmField.getText().toString();
	}

	@Override
	public void dismiss() {
		// Clears the static flag here as well, so a close that bypasses the handlers above still
		// resets it.
		ViewCleaner.clean(getWindow().getDecorView());
		
		MainActivity.fromFindIdPw = false;

		System.gc();

		super.dismiss();
	}
	
	@Override
	public void onBackPressed() {

		MainActivity.fromFindIdPw = false;	
		
		super.onBackPressed();
	}
}

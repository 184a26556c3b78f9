/*
 * Runs a dialog-style screen that either creates a login id and password or changes the password,
 * depending on the isNeedIdPw extra. The user types an id, picks a mail domain from a WheelView in
 * an AlertDialog (or types one after choosing the free-input entry), and enters the password
 * twice. TextWatchers and editor-action listeners keep the idValid, emailValid and passwordValid
 * flags current, and the OK button checks them in a fixed order before sending everything to
 * "myhome.set.idpw" through HttpProtocol. On success the full address is saved in PreferenceStore,
 * a message is shown, and closing it refreshes ManagerActivity's home and finishes this screen.
 * The static MainActivity flags fromFindIdPw, isFindIdPw and tabClicked are read and reset here.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.model.Util;
import tordalix.mobile.conditionchat.tab.ManagerActivity;
import tordalix.mobile.conditionchat.widget.WheelView;
import tordalix.mobile.conditionchat.widget.WheelView.OnWheelViewListener;

import java.util.Arrays;

import org.json.JSONObject;

public class CreateIdPwAddActivity extends BaseActivity {
	/**
	 * Read from the isExit extra. It only feeds the stored-email conditions in onCreate, and every
	 * branch there acts the same way whatever its value.
	 */
	private boolean isExit;
	/**
	 * Set true when the server accepts the change, and false on cancel or when the server reports
	 * failure.
	 */
	private boolean saveSuccess;
	/**
	 * Assigned in onCreate, so getInstance returns the most recently created screen.
	 */
	private static CreateIdPwAddActivity instance;

	private TextView textView1;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText passwordConfirmInput;
	/**
	 * Holds only the part before "@" while the OK button validates input. After validation passes
	 * it holds the full address, and resultHandler stores that value.
	 */
	private String userId;
	/**
	 * Starts empty and is assigned only on the success path, so a failed result shows whatever
	 * text it last held.
	 */
	private String dialogMessage = "";
	/**
	 * True for the id-creation texts. When it is false, the OK button treats the id as valid.
	 */
	private boolean needIdPw;

	/**
	 * All three flags start true, so a check passes until a watcher or listener has seen bad
	 * input.
	 */
	private boolean passwordValid = true;
	private boolean emailValid = true;
	private boolean idValid = true;

	private WheelView mailWheel;
	public String selectedMail;
	/**
	 * Starts at 0, so the free-input rules keyed on index 16 apply only after the wheel has
	 * actually picked that entry.
	 */
	private int selectedIndex;
	private boolean customMailMode;
	/**
	 * Carries the domain in both modes: typed by the user in free-input mode, or copied from the
	 * wheel otherwise. The OK button always reads the domain from this field.
	 */
	private EditText customMailInput;

	private String emailCache;

	private TextView mailView;

	public static CreateIdPwAddActivity getInstance() {
		return instance;
	}

	@Override
	public void onBackPressed() {
		// Clears the shared navigation flags before the default back handling finishes the screen.
		MainActivity.tabClicked = false;
		MainActivity.fromFindIdPw = false;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_email_id_create);

		instance = this;

		Intent intent = getIntent();
		// With no extras, getExtras() returns null and the exception is swallowed, so both flags
		// stay false and the password-change texts are used.
		try {
			isExit = intent.getExtras().getBoolean("isExit");
			needIdPw = intent.getExtras().getBoolean("isNeedIdPw");

		} catch (Exception e) {
		}
		// fromFindIdPw mirrors isFindIdPw for as long as this screen is open.
		if (MainActivity.isFindIdPw) {
			MainActivity.fromFindIdPw = true;
		} else {
			MainActivity.fromFindIdPw = false;
		}
		{
			// Final so that the picker callbacks below can show or hide the keyboard.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			customMailMode = false;
			emailInput = (EditText) findViewById(R.id.emilInput);
			// These are registered before the masked stored address is written at the prefill
			// step, so that setText already runs idWatcher against the masked text.
			emailInput.addTextChangedListener(idWatcher);
			emailInput.setOnEditorActionListener(idCheckListener);
			passwordInput = (EditText) findViewById(R.id.passwordInput1);
			passwordConfirmInput = (EditText) findViewById(R.id.passwordInput2);
			passwordInput.setOnEditorActionListener(passwordCheckListener);
			passwordInput.addTextChangedListener(passwordWatcher);
			final TextView tMsg1 = (TextView) findViewById(R.id.createIdPwMsg1);

			final Button okBtn = (Button) findViewById(R.id.ok);
			Button cancelBtn = (Button) findViewById(R.id.cancel);
			final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			if (needIdPw) {
				tvTitle.setText("아이디 생성");
				tMsg1.setText("로그인을 위한 아이디/패스워드를\n" + "설정해 주시기 바랍니다.");
			} else {
				tvTitle.setText("비밀번호 수정");
				okBtn.setText("비밀번호 변경");
				tMsg1.setText("수정할 비밀번호를 입력해 주세요.");
				idValid = true;
			}

			final RelativeLayout selectMailLayout = (RelativeLayout) findViewById(R.id.btnSelectMailLay);
			customMailInput = (EditText) findViewById(R.id.mailEt1);
			mailView = (TextView) findViewById(R.id.mailEt);
			// The screen starts in list mode, with the read-only domain label shown and the
			// free-input field hidden.
			mailView.setVisibility(View.VISIBLE);
			customMailInput.setVisibility(View.GONE);

			// an already stored e-mail locks the id field
			if (isExit
					&& !needIdPw
					&& PreferenceStore.getUserEmail(this) != null
					&& PreferenceStore.getUserEmail(this).toString()
							.length() > 0) {
				// The four conditions together cover every isExit/needIdPw combination, so the
				// only thing that decides the outcome is whether a non-empty address is stored. In
				// that case the domain pickers below are never wired up.
				emailInput.setEnabled(false);
			} else if (isExit
					&& needIdPw
					&& PreferenceStore.getUserEmail(this) != null
					&& PreferenceStore.getUserEmail(this).toString()
							.length() > 0) {
				emailInput.setEnabled(false);
			} else if (!isExit
					&& needIdPw
					&& PreferenceStore.getUserEmail(this) != null
					&& PreferenceStore.getUserEmail(this).toString()
							.length() > 0) {
				emailInput.setEnabled(false);
			} else if (!isExit
					&& !needIdPw
					&& PreferenceStore.getUserEmail(this) != null
					&& PreferenceStore.getUserEmail(this).toString()
							.length() > 0) {
				emailInput.setEnabled(false);
			} else {

				// No address is stored, so the id field is editable and both domain pickers are
				// attached.
				emailInput.setEnabled(true);
				emailInput.requestFocus();
				selectMailLayout
						.setOnClickListener(new ThrottledClickListener() {
							@Override
							public void onClickFinished() {
								// The domain list is re-read from resources on every click.
								// Positions in this array are the indexes compared against 16
								// below.
								final String[] MailArray = (String[]) getResources()
										.getStringArray(R.array.mail);

								Context contextThemeWrapper = null;
								// Android 3.0 and later get the Holo light dialog theme; older
								// versions fall back to a light no-title theme.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Android
									// HONEYCOMB
									// 3.0
									contextThemeWrapper = new ContextThemeWrapper(
											CreateIdPwAddActivity.this,
											android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
								} else {
									contextThemeWrapper = new ContextThemeWrapper(
											CreateIdPwAddActivity.this,
											android.R.style.Theme_Light_NoTitleBar);
								}
								LayoutInflater inflater = LayoutInflater
										.from(CreateIdPwAddActivity.this);
								View dialogView = inflater.inflate(
										R.layout.dialog_email_select, null);

								// The field is reassigned for each dialog, so the confirm handler
								// reads the wheel of the dialog that is currently open.
								mailWheel = (WheelView) dialogView
										.findViewById(R.id.wheel_view_wv1);
								mailWheel.setOffset(1);
								mailWheel.setItems(
										Arrays.asList(MailArray), 20);
								mailWheel.setSeletion(0);
								// Tracks the selection while the wheel scrolls. The confirm button
								// re-reads both values anyway.
								mailWheel
										.setOnWheelViewListener(new OnWheelViewListener() {
											@Override
											public void onItemSelected(
													int position, String item) {
												selectedIndex = position;
												selectedMail = mailWheel
														.getSeletedItem();
											}
										});

								AlertDialog.Builder builder = new AlertDialog.Builder(
										contextThemeWrapper)
										.setView(dialogView)
										.setPositiveButton(
												"확인",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														// A result of -1 or null means nothing was picked,
														// and then the current domain mode is left
														// untouched.
														selectedMail = mailWheel
																.getSeletedItem();
														selectedIndex = mailWheel
																.getSeletedIndex();
														if (selectedIndex != -1
																&& selectedMail != null) {
															// index 16 is the free-input entry
															if (selectedIndex == 16) {
																// Free-input mode: the label is hidden, the cleared
																// input is shown with the list entry as its hint,
																// the domain watcher is attached, and the keyboard
																// is raised.
																customMailMode = true;
																mailView.setVisibility(View.GONE);
																customMailInput
																		.setVisibility(View.VISIBLE);
																customMailInput
																		.setEnabled(true);
																customMailInput
																		.requestFocus();
																customMailInput
																		.setHint(MailArray[selectedIndex]
																				.toString());
																customMailInput
																		.setText("");
																mailView.setHint(MailArray[selectedIndex]
																		.toString());
																customMailInput
																		.addTextChangedListener(customMailWatcher);
																mailView.setText("");
																imm.showSoftInput(
																		customMailInput,
																		0);

															} else {
																// List mode: the chosen domain is copied into the
																// hidden input as well, because the OK button builds
																// the address from that field.
																mailView.setVisibility(View.VISIBLE);
																customMailInput
																		.setVisibility(View.GONE);
																customMailMode = false;
																customMailInput
																		.setEnabled(false);
																customMailInput
																		.setText(MailArray[selectedIndex]);
																mailView.setText(MailArray[selectedIndex]);
																imm.hideSoftInputFromWindow(customMailInput.getWindowToken(), 0);
																imm.hideSoftInputFromWindow(mailView.getWindowToken(), 0);
															}

														}
													}

												});
								builder.show();
							}
						});

				// Does the same as the layout picker, except that the dialog has a title and the
				// hint and text come from selectedMail instead of MailArray[selectedIndex].
				mailView.setOnClickListener(new ThrottledClickListener() {
					@Override
					public void onClickFinished() {
						final String[] MailArray = (String[]) getResources()
								.getStringArray(R.array.mail);

						Context contextThemeWrapper = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Android
							// HONEYCOMB
							// 3.0
							contextThemeWrapper = new ContextThemeWrapper(
									CreateIdPwAddActivity.this,
									android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
						} else {
							contextThemeWrapper = new ContextThemeWrapper(
									CreateIdPwAddActivity.this,
									android.R.style.Theme_Light_NoTitleBar);
						}
						LayoutInflater inflater = LayoutInflater
								.from(CreateIdPwAddActivity.this);
						View dialogView = inflater.inflate(
								R.layout.dialog_email_select, null);

						mailWheel = (WheelView) dialogView
								.findViewById(R.id.wheel_view_wv1);
						mailWheel.setOffset(1);
						mailWheel.setItems(Arrays.asList(MailArray), 20);
						mailWheel.setSeletion(0);
						mailWheel
								.setOnWheelViewListener(new OnWheelViewListener() {
									@Override
									public void onItemSelected(
											int position, String item) {
										selectedIndex = position;
										selectedMail = mailWheel
												.getSeletedItem();
									}
								});

						AlertDialog.Builder builder = new AlertDialog.Builder(
								contextThemeWrapper).setView(dialogView)
								.setTitle("메일 주소 선택")
								.setPositiveButton("확인",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												selectedMail = mailWheel
														.getSeletedItem();
												selectedIndex = mailWheel
														.getSeletedIndex();
												if (selectedIndex != -1
														&& selectedMail != null) {
													if (selectedIndex == 16) {
														customMailMode = true;
														mailView.setVisibility(View.GONE);
														customMailInput
																.setVisibility(View.VISIBLE);
														customMailInput
																.setEnabled(true);
														customMailInput
																.requestFocus();
														customMailInput
																.setHint(selectedMail);
														customMailInput
																.addTextChangedListener(customMailWatcher);
														customMailInput
																.setText("");
														mailView.setHint(selectedMail);
														mailView.setText("");
														imm.showSoftInput(
																customMailInput,
																0);

													} else {
														mailView.setVisibility(View.VISIBLE);
														customMailInput
																.setVisibility(View.GONE);
														customMailMode = false;
														customMailInput
																.setEnabled(false);
														customMailInput
																.setText(selectedMail);
														mailView.setText(selectedMail);
														imm.hideSoftInputFromWindow(customMailInput.getWindowToken(), 0);
														imm.hideSoftInputFromWindow(mailView.getWindowToken(), 0);
													}

												}
											}

										});
						builder.show();
					}
				});
			}

			if (PreferenceStore.getUserEmail(this) != null
					&& PreferenceStore.getUserEmail(this).toString().length() > 0) {
				String tString = PreferenceStore.getUserEmail(this);
				applyMaskedEmail(emailInput, tString, customMailInput, mailView);
			}

			// Cancel leaves without saving and resets the same navigation flags as the back key.
			cancelBtn.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					saveSuccess = false;
					MainActivity.fromFindIdPw = false;
					MainActivity.tabClicked = false;
					finish();
				}
			});
			okBtn.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onClickFinished() {
					userId = emailInput.getText().toString();
					// Password changes skip id validation, whatever idWatcher last computed.
					if (!needIdPw) {
						idValid = true;
					}
					// a masked id means the stored one is kept
					if (userId.indexOf("*") > -1
							&& PreferenceStore.getUserEmail(CreateIdPwAddActivity.this) != null) {
						// An id containing "*" is the masked prefill, so the real local part is
						// taken from the stored address instead.
						userId = PreferenceStore
								.getUserEmail(CreateIdPwAddActivity.this);
						userId = userId.substring(0, userId.indexOf("@"));
					} else {
						userId = emailInput.getText().toString();
					}

					// The checks run in order and the first failure shows its message. An empty id
					// or an empty domain fails before any id or password rule is looked at.
					if (userId.toString().length() < 1
							|| customMailInput.getText().toString().length() < 1) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"사용중인 E-Mail을 입력하세요.", false);
						dialog.show();
					} else if (!idValid) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"아이디는 영문,숫자만\n 입력가능합니다.", false);
						dialog.show();
					} else if (selectedIndex == 16 && customMailInput.getText().toString().indexOf(" ") > 0) { // 메일 체크
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"E-Mail 주소 형식이 잘못되었습니다\n다시 입력해주세요.", false);
						dialog.show();
					} else if (selectedIndex == 16 && !emailValid) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"E-Mail 주소 형식이 잘못되었습니다\n다시 입력해주세요.", false);
						dialog.show();
					} else if (passwordInput.getText().toString().length() < 1) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"비밀번호를 입력하세요.", false);
						dialog.show();
					} else if (passwordInput.getText().toString().length() > 0
							&& passwordInput.getText().toString().length() < 4) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"비밀번호를 4~12자리로 입력해주세요.", false);
						dialog.show();
					} else if (!passwordValid) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"비밀번호는 영문,숫자또는 특수문자만\n 입력가능합니다.", false);
						dialog.show();
					} else if (passwordConfirmInput.getText().toString()
							.length() < 1) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"비밀번호를 입력하세요.", false);
						dialog.show();
					} else if (!passwordInput
							.getText()
							.toString()
							.equals(passwordConfirmInput.getText().toString())) {
						MessageDialog dialog = new MessageDialog(
								CreateIdPwAddActivity.this,
								"입력하신 비밀번호를 확인해주세요.", false);
						dialog.show();
					} else {
						userId = userId + "@"
								+ customMailInput.getText().toString();
						requestIdPwChange(
								CreateIdPwAddActivity.this,
								userId,
								passwordInput.getText().toString(),
								passwordConfirmInput.getText().toString());
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the TextView text as presentation, date, to, time and front, with the date and time
	 * parts drawn in the enable_tv_color colour.
	 */
	private void setHighlightedMessage(TextView dialogMessage,
			String presentation, String date, String to, String time,
			String front) {
		// The view is cleared first, because the text is then built by appending.
		dialogMessage.setText("");
		SpannableStringBuilder dateText = new SpannableStringBuilder(date);
		dateText.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.enable_tv_color)), 0, date.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder timeText = new SpannableStringBuilder(time);
		timeText.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.enable_tv_color)), 0, time.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// begin building the complete message
		dialogMessage.append(presentation);
		dialogMessage.append(dateText);
		dialogMessage.append(to);
		dialogMessage.append(timeText);
		dialogMessage.append(front);

	}

	/**
	 * Same as setHighlightedMessage but with three parts, and only the time is coloured; date is
	 * appended as plain text.
	 */
	private void setHighlightedText(TextView dialogMessage, String date,
			String time, String front) {
		dialogMessage.setText("");
		SpannableStringBuilder timeText = new SpannableStringBuilder(time);
		timeText.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.enable_tv_color)), 0, time.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// begin building the complete message
		dialogMessage.append(date);
		dialogMessage.append(timeText);
		dialogMessage.append(front);

	}

	
	/**
	 * Re-checks the allowed character set after each edit. Empty text leaves the previous flag as
	 * it was, and the OK button catches an empty password separately.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals("")) {
				passwordValid = Util.isSymbolAlphanumeric(
						CreateIdPwAddActivity.this, s.toString());
			}
		}
	};
	/**
	 * Recomputes emailValid for the typed domain; it is attached only once free-input mode is
	 * chosen.
	 */
	private TextWatcher customMailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (Util.isLettersAndDots(CreateIdPwAddActivity.this, s.toString())) {
				emailValid = true;
			} else {
				emailValid = false;
			}
		}
	};

	/**
	 * Recomputes idValid after every edit of the id field, including edits made through setText.
	 */
	private TextWatcher idWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (Util.isAlphanumeric(CreateIdPwAddActivity.this, s.toString())) {
				idValid = true;
			} else {
				idValid = false;
			}
		}
	};
	/**
	 * Repeats the idWatcher check when the keyboard action fires, reading the same field again by
	 * its resource id.
	 */
	TextView.OnEditorActionListener idCheckListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String userPw = ((EditText) findViewById(R.id.emilInput))
					.getText().toString();
			if (Util.isAlphanumeric(CreateIdPwAddActivity.this,
					userPw.toString())) {
				idValid = true;
			} else {
				idValid = false;
			}
			// Returning false lets the default keyboard action run as well.
			return false;
		}
	};
	/**
	 * Unlike passwordWatcher, this also enforces the 4-character minimum when the keyboard action
	 * fires.
	 */
	TextView.OnEditorActionListener passwordCheckListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean rst;
			String userPw = ((EditText) findViewById(R.id.passwordInput1))
					.getText().toString();
			rst = Util.isSymbolAlphanumeric(CreateIdPwAddActivity.this,
					userPw.toString());
			if (userPw.length() < 4) {
				passwordValid = false;
			} else if (rst) {
				passwordValid = true;
			} else {
				passwordValid = false;
			}
			return false;
		}
	};

	/**
	 * Handles the server's success callback. A no-arg Handler binds to the looper of the thread
	 * that constructs the activity, so the dialogs here are shown on the main thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expects msg.obj to be the parsed response. A missing "result" key throws, the
			// exception is printed, and no dialog is shown.
			JSONObject root = (JSONObject) msg.obj;
			try {
				boolean result = root.getBoolean("result");
				if (result) {
					saveSuccess = true;
					// Stores the full address, so the next opening of this screen masks it and
					// locks the id field.
					PreferenceStore.setUserEmail(CreateIdPwAddActivity.this,
							userId);
					dialogMessage = "변경이 완료되었습니다.";
					// isFindIdPw has to be read here, before it is cleared below. When it is set,
					// or when only the password changed, the change-complete text is used; a new
					// id gets the registration-complete text.
					if (!MainActivity.isFindIdPw) {
						if (needIdPw) {
							dialogMessage = "등록이 완료되었습니다.";
						} else {
							dialogMessage = "변경이 완료되었습니다.";
						}
					} else {
						dialogMessage = "변경이 완료되었습니다.";
					}
				} else {
					saveSuccess = false;
				}
				// Both find-id flags are cleared whether or not the server accepted the change.
				MainActivity.fromFindIdPw = false;
				MainActivity.isFindIdPw = false;

				MessageDialog dialog = new MessageDialog(
						CreateIdPwAddActivity.this, dialogMessage, false);
				// Cancelling or dismissing the result dialog both refresh the manager's home view,
				// if one exists, and close this screen.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MainActivity.tabClicked = false;
						if (ManagerActivity.getInstance() != null)
							ManagerActivity.getInstance().refreshMyHome();
						finish();
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						MainActivity.tabClicked = false;
						if (ManagerActivity.getInstance() != null)
							ManagerActivity.getInstance().refreshMyHome();
						finish();
					}
				});

				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Shows the server's errmsg when it is present and non-empty; otherwise nothing is shown, and
	 * the screen stays open so the user can retry.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject root = (JSONObject) msg.obj;
			try {
				if (!root.isNull("errmsg")
						&& root.getString("errmsg").toString().length() > 0) {
					MessageDialog dialog = new MessageDialog(
							CreateIdPwAddActivity.this,
							root.getString("errmsg"), false);
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends the device id, the stored member number as text, the full address and both password
	 * entries. The reply goes to resultHandler or errorHandler.
	 */
	private void requestIdPwChange(Context context, String userId,
			String passwd1, String passwd2) {
		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("device_id", DeviceInfo.getDeviceId(context));
		protocol.addParam("mem_no",
				"" + PreferenceStore.getUserNo(context));
		protocol.addParam("mem_id", userId);
		protocol.addParam("passwd1", passwd1);
		protocol.addParam("passwd2", passwd2);
		protocol.setSuccessHandler(resultHandler);
		protocol.setErrorHandler(errorHandler);
		protocol.request("myhome.set.idpw");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Masks an address for display. With "@", the part before it loses its last three characters
	 * to "***" when longer than 3, loses its last character to "*" at length 2 or 3, and becomes a
	 * single "*" otherwise; the domain fills both domain views.
	 */
	private void applyMaskedEmail(EditText userIdEdit, String tString,
			EditText customMailEdit, TextView mailTv) {
		if (tString != null && tString.indexOf("@") > -1) {
			String userIdStr = tString.substring(0, tString.indexOf("@"));
			String userMailStr = tString.substring(tString.indexOf("@") + 1,
					tString.length());
			if (userIdStr.length() > 3) {
				String tStr = userIdStr.substring(0, userIdStr.length() - 3);
				String tStr1 = userIdStr.substring(userIdStr.length() - 3,
						userIdStr.length());
				tStr1 = tStr1.replace(tStr1, "***");
				userIdStr = tStr + tStr1;
			} else if (userIdStr.length() == 3) {
				String tStr = userIdStr.substring(0, userIdStr.length() - 1);
				String tStr1 = userIdStr.substring(userIdStr.length() - 1,
						userIdStr.length());
				tStr1 = tStr1.replace(tStr1, "*");
				userIdStr = tStr + tStr1;
			} else if (userIdStr.length() == 2) {
				String tStr = userIdStr.substring(0, userIdStr.length() - 1);
				String tStr1 = userIdStr.substring(userIdStr.length() - 1,
						userIdStr.length());
				tStr1 = tStr1.replace(tStr1, "*");
				userIdStr = tStr + tStr1;
			} else {
				userIdStr = userIdStr.replace(userIdStr, "*");
			}

			userIdEdit.setText(userIdStr);
			customMailEdit.setText(userMailStr);
			mailTv.setText(userMailStr);
		} else if (tString != null) {
			if (tString.length() > 3) {
				String tStr = tString.substring(0, tString.length() - 3);
				String tStr1 = tString.substring(tString.length() - 3,
						tString.length());
				tStr1 = tStr1.replace(tStr1, "**");
				tString = tStr + tStr1;
			} else if (tString.length() == 3) {
				String tStr = tString.substring(0, tString.length() - 1);
				String tStr1 = tString.substring(tString.length() - 1,
						tString.length());
				tStr1 = tStr1.replace(tStr1, "*");
				tString = tStr + tStr1;
			} else if (tString.length() == 2) {
				String tStr = tString.substring(0, tString.length() - 1);
				String tStr1 = tString.substring(tString.length() - 1,
						tString.length());
				tStr1 = tStr1.replace(tStr1, "*");
				tString = tStr + tStr1;
			} else {
				tString = tString.replace(tString, "*");
			}
			userIdEdit.setText(tString);
		}

	}

}

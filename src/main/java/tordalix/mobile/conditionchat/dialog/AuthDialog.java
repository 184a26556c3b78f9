/*
 * Full-screen dialog that verifies a phone number in two rounds, both sent to the
 * "prcs.auth.mobile" action through HttpProtocol. The receive button calls requestAuthNumber once
 * all three number fields are filled. On a true "result", sendAuthHandler shows a notice and,
 * after it closes, wires the confirm button. That button needs a code and fields that still match
 * the number the code was sent to, and then confirmAuth sends the code. A true reply sets
 * authenticated and dismisses the dialog, and callers read it through isAuthenticated.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.tab.manager.notice.InquireActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import org.json.JSONObject;

public class AuthDialog extends Dialog {

	private Context context;
	private int memNo;
	private String meetType;
	private TextView visibleText;
	private EditText phoneNum1Input;
	private EditText phoneNum2Input;
	private EditText phoneNum3Input;
	private EditText authNumInput;
	private TextView shortCutLink;
	private ImageButton receiveButton;
	private ImageButton confirmButton;
	private String mobileNo;
	private String phonePart1;
	private String phonePart2;
	private String phonePart3;

	/**
	 * Becomes true only in confirmAuthHandler; closing the dialog any other way leaves it false.
	 */
	private boolean authenticated;

	private TextView titleView;

	/**
	 * phoneNum is expected in hyphenated three-part form, which pre-fills the three fields.
	 */
	public AuthDialog(Context context, String phoneNum, int myMemNo,
			String meetType) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		setContentView(R.layout.realmeet_auth_phone);
		this.memNo = myMemNo;
		this.context = context;
		this.meetType = meetType;

		titleView = (TextView) findViewById(R.id.tvTitle);
		visibleText = (TextView) findViewById(R.id.visibleTxtTv01);
		titleView.setText("휴대폰 인증");

		phoneNum1Input = (EditText) findViewById(R.id.phoneNum1);
		phoneNum2Input = (EditText) findViewById(R.id.phoneNum2);
		phoneNum3Input = (EditText) findViewById(R.id.phoneNum3);

		authNumInput = (EditText) findViewById(R.id.input_authNum);

		// Fewer than three hyphen-separated parts, or a null phoneNum, throws here. The error is
		// logged, and fields filled before the failure keep their text.
		try {
			String[] phoneNumNum = phoneNum.split("-");
			phoneNum1Input.setText(phoneNumNum[0]);
			phoneNum2Input.setText(phoneNumNum[1]);
			phoneNum3Input.setText(phoneNumNum[2]);

		} catch (Exception e) {

			Log.e("trace", "" + e);
		}

		shortCutLink = (TextView) findViewById(R.id.short_cutBtn);
		// Wraps the layout's label text in underline markup.
		shortCutLink.setText(Html.fromHtml("<u>" + shortCutLink.getText()
				+ "</u>"));
		shortCutLink.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(AuthDialog.this.context,
						InquireActivity.class);
				AuthDialog.this.context.startActivity(intent);

			}
		});

		receiveButton = (ImageButton) findViewById(R.id.auth_receive);
		confirmButton = (ImageButton) findViewById(R.id.auth_confirm);

		receiveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Each field is checked separately, and all three checks show the same message.
				if (phoneNum1Input.getText().toString().length() == 0) {
					MessageDialog messageDialog = new MessageDialog(
							AuthDialog.this.context,
							"휴대폰 번호를 입력해주세요.", false);
					messageDialog.show();

				} else if (phoneNum2Input.getText().toString().length() == 0) {
					MessageDialog messageDialog = new MessageDialog(
							AuthDialog.this.context,
							"휴대폰 번호를 입력해주세요.", false);
					messageDialog.show();
				} else if (phoneNum3Input.getText().toString().length() == 0) {
					MessageDialog messageDialog = new MessageDialog(
							AuthDialog.this.context,
							"휴대폰 번호를 입력해주세요.", false);
					messageDialog.show();
				} else {
					requestAuthNumber();
				}
			}

		});

	}

	/**
	 * Stores the parts that were sent, so the confirm step can detect edits made after the code
	 * went out.
	 */
	private void requestAuthNumber() {
		phonePart1 = phoneNum1Input.getText().toString();
		phonePart2 = phoneNum2Input.getText().toString();
		phonePart3 = phoneNum3Input.getText().toString();

		HttpProtocol request = new HttpProtocol(context);
		request.addParam("device_id", DeviceInfo.getDeviceId(context));
		request.addParam("mem_no", "" + memNo);
		request.addParam("mobile_no", phonePart1 + "-" + phonePart2 + "-"
				+ phonePart3);
		// One handler serves success and error. A msg.obj that is not a JSONObject, or that has no
		// "result", throws inside the handler and is ignored.
		request.setSuccessHandler(sendAuthHandler);
		request.setErrorHandler(sendAuthHandler);
		request.request("prcs.auth.mobile");
	}

	/**
	 * Created without a Looper argument, it posts to the looper of the thread that built the
	 * dialog.
	 */
	private Handler sendAuthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				JSONObject responseData = (JSONObject) msg.obj;
				boolean result = responseData.getBoolean("result");
				if (result) {
					MessageDialog messageDialog = new MessageDialog(context,
							"인증번호가 전송되었습니다.", false);
					messageDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								public void onDismiss(DialogInterface dialog) {
									// The confirm button has no listener until the first
									// successful send, and each later successful send replaces it.
									confirmButton
											.setOnClickListener(new View.OnClickListener() {

												public void onClick(View v) {

													String phoneNum1 = phoneNum1Input
															.getText()
															.toString();
													String phoneNum2 = phoneNum2Input
															.getText()
															.toString();
													String phoneNum3 = phoneNum3Input
															.getText()
															.toString();

													if (authNumInput.getText()
															.toString()
															.length() == 0) {

														MessageDialog messageDialog = new MessageDialog(
																context,
																"인증 번호를 입력해주세요.",
																false);
														messageDialog.show();

													} else {
														boolean match = true;

														// Example: the code was sent for 010-1234-5678 and
														// the user then changed the last field to 5679. The
														// mismatch message is shown and no request is sent.
														if (!phonePart1
																.equals(phoneNum1)
																|| !phonePart2
																		.equals(phoneNum2)
																|| !phonePart3
																		.equals(phoneNum3)) {
															match = false;
														}

														if (match) {
															confirmAuth(
																	phoneNum1,
																	phoneNum2,
																	phoneNum3,
																	authNumInput
																			.getText()
																			.toString());
														} else {
															MessageDialog messageDialog = new MessageDialog(
																	context,
																	"인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.",
																	false);
															messageDialog
																	.show();
														}
													}
												}
											});
								}

							});
					messageDialog.show();

				} else {

					// The server's errmsg is shown only when present and non-empty; otherwise a
					// failed reply shows nothing.
					if (!responseData.isNull("errmsg")
							&& !responseData.getString("errmsg").equals("")) {
						MessageDialog alertDialog = new MessageDialog(context,
								responseData.getString("errmsg"), false);
						alertDialog.show();
					}

				}

			} catch (Exception e) {

			}
		}
	};

	private void confirmAuth(String phoneNum1, String phoneNum2,
			String phoneNum3, String authNum) {

		HttpProtocol request = new HttpProtocol(context);
		request.addParam("device_id", DeviceInfo.getDeviceId(context));
		request.addParam("mem_no", "" + memNo);
		request.addParam("mobile_no", phoneNum1 + "-" + phoneNum2 + "-"
				+ phoneNum3);
		request.addParam("auth_key", authNum);

		// from_method is added only when meetType is exactly "N", and a null meetType skips it.
		if (meetType != null) {
			if (meetType.equals("N")) {
				request.addParam("from_method", "realtime_meet");
			}
		}

		request.setSuccessHandler(confirmAuthHandler);
		request.setErrorHandler(confirmAuthHandler);
		// Uses the same action as the send step; this request differs by carrying auth_key and
		// possibly from_method.
		request.request("prcs.auth.mobile");

	}

	private Handler confirmAuthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				JSONObject responseData = (JSONObject) msg.obj;
				boolean result = responseData.getBoolean("result");
				if (result) {
					// Set before dismiss, so a dismiss listener that checks isAuthenticated sees
					// true.
					authenticated = true;
					AuthDialog.this.dismiss();

				} else {

					if (!responseData.isNull("errmsg")
							&& !responseData.getString("errmsg").equals("")) {
						MessageDialog alertDialog = new MessageDialog(context,
								responseData.getString("errmsg"), false);
						alertDialog.show();
					}
				}
			} catch (Exception e) {

			}
		}
	};

	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * Every close passes through here, including the one after successful authentication, so the
	 * view tree always goes to ViewCleaner before the window is removed.
	 */
	@Override
	public void dismiss() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.dismiss();
	}

}

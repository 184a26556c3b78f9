/*
 * Collects a one-to-one inquiry. The user picks an inquiry type and an email domain from wheel
 * pickers shown in dialogs, then types an email id and a message. The send button checks these and
 * posts them with the server command "inquiry.send". The pickers write shared fields
 * (inquireTypeIndex, emailIndex, selectedEmailDomain) that sendInquiry reads later, so a type must
 * be chosen before sending. A domain index of 16 swaps the read-only domain label for an editable
 * domain field. On a successful response a receipt dialog is shown, and dismissing it finishes the
 * activity.
 */
package tordalix.mobile.conditionchat.tab.manager.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.model.Util;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.Arrays;

public class InquireActivity extends Activity {
    /**
     * Holds the most recently created activity; assigned in onCreate and returned by getInstance.
     */
    private static InquireActivity instance = null;

    private TextView emailAddrText;
    private WheelView emailWheel;

    private WheelView inquireWheel;
    private EditText emailIdInput;
    private TextView directEmailInput;
    private TextView inquireTypeText;
    /**
     * Raw wheel index from the last scroll or confirm in the inquiry type picker.
     */
    public int inquireWheelPosition;

    /**
     * Index of the chosen entry in the mail array; as an unset int field it starts at 0, so
     * sendInquiry reads the domain label until the user picks index 16 (direct entry).
     */
    public int emailIndex;

    private String selectedEmailDomain;
    private String selectedInquireType;

    /**
     * Read from the "memNo" extra, -1 when absent; sendInquiry takes the member number from
     * PreferenceStore instead.
     */
    private int memberNo = -1;
    /**
     * -1 means no type has been chosen yet, and sendInquiry refuses to send until it changes; it
     * is sent as index plus one in type_no.
     */
    private int inquireTypeIndex = -1;

    /**
     * Updated on every edit of the direct-domain field by the TextWatcher from showEmailDialog,
     * using Util.isLettersAndDots.
     */
    private boolean emailValid = true;  //입력한 email형식이 옳바른 email이면 true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor only exists from Lollipop, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int statusBarColor = this.getResources().getColor(R.color.default_bg3);
            window.setStatusBarColor(statusBarColor);
        }
        setContentView(R.layout.activity_inquire);

        instance = this;

        memberNo = getIntent().getIntExtra("memNo", -1);
        ((TextView)findViewById(R.id.tvTitle)).setText("1:1 문의");

        emailIdInput = (EditText)findViewById(R.id.inquire_emailEt);
        emailAddrText = (TextView)findViewById(R.id.tvEmailAddr);
        // Declared as a TextView but inflated as an EditText; sendInquiry reads its typed text
        // when emailIndex is 16.
        directEmailInput = (EditText)findViewById(R.id.edtEmailAddr);

        emailAddrText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailDialog();
            }
        });

        inquireTypeText = (TextView)findViewById(R.id.editInquire);
        inquireTypeText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                showInquireTypeDialog();
            }
        });

        Button senBtnd = (Button)findViewById(R.id.sendBtn);
        senBtnd.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClickFinished() {
                sendInquiry();
            }
        });
    }

    public static InquireActivity getInstance() {
        return instance;
    }

    /**
     * Shows the inquiry type wheel in a dialog themed for the API level; the wheel is rebuilt on
     * every call from the inquire string array and starts at selection 0.
     */
    private void showInquireTypeDialog() {
        Context context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        else context = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

        final String[] items = getResources().getStringArray(R.array.inquire);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_age_select, null);
        inquireWheel = (WheelView)dialogView.findViewById(R.id.wheel_view_wv1);
        inquireWheel.setOffset(1);
        inquireWheel.setItems(Arrays.asList(items), 20);
        inquireWheel.setSeletion(0);

        inquireWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                inquireWheelPosition = selectedIndex;
                // While scrolling, the stored type index is the wheel index minus one, so a wheel
                // index of 1 gives 0 until the dialog is confirmed.
                inquireTypeIndex = selectedIndex - 1;
                Log.d("LOG_TAG", inquireTypeIndex + "[Dialog]selectedIndex: " + inquireWheelPosition + ", item: " + item);


                selectedInquireType = inquireWheel.getSeletedItem();
            }
        });

        new AlertDialog.Builder(context).setTitle("문의유형을 선택하세요.")
                .setView(dialogView).setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Rejects -1 and items.length: with 5 items, an index of 5 leaves the
                        // previous choice untouched.
                        if ((inquireWheel.getSeletedIndex() != -1) && (inquireWheel.getSeletedIndex() != items.length)) {
                            selectedInquireType = inquireWheel.getSeletedItem();
                            inquireWheelPosition = inquireWheel.getSeletedIndex();
                            // On confirm the type index is the wheel index as-is; sendInquiry then
                            // adds one, so index 2 is sent as type_no "2"+1 = "3".
                            inquireTypeIndex = inquireWheel.getSeletedIndex();

                            // emailIndex is 0 unless the email dialog set it, so the label
                            // normally updates; inquireWheel was assigned above and is non-null
                            // here.
                            if ((emailIndex != -1) && (inquireWheel != null)) {
                                inquireTypeText.setText(selectedInquireType);
                            }
                        }
                    }
                }).show();
    }

    /**
     * Shows the email domain wheel; confirming switches the form between a fixed-domain label and
     * a free-text domain field, depending on the chosen index.
     */
    private void showEmailDialog() {
        final String[] items = getResources().getStringArray(R.array.mail);
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Context context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        else context = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

        View dialodView = LayoutInflater.from(this).inflate(R.layout.dialog_email_select, null);
        emailWheel = (WheelView)dialodView.findViewById(R.id.wheel_view_wv1);
        emailWheel.setOffset(1);
        emailWheel.setItems(Arrays.asList(items), 20);
        emailWheel.setSeletion(0);

        emailWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                emailIndex = selectedIndex;
                selectedEmailDomain = emailWheel.getSeletedItem();
            }
        });

        new AlertDialog.Builder(context).setView(dialodView)
                .setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selectedEmailDomain = emailWheel.getSeletedItem();
                        // Reads the wheel directly on confirm, so confirming without scrolling
                        // still picks up the initial selection.
                        emailIndex = emailWheel.getSeletedIndex();

                        if ((emailIndex != -1) && (selectedEmailDomain != null)) {
                            // Marks emailValid according to whether the typed domain passes
                            // Util.isLettersAndDots; only attached in direct-entry mode.
                            TextWatcher emailWatcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable c) {
                                    if (Util.isLettersAndDots(InquireActivity.this, c.toString())) {
                                        emailValid = true;
                                    } else {
                                        emailValid = false;
                                    }
                                }
                            };

                            // 마지막 항목(16)은 도메인 직접 입력
                            if (emailIndex == 16) {
                                // Direct entry: hide the label, show and focus an empty editable
                                // field hinted with the item text, and raise the soft keyboard on
                                // it.
                                emailAddrText.setVisibility(View.GONE);
                                directEmailInput.setVisibility(View.VISIBLE);
                                directEmailInput.setEnabled(true);
                                directEmailInput.requestFocus();
                                directEmailInput.setHint(items[emailIndex].toString());
                                directEmailInput.setText("");

                                emailAddrText.setHint(items[emailIndex].toString());
                                directEmailInput.addTextChangedListener(emailWatcher);
                                emailAddrText.setText("");
                                imm.showSoftInput(directEmailInput, 0);
                            } else {
                                // Fixed domain: the label shows the chosen item, the disabled
                                // field mirrors the same text, and the keyboard is hidden for both
                                // views.
                                emailAddrText.setVisibility(View.VISIBLE);
                                directEmailInput.setVisibility(View.GONE);
                                directEmailInput.setEnabled(false);
                                directEmailInput.setText(items[emailIndex]);
                                emailAddrText.setText(items[emailIndex]);
                                imm.hideSoftInputFromWindow(directEmailInput.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(emailAddrText.getWindowToken(), 0);
                            }
                        }
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // Passes the decor view to ViewCleaner.clean and requests a GC before the framework
        // teardown.
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: type chosen, content non-empty,
     * email id non-empty, domain non-empty, then the full address matches Patterns.EMAIL_ADDRESS.
     */
    private void sendInquiry() {
        if (inquireTypeIndex == -1) {
            new MessageDialog(InquireActivity.this, "문의유형을 선택하세요.", false).show();
        } else {
            String content = ((EditText)findViewById(R.id.content)).getText().toString();
            if (content.equals("")) {
                new MessageDialog(InquireActivity.this, "내용을 적어주세요.", false).show();
            } else {
                String msg;
                String email;

                // The domain comes from the editable field in direct-entry mode and from the label
                // otherwise; the error text differs between the two so it asks the user to type or
                // to select.
                if (emailIndex == 16) {
                    email = directEmailInput.getText().toString();
                    msg = "사용중인 E-Mail을 입력하세요.";
                } else {
                    email = emailAddrText.getText().toString();
                    msg = "사용중인 E-Mail을 선택하세요.";
                }

                if (emailIdInput.getText().toString().length() < 1) {
                    new MessageDialog(InquireActivity.this, "사용중인 E-Mail을 입력하세요.", false).show();
                } else if (email.length() < 1) {
                    new MessageDialog(InquireActivity.this, msg, false).show();
                } else {
                    email = emailIdInput.getText().toString() + "@" + email;

                    if (Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
                        new MessageDialog(InquireActivity.this, "올바른 아이디(E-mail 형식)이 아닙니다.", false).show();
                    } else {
                        HttpProtocol http = new HttpProtocol(InquireActivity.this);
                        // mem_no is sent only when a stored user number exists (not -1); the email
                        // and device id are always sent.
                        if (PreferenceStore.getUserNo(InquireActivity.this) != -1) {
                            http.addParam("mem_no", "" + PreferenceStore.getUserNo(InquireActivity.this));
                        }
                        http.addParam("mem_email", email);
                        http.addParam("device_id", DeviceInfo.getDeviceId(InquireActivity.this));
                        http.addParam("type_no", "" + (inquireTypeIndex + 1));
                        http.addParam("content", content);
                        // Only success is handled here; the receipt dialog comes from sendHandler.
                        http.setSuccessHandler(sendHandler);
                        http.request("inquiry.send");
                    }
                }
            }
        }
    }

    /**
     * Shows the receipt message and finishes the activity when that dialog is dismissed, returning
     * the user to the previous screen.
     */
    private Handler sendHandler = new Handler() {
        public void handleMessage(Message msg) {
            MessageDialog md = new MessageDialog(InquireActivity.this, "문의내용이 접수되었습니다.\n빠른시일내에 이메일로 답변드리겠습니다.", false);
            md.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            md.show();
        };
    };
}

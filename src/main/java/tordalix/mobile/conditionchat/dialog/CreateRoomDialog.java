/*
 * Lets the user create a chat room by choosing a subject and then a title from wheel lists filled
 * from the server, then posting both codes. The constructor wires the views and requests the
 * category list at once. categoryHandler fills subjects, showSubjectPicker records the chosen
 * subject and points titleItems at its titles, showTitlePicker picks from that list, and the OK
 * button checks both choices before createRoom sends them. Picker state lives in shared fields, so
 * a title can only be chosen after a subject. After dismissal the caller reads isConfirmed.
 */
package tordalix.mobile.conditionchat.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.ChatCategory;
import tordalix.mobile.conditionchat.model2.ChatItem;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateRoomDialog extends Dialog {
    private Context context;
    private LinearLayout greetingGroup;

    private TextView subjectView, roomTitleView, roomGreetingView;
    private WheelView wheelView;

    /**
     * Written by the scroll listener of either picker and, on a mode 0 subject confirm, by the
     * wheel itself. It only means a subject index right after a subject confirmation.
     */
    private int selectedIndex;
    /**
     * subjectName and titleName are display text, and subjectCode and titleCode are what
     * createRoom sends. lastSubjectName holds the subject that was current when the title was
     * confirmed, so a later subject change forces a new title choice.
     */
    private String subjectName, titleName, titleCode, subjectCode, roomTitleText, lastSubjectName;
    private ArrayList<ChatItem> titleItems = new ArrayList<ChatItem>();

    /**
     * Filled by categoryHandler in server order; the subject wheel rows use the same indexes.
     */
    public ArrayList<ChatCategory> subjects = new ArrayList<ChatCategory>();
    /**
     * Receives the entries of subjects after each handled category response.
     */
    public ArrayList<ChatCategory> loadedSubjects = new ArrayList<ChatCategory>();
    private ArrayList<String> subjectNames, titleNames;

    /**
     * Set true only by createRoomHandler on a successful result, and set false by the cancel
     * button.
     */
    private boolean confirmed;
    /**
     * When true, the cancel button, the back key and successful creation each store the current
     * time as this member's chat-room time.
     */
    private boolean saveTimestamp;

    @Override
    public void dismiss() {
        // The view tree is passed to ViewCleaner and a collection is requested before the
        // framework dismiss; cancel below does the same.
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.dismiss();
    }

    @Override
    public void cancel() {
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.cancel();
    }

    /**
     * The context is kept for message dialogs, pickers and HTTP calls. memNo is read once here and
     * captured by the OK and cancel listeners.
     */
    public CreateRoomDialog(final Context context, boolean saveTimestamp) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_create_room);

        this.saveTimestamp = saveTimestamp;
        this.context = (Context) context;
        final int memNo = PreferenceStore.getUserNo(context);

        Button okBtn = (Button) findViewById(R.id.ok);
        okBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A subject counts as unset when it is null, empty or still the placeholder label.
                // The title check after it also fails when lastSubjectName differs from
                // subjectName: choose subject A, title X, then subject B, and the title must be
                // picked again.
                if (subjectName == null || (subjectName != null && subjectName.length() == 0) || (subjectName != null && subjectName.equals("주제"))) {
                    new MessageDialog(CreateRoomDialog.this.context, "주제를 선택해주세요.", false).show();
                } else if (titleName == null || (titleName != null && titleName.length() == 0) || (titleName != null && titleName.equals("제목")) || !subjectName.equals(lastSubjectName)) {
                    new MessageDialog(CreateRoomDialog.this.context, "제목을 선택해주세요.", false).show();
                } else {
                    // Room creation runs 300 ms later on the main looper. Each tap that passes the
                    // checks schedules its own createRoom call.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createRoom(memNo);
                        }
                    }, 300);
                }
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears confirmed so the caller sees a cancellation.
                confirmed = false;

                if (CreateRoomDialog.this.saveTimestamp) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    int seconds = calendar.get(Calendar.SECOND);

                    // Stored as comma-separated year, month, day, hour, minute and second with no
                    // zero padding. Calendar.MONTH is zero-based, so the first month is written as
                    // 0, and 9:05:07 ends the string with 9,5,7.
                    PreferenceStore.setChatRoomTime(CreateRoomDialog.this.context, memNo, "" + year + "," + month + "," + dayOfMonth + "," + hours + "," + minutes + "," + seconds);
                }

                dismiss();
            }
        });

        greetingGroup = (LinearLayout) findViewById(R.id.groupGreeting);
        subjectView = (TextView) findViewById(R.id.tvSubject);
        roomTitleView = (TextView) findViewById(R.id.tvRoomTitle);
        roomGreetingView = (TextView) findViewById(R.id.tvRoomGreeting);
        // The greeting row starts hidden and nothing here shows it, though its text view still
        // opens the subject picker in mode 2.
        greetingGroup.setVisibility(View.GONE);

        subjectView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onClickFinished() {
                // Mode 0 is the only subject-picker mode that records the chosen subject name and
                // code.
                showSubjectPicker(0);
            }
        });

        roomTitleView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onClickFinished() {
                // Titles come from the chosen subject, so the title picker will not open until a
                // subject has been set.
                if (subjectName == null || (subjectName != null && subjectName.length() == 0) || (subjectName != null && subjectName.equals("주제"))) {
                    new MessageDialog(CreateRoomDialog.this.context, "주제를 선택해주세요.", false).show();
                } else {
                    showTitlePicker(1);
                }
            }
        });

        roomGreetingView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onClickFinished() {
                // Mode 2 leaves subjectName alone. On confirm it only reloads titleItems from the
                // index the wheel listener last reported.
                showSubjectPicker(2);
            }
        });

        // The request starts before the dialog is shown. Until its response arrives, subjects is
        // empty and the subject picker shows an empty wheel.
        loadCategories();
    }

    @Override
    public void onBackPressed() {
        // Stores the same timestamp as the cancel button but leaves confirmed untouched and reads
        // the member number fresh.
        if (this.saveTimestamp) {

            int memNo = PreferenceStore.getUserNo(context);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);

            PreferenceStore.setChatRoomTime(CreateRoomDialog.this.context, memNo, "" + year + "," + month + "," + dayOfMonth + "," + hours + "," + minutes + "," + seconds);
        }

        super.onBackPressed();
    }

    /**
     * Fetches the subject and title catalogue for this device and member without a progress
     * indicator. Only a success handler is registered, and nothing else in this class fills
     * subjects.
     */
    private void loadCategories() {
        HttpProtocol http = new HttpProtocol(context);
        http.setShowProgress(false);
        http.addParam("device_id", DeviceInfo.getDeviceId(context));
        http.addParam("mem_no", "" + PreferenceStore.getUserNo(context));
        http.setSuccessHandler(categoryHandler);
        http.request("get.chat.room.category");
    }

    /**
     * Field initializers run before the constructor body, so this handler exists when
     * loadCategories passes it. It is bound to the looper of the thread that builds the dialog.
     */
    private Handler categoryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObj = (JSONObject) msg.obj;

            try {
                // On a false result nothing is parsed, but loadedSubjects.addAll below still runs
                // with whatever subjects already holds.
                if (jsonObj.getBoolean("result") == true) {
                    JSONArray arr = jsonObj.getJSONArray("list");

                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);

                            ChatCategory category = new ChatCategory();
                            ArrayList<ChatItem> items = new ArrayList<ChatItem>();

                            // The keys are crossed: subject_code goes into the label and
                            // subject_name into the code. As a result getCode() yields the display
                            // name and getLabel() yields the code sent to the server.
                            if (!obj.isNull("subject_code"))
                                category.setLabel(obj.getString("subject_code"));

                            if (!obj.isNull("subject_name"))
                                category.setCode(obj.getString("subject_name"));

                            // A category without a title array gets no setItems call; one with an
                            // empty array gets an empty list.
                            if (!obj.isNull("title")) {
                                JSONArray titleArr = obj.getJSONArray("title");

                                if (titleArr != null && titleArr.length() > 0) {
                                    for (int j = 0; j < titleArr.length(); j++) {
                                        JSONObject titleObj = titleArr.getJSONObject(j);

                                        // Each title needs both keys. A missing one throws, and
                                        // the catch below abandons the rest of the parse, keeping
                                        // subjects added so far but skipping loadedSubjects.
                                        items.add(new ChatItem(titleObj.getString("title_code"), titleObj.getString("title_name")));
                                    }
                                }

                                category.setItems(items);
                            }

                            subjects.add(category);
                        }
                    }
                }

                // Appends rather than replaces, so each handled response adds another copy of the
                // entries.
                loadedSubjects.addAll(subjects);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Lists each subject's getCode(), which holds the name, in a wheel inside an AlertDialog, so
     * wheel index equals subjects index. Mode 0 records the chosen subject; every mode then points
     * titleItems at the subject at selectedIndex.
     */
    private void showSubjectPicker(final int mode) {
        try {
            Context dialogContext = null;

            // API 11 and above use the Holo light dialog theme; older releases use the plain light
            // theme.
            if (Build.VERSION.SDK_INT >= 11)
                dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            else
                dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);

            subjectNames = new ArrayList<String>();

            for (int i = 0; i < subjects.size(); i++) {
                subjectNames.add(subjects.get(i).getCode());
            }

            String[] items = subjectNames.toArray(new String[subjectNames.size()]);

            View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_age_select, null);
            // The field is replaced each time a picker opens, so the confirm callback reads the
            // most recently inflated wheel.
            wheelView = (WheelView) outerView.findViewById(R.id.wheel_view_wv1);

            //wheel 만들기
            wheelView.setOffset(1);
            wheelView.setItems(Arrays.asList(items), 15);
            wheelView.setSeletion(0);

            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                @Override
                public void onSelected(int selectedIndex, String item) {
                    // Writes the outer selectedIndex on each scroll selection, which is what mode
                    // 2 relies on when confirming.
                    CreateRoomDialog.this.selectedIndex = selectedIndex;
                    Log.d("LOG_TAG", "[Dialog]selectedIndex: " + CreateRoomDialog.this.selectedIndex + ", item: " + item);
                }
            });

            new AlertDialog.Builder(dialogContext).setTitle(" 주제 선택 ").setView(outerView).setPositiveButton("확인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In mode 0 the wheel's own index replaces selectedIndex. The empty check
                    // avoids indexing an empty list before the categories arrive.
                    if (mode == 0 && !subjects.isEmpty()) {
                        subjectName = wheelView.getSeletedItem();
                        selectedIndex = wheelView.getSeletedIndex();
                        subjectCode = subjects.get(selectedIndex).getLabel();
                        subjectView.setText(subjectName);
                    }

                    // Equivalent to subjects.get(selectedIndex) while the index is in range; an
                    // out-of-range index leaves titleItems unchanged.
                    for (int i = 0; i < subjects.size(); i++) {

                        if (i == selectedIndex) {
                            titleItems = subjects.get(i).getItems();
                            break;
                        }
                    }

                    Log.d("LOG_TAG", "[Dialog]selectedIndex: " + CreateRoomDialog.this.titleItems.size());
                }
            }).show();
        } catch (Throwable e) {
            // Any failure, Throwable included, is only printed to the log.
            e.printStackTrace();
        }
    }

    /**
     * Same wheel setup as the subject picker, listing getName() of each titleItems entry.
     * Confirming stores the name and code at the wheel's index and copies subjectName to
     * lastSubjectName so the OK check accepts the pair.
     */
    private void showTitlePicker(final int mode) {
        try {
            Context dialogContext = null;

            if (Build.VERSION.SDK_INT >= 11)
                dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            else
                dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);

            Log.e("TAG", "size:" + titleItems.size());

            titleNames = new ArrayList<String>();

            for (int i = 0; i < titleItems.size(); i++) {
                titleNames.add(titleItems.get(i).getName());
            }

            String[] items = titleNames.toArray(new String[titleNames.size()]);

            View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_age_select, null);

            wheelView = (WheelView) outerView.findViewById(R.id.wheel_view_wv1);

            //wheel 만들기
            wheelView.setOffset(1);
            wheelView.setItems(Arrays.asList(items), 15);
            wheelView.setSeletion(0);
            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                @Override
                public void onSelected(int selectedIndex, String item) {
                    CreateRoomDialog.this.selectedIndex = selectedIndex;
                    Log.d("LOG_TAG", "[Dialog]selectedIndex: " + CreateRoomDialog.this.selectedIndex + ", item: " + item);
                }
            });

            new AlertDialog.Builder(dialogContext).setTitle("        방제목 선택    ").setView(outerView).setPositiveButton("확인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no titles for the subject, confirming changes nothing, so after a
                    // subject switch the OK check keeps failing.
                    if (titleItems.isEmpty())
                        return;
                    titleName = wheelView.getSeletedItem();
                    // The code is looked up by wheel index, which relies on titleNames having been
                    // built in titleItems order.
                    titleCode = titleItems.get(wheelView.getSeletedIndex()).getCode();
                    roomTitleView.setText(titleName);
                    lastSubjectName = subjectName;
                }
            }).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen subject and title codes; the server answer goes to createRoomHandler, and
     * the error path goes to errorHandler.
     */
    private void createRoom(int memNo) {
        HttpProtocol http = new HttpProtocol(context);
        http.addParam("device_id", DeviceInfo.getDeviceId(context));
        http.addParam("mem_no", "" + memNo);
        http.addParam("subject", "" + subjectCode);
        http.addParam("title", "" + titleCode);
        http.setSuccessHandler(createRoomHandler);
        http.setErrorHandler(errorHandler);
        http.request("set.room");
    }

    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObj = (JSONObject) msg.obj;

            try {
                // Shows the server's errmsg when present; otherwise the error passes without a
                // message.
                if (!jsonObj.isNull("errmsg"))
                    new MessageDialog(context, jsonObj.getString("errmsg"), false).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler createRoomHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObj = (JSONObject) msg.obj;
                int memNo = PreferenceStore.getUserNo(context);

                // Only a true result marks the dialog confirmed, stores the timestamp when
                // requested and closes it. A false result keeps the dialog open for another try.
                if (jsonObj.getBoolean("result")) {
                    confirmed = true;

                    if (CreateRoomDialog.this.saveTimestamp) {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        int minutes = calendar.get(Calendar.MINUTE);
                        int seconds = calendar.get(Calendar.SECOND);

                        PreferenceStore.setChatRoomTime(CreateRoomDialog.this.context, memNo, "" + year + "," + month + "," + dayOfMonth + "," + hours + "," + minutes + "," + seconds);
                    }

                    dismiss();
                } else {
                    // A missing or empty errmsg shows nothing.
                    if (!jsonObj.isNull("errmsg") && jsonObj.getString("errmsg").equals("") == false) {
                        MessageDialog dlg = new MessageDialog(context, jsonObj.getString("errmsg"), false);
                        dlg.setOnDismissListener(new OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        dlg.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Meant to be read after dismissal; it is true only after the server accepted the room.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}

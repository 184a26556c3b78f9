/*
 * Shows a paged list of open chat rooms from the server, with the user's own room summary in a
 * header, region and subject filters, and buttons to open a profile or start a booking.
 * requestRoomInfo runs on every resume, refresh, filter change or confirmed room creation. Its
 * handler stores the membership flags needFam, needItem and chatNeedFam, fills the header, clears
 * chatItems and asks for page 1 through requestRoomList. roomListHandler appends rows and sets
 * endReached, and onScroll then asks for the next page when the list bottom shows. The filter
 * fields and selectTime are shared state read only when requestRoomList builds its query, and the
 * adapter reads chatItems and the flags when rows are drawn and clicked.
 */
package tordalix.mobile.conditionchat.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.ads.AdMediator;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.ChatCategory;
import tordalix.mobile.conditionchat.model2.ChatSession;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.ConfirmDialog;
import tordalix.mobile.conditionchat.dialog.CreateRoomDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so the list drives its own pagination through onScroll.
 */
public class RealChatListActivity extends Activity implements AbsListView.OnScrollListener {

    /**
     * Returns the activity that most recently ran onCreate. It is null until then.
     */
    public static RealChatListActivity getInstance() {
        return instance;
    }

    private static RealChatListActivity instance = null;

    private Button createRoomButton;
    private LinearLayout subjectLayout;
    private ImageView photoView;
    private TextView totalRoomView,mySubjectView, myTitleView, timeView, chatRequestView, regionSearchView, subjectView;

    /**
     * Backing list for the adapter. It is cleared before each first-page load and appended to page
     * by page, always on the main thread, followed by notifyDataSetChanged.
     */
    private ArrayList<ChatRoomItem> chatItems = null;
    private ListView listView = null;
    /**
     * Gate for loading more pages: while true, onScroll requests nothing. It starts true, so no
     * scroll load happens before the first page arrives. onScroll sets it to true before posting a
     * request, and roomListHandler sets it to false only when a full page came back.
     */
    private boolean endReached = true;
    /**
     * Page number of the last response that held rows. onScroll asks for this value plus one, so
     * after page 1 returns rows the next scroll requests page 2.
     */
    private int lastLoadedPage = -1;
    /**
     * Page of the request in flight, copied into lastLoadedPage when rows arrive. Only one value
     * is kept, so a newer request overwrites it.
     */
    private int requestedPage;
    /**
     * Sent as the limit parameter and compared with the row count returned. A page with fewer rows
     * than this means the list has ended.
     */
    private int pageLimit = 30;
    private SwipeRefreshLayout swipeLayout;
    private RequestManager glideManager;
    /**
     * View-to-session pairs that reloadHandler hands to updateStatusViews.
     */
    private HashMap<TextView, ChatSession> statusViewMap = new HashMap<TextView, ChatSession>();

    /**
     * An empty string means no subject filter. requestRoomList adds c_subject only when this is
     * non-empty.
     */
    private String selectedSubject = "";
    /**
     * Region filters. An empty string means the matching mem_addr parameter is left out of the
     * query.
     */
    private String selectedRegion = "";
    private String selectedSubRegion = "";
    private String[] subjectArray = null;
    private String[] regionArray = null;
    private String[] subRegionArray = null;

    /**
     * Label of the category whose code matched the chosen wheel text. This is the value sent as
     * c_subject, not the text shown on screen.
     */
    private String subjectCode;
    /**
     * selectTime comes from the room-info response's select_time. chatNeedFam is "Y" or "N", as
     * decided in roomInfoHandler.
     */
    private String selectTime, chatNeedFam;
    /**
     * Flags from get.room.info that decide what the booking button does.
     */
    private boolean needFam, needItem;

    AdMediator adHelper;

    private Thread workerThread;

    /**
     * Passed to the detail screen as newCount.
     */
    private int newCount = 0;
    /**
     * Position of the row most recently bound in getView.
     */
    private int lastPosition = 0;
    private ChatListAdapter adapter;
    private boolean reachedEnd = false;
    private String savedValue = null;
    private static final int REQUEST_CODE_DETAIL = 100;

    private ArrayList<String> subjectNames;
    /**
     * Set by the region wheel listeners and read when the region dialog is confirmed.
     */
    private int selectedRegionIndex, selectedSubRegionIndex, subRegionArrayId;
    private WheelView regionWheel, subRegionWheel;

    /**
     * Hands back handling to the parent activity that hosts this one.
     */
    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }

    public String getSavedValue() {
        return savedValue;
    }

    public void setSavedValue(String savedValue) {
        this.savedValue = savedValue;
    }


    /**
     * Releases the Glide manager tied to this activity and clears the view tree before the
     * framework tears the activity down.
     */
    @Override
    protected void onDestroy() {
        glideManager.onDestroy();
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, because the dialogs built later with instance, such as CreateRoomDialog and
        // ConfirmDialog, need this activity.
        instance = this;
        // The status bar color can only be set from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }

        setContentView(R.layout.activity_real_chat);

        // Created before the adapter, because the adapter keeps this same manager for loading row
        // photos.
        glideManager = Glide.with(this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swype_layout);
        swipeLayout.setColorSchemeResources(R.color.label_red1, R.color.label_red2, R.color.label_red3, R.color.label_red4);
        swipeLayout.setOnRefreshListener(refreshListener);

        totalRoomView = (TextView) findViewById(R.id.totalRoomTv);
        createRoomButton = (Button) findViewById(R.id.createRoom);
        subjectLayout = (LinearLayout) findViewById(R.id.subjectLayout);
        photoView = (ImageView) findViewById(R.id.photoIv);
        mySubjectView = (TextView) findViewById(R.id.mySubjectTv);
        myTitleView = (TextView) findViewById(R.id.roomMyTitle);
        timeView = (TextView) findViewById(R.id.tvTime);
        chatRequestView = (TextView) findViewById(R.id.roomMyChatRequest);
        regionSearchView = (TextView) findViewById(R.id.region_searchTv);
        subjectView = (TextView) findViewById(R.id.subjectTv);

        listView = (ListView) findViewById(R.id.listView);

        // Must exist before setAdapter, because the adapter's getCount reads its size.
        chatItems = new ArrayList<>();

        adapter = new ChatListAdapter(this, glideManager);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        regionSearchView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view for 500 ms ignores fast repeated taps that would otherwise
                // open two region dialogs.
                regionSearchView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regionSearchView.setEnabled(true);
                    }
                }, 500);
                showRegionDialog();

            }
        });

        subjectView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Same 500 ms tap guard as the region button, here for the subject dialog.
            subjectView.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subjectView.setEnabled(true);
                    }
                }, 500);
                showSubjectDialog();

            }
        });

        createRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a confirmed creation clears the list and reloads it. A cancelled dialog
                // leaves the list as it is.
                final CreateRoomDialog createRoomDialog = new CreateRoomDialog(instance, false);
                createRoomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (createRoomDialog.isConfirmed()) {
                            // Refresh the contents.
                            chatItems.clear();
                            adapter.notifyDataSetChanged();
                            requestRoomInfo();
                        }
                    }
                });
                createRoomDialog.show();
            }
        });

        // The banner itself is attached in onResume, so it is set up again each time the screen
        // returns.
        adHelper = new AdMediator(this);
    }

    /**
     * Builds a single wheel from the codes of MainActivity's subjects, with an extra entry at
     * index 0. On confirm it maps the chosen text back to a category label and reloads the list.
     */
    private void showSubjectDialog() {

        ContextThemeWrapper ctw;
        // The Holo dialog theme exists only from API 11, so older devices fall back to a light
        // no-title theme.
        if (Build.VERSION.SDK_INT >= 11) {
            ctw = new ContextThemeWrapper(
                    this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }

        final ArrayList<ChatCategory> categories = MainActivity.getInstance().getSubjects();
        subjectNames = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) {
            subjectNames.add(categories.get(i).getCode());
        }
        // The entry at index 0 is no category code. requestRoomList turns it into an empty
        // selectedSubject, so no subject parameter is sent.
        subjectNames.add(0, "전체");

        subjectArray = subjectNames.toArray (new String[subjectNames.size()]);

        LayoutInflater factory = LayoutInflater.from(this);
        final View wheelview = factory.inflate(R.layout.wheel_view, null);
        LinearLayout subRegionLayout = (LinearLayout) wheelview.findViewById(R.id.LLayoutRegion02);
        // Subjects have one level, so the second wheel of the shared layout is hidden.
        subRegionLayout.setVisibility(View.GONE);

        final WheelView wheelView = (WheelView) wheelview.findViewById(R.id.wheel_view_wv1);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(subjectArray), 15);
        wheelView.setSeletion(0);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
            }
        });

        new AlertDialog.Builder(ctw)
                .setTitle("주제 선택")
                .setView(wheelview)    //Add a custom view to this builder.
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        subjectView.setText(wheelView.getSeletedItem());
                        selectedSubject = wheelView.getSeletedItem();
                        // 코드값 셋팅
                        for ( int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).getCode().equals(selectedSubject)) {
                                subjectCode = categories.get(i).getLabel();
                                break;
                            }
                        }

                        // A new filter needs a fresh first page, so the list is cleared and the
                        // two-step load is restarted.
                        chatItems.clear();
                        adapter.notifyDataSetChanged();
                        requestRoomInfo();
                    }
                })
                .show();
    }

    /**
     * Two-level region picker. The top wheel uses R.array.region, and the lower wheel uses the
     * array named "region3_" plus a number, looked up by name at runtime. On confirm it stores
     * region and sub-region text filters and reloads.
     */
    private void showRegionDialog() {

        ContextThemeWrapper ctw;
        if (Build.VERSION.SDK_INT >= 11) {
            ctw = new ContextThemeWrapper(
                    this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }
        regionArray = getResources().getStringArray(R.array.region);
        // Until the top wheel moves, the lower wheel shows region3_1.
        subRegionArrayId = getResources().getIdentifier("region3_1", "array", getPackageName());
        subRegionArray = getResources().getStringArray(subRegionArrayId);

        LayoutInflater factory = LayoutInflater.from(this);
        final View wheelview = factory.inflate(R.layout.wheel_view, null);
        final LinearLayout subRegionLayout = (LinearLayout) wheelview.findViewById(R.id.LLayoutRegion02);
        regionWheel = (WheelView) wheelview.findViewById(R.id.wheel_view_wv1);
        subRegionWheel = (WheelView) wheelview.findViewById(R.id.wheel_view_wv2);

        regionWheel.setOffset(1);
        regionWheel.setItems(Arrays.asList(regionArray), 20);
        regionWheel.setSeletion(0);

        subRegionWheel.setOffset(1);
        subRegionWheel.setItems(Arrays.asList(subRegionArray), 20);
        subRegionWheel.setSeletion(0);

        // Sets the first visibility of the lower wheel. The top wheel's listener changes it later.
        if (regionWheel.getSeletedIndex() == 0) {
            subRegionLayout.setVisibility(View.GONE);
        } else {
            subRegionLayout.setVisibility(View.VISIBLE);
        }

        Log.d("LOG_TAG", "[Dialog]" + "selectedIndex: " + selectedRegionIndex + ", item: " + selectedRegion);
        Log.d("LOG_TAG", "[Dialog]" + "selectedIndex1: " + selectedSubRegionIndex + ", item: " + selectedSubRegion);

        regionWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                selectedRegionIndex = selectedIndex;
                // Resets the sub-region choice, so a pick made under the previous region does not
                // carry over.
                selectedSubRegionIndex = 0;
                Log.d("LOG_TAG", "[Dialog]" + "selectedIndex: " + selectedRegionIndex + ", item: " + item);
                // Listener index 1 hides the lower wheel. Any other index n loads region3_(n-1),
                // so index 3 loads region3_2, and that list restarts at its first entry.
                if (selectedRegionIndex == 1) {
                    subRegionLayout.setVisibility(View.GONE);

                } else {
                    subRegionLayout.setVisibility(View.VISIBLE);
                    subRegionArrayId = getResources().getIdentifier(
                                               "region3_" + (selectedRegionIndex-1), "array",
                                                getPackageName());
                    subRegionArray = getResources().getStringArray(subRegionArrayId);

                    subRegionWheel = (WheelView) wheelview.findViewById(R.id.wheel_view_wv2);
                    subRegionWheel.setOffset(1);
                    subRegionWheel.setItems(Arrays.asList(subRegionArray), 20);
                    subRegionWheel.setSeletion(0);
                }

            }
        });

        subRegionWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                Log.d("LOG_TAG", "[Dialog]" + "selectedIndex2: " + selectedIndex + ", item: " + item);
                selectedSubRegionIndex = selectedIndex;
            }
        });

        new AlertDialog.Builder(ctw)
                .setTitle( " 지역 선택")
                .setView(wheelview)    //Add a custom view to this builder.
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    // With top index 0, both region filters are cleared. Otherwise region is
                    // cleared only when the listener index is 1. The sub-region applies only when
                    // its listener index is above 1, and the label then shows both names.
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (regionWheel.getSeletedIndex() == 0) {
                            regionSearchView.setText(regionWheel.getSeletedItem());
                            selectedRegion = "";
                            selectedSubRegion = "";
                        } else {
                            if (selectedRegionIndex == 1) {
                                selectedRegion = "";
                            }else {
                                selectedRegion = regionWheel.getSeletedItem();
                            }

                            if (selectedSubRegionIndex > 1) {
                                selectedSubRegion = subRegionWheel.getSeletedItem();
                                regionSearchView.setText(regionWheel.getSeletedItem() + " " + subRegionWheel.getSeletedItem());
                            } else {
                                selectedSubRegion = "";
                                regionSearchView.setText(regionWheel.getSeletedItem());
                            }
                        }

                        // Like the subject dialog, a confirmed region choice clears the list and
                        // reloads from page 1.
                        chatItems.clear();
                        adapter.notifyDataSetChanged();
                        requestRoomInfo();

                    }
                })
                .show();
    }


    /**
     * Pull-to-refresh clears the list and reloads it. The spinner is hidden after a fixed second,
     * whether or not the response has come back.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            chatItems.clear();
            adapter.notifyDataSetChanged();
            requestRoomInfo();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            }, 1000);
        }
    };

    // 1. 핸들러 객체 만들기
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateStatusViews(statusViewMap);
        }
    };

    /**
     * For each view, a non-null reply shows the label from PreferenceStore.reverseLabel. Otherwise
     * the view becomes INVISIBLE, which keeps its space in the layout.
     */
    public void updateStatusViews(HashMap<TextView, ChatSession> itemMap) {
        for (final TextView view : itemMap.keySet()) {
            final ChatSession data = itemMap.get(view);
            if (data.getReply() != null) {
                view.setText("현재 " + PreferenceStore.reverseLabel(data.getReply()) + "에 있습니다.");
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reloads room info on every return to the foreground, so the header and list show changes
     * made on other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        requestRoomInfo();
        glideManager.resumeRequests();

        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.LLayoutForAD);
        adHelper.attachBanner(this, bannerLayout, TableListActivity.class.getSimpleName());

    }

    @Override
    protected void onPause() {
        // Paused image requests are restarted in onResume.
        glideManager.pauseRequests();
        super.onPause();
    }

    /**
     * Success handler for set.need_fam.chat. It shows a MessageDialog only when result is false
     * and errmsg is present and non-empty. Parse errors, such as a missing result key, are printed
     * and dropped.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject result = (JSONObject) msg.obj;
                if (!result.getBoolean("result") && !result.isNull("errmsg") &&
                        !result.getString("errmsg").equals("")) {

                    final MessageDialog dialog = new MessageDialog(RealChatListActivity.this, result.getString("errmsg"), false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the device and member ids to set.need_fam.chat, with errorHandler handling the reply.
     * The booking button calls this when chatNeedFam is "Y".
     */
    public void requestChatSettings() {
        HttpProtocol protocol = new HttpProtocol(this);
        protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
        protocol.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        protocol.setSuccessHandler(errorHandler);
        protocol.request("set.need_fam.chat");
    }

    // 실시간 대화를 위한 시작(내 정보 + 방에 있는 사람 정보)
    Handler roomInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;

            try {
                if (json.getBoolean("result")) {
                    JSONObject info = null;			// 정보
                    // A missing, null or false need_fam gives false. Only an explicit true gives
                    // true.
                    if (!json.isNull("need_fam") && json.getBoolean("need_fam")) {
                        needFam = json.getBoolean("need_fam");
                    } else {
                        needFam = false;
                    }
                    // Stores the flag through PreferenceStore.setLifeMember.
                    PreferenceStore.setLifeMember(RealChatListActivity.this, needFam);

                    if (!json.isNull("need_item") && json.getBoolean("need_item")) {
                        needItem = json.getBoolean("need_item");
                    } else {
                        needItem = false;
                    }

                    // "Y" only when chat_need_fam is present and true. Every other case gives "N".
                    if (!json.isNull("chat_need_fam") && json.getBoolean("chat_need_fam")) {
                        if (json.getBoolean("chat_need_fam")) {
                            chatNeedFam = "Y";
                        } else {
                            chatNeedFam = "N";
                        }
                    } else {
                        chatNeedFam = "N";
                    }

                    if (!json.isNull("info")) {
                        info = json.getJSONObject("info");
                    }
                    if (info != null) {
                        // The photo is loaded only when mem_mphoto is present and non-empty.
                        if (!info.isNull("mem_mphoto") && info.getString("mem_mphoto").toString().length() > 0) {
                            // The server returns a relative path, so the base URL is prepended.
                            String imgUrl = HttpProtocol.getBaseUrl(RealChatListActivity.this) + info.getString("mem_mphoto");
                            ImageDownloader.loadImage(RealChatListActivity.this, imgUrl, photoView, null, glideManager);
                        }
                        if (!info.isNull("last_time")) {
                            timeView.setText(info.getString("last_time") + "전");
                        }
                        if (!info.isNull("c_chat_cnt")) {
                            chatRequestView.setText("대화요청: " + info.getString("c_chat_cnt") + "회");
                        }
                        if (!info.isNull("select_time")) {
                            selectTime = info.getString("select_time");
                        }
                        if (!info.isNull("subject")) {
                            mySubjectView.setText(info.getString("subject"));
                        }
                        if (!info.isNull("title")) {
                            myTitleView.setText(info.getString("title"));
                        }
                        if (!info.isNull("c_room_cnt")) {
                            // A missing count shows "0". roomListHandler sets this view again from
                            // its own response.
                            totalRoomView.setText("" + info.getString("c_room_cnt"));
                        } else
                            totalRoomView.setText("0");
                    }

                    // 목록 요청하기
                    chatItems.clear();
                    // Clearing first makes a reload replace the rows instead of adding to them.
                    // Page 1 runs without a progress dialog, and roomListHandler notifies the
                    // adapter in both of its branches.
                    requestRoomList(1, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the two-step load. roomInfoHandler requests the list only after this response.
     */
    public void requestRoomInfo() {
        HttpProtocol protocol = new HttpProtocol(this);
        protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
        protocol.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        protocol.setSuccessHandler(roomInfoHandler);
        protocol.request("get.room.info");
    }

    /**
     * Second step of the load. It saves chatNeedFam from the latest room-info response, updates
     * the total, and appends rows. If list or info is missing, getJSONArray or getJSONObject
     * throws, the exception is printed, nothing is appended and endReached stays as it was.
     */
    Handler roomListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject) msg.obj;

            try {
                if (json.getBoolean("result")) {

                    PreferenceStore.setChatNeedFam(instance, chatNeedFam);

                    JSONArray items = json.getJSONArray("list");
                    JSONObject info = json.getJSONObject("info");
                    if (!info.isNull("c_room_cnt")) {
                        totalRoomView.setText(info.getString("c_room_cnt"));
                    } else {
                        totalRoomView.setText("0");
                    }

                    if (items != null && items.length() > 0) {
                        for (int objCount = 0; objCount < items.length(); objCount++)	{
                            JSONObject row = items.getJSONObject(objCount);
                            ChatRoomItem data = new ChatRoomItem();

                            // A field missing from a row keeps its default in ChatRoomItem: null
                            // for text, 0 for numbers.
                            if (!row.isNull("mem_mphoto")) {
                                data.photo = row.getString("mem_mphoto");
                            }

                            if (!row.isNull("last_time")) {
                                data.lastTime = row.getString("last_time");
                            }
                            if (!row.isNull("dst_no")) {
                                data.destNo = row.getInt("dst_no");
                            }
                            if (!row.isNull("mem_nick")) {
                                data.nick = row.getString("mem_nick");
                            }
                            if (!row.isNull("mem_age")) {
                                data.age = row.getInt("mem_age");
                            }
                            if (!row.isNull("mem_gen")) {
                                data.gender = row.getString("mem_gen");
                            }
                            if (!row.isNull("mem_addr")) {
                                data.address = row.getString("mem_addr");
                            }
                            if (!row.isNull("title")) {
                                data.title = row.getString("title");
                            }
                            if (!row.isNull("subject")) {
                                data.subject = row.getString("subject");
                            }
                            if (!row.isNull("greeting1")) {
                                data.firstGreeting = row.getString("greeting1");
                            }
                            if (!row.isNull("greeting2")) {
                                data.secondGreeting = row.getString("greeting2");
                            }
                            chatItems.add(data);
                        }
                        adapter.notifyDataSetChanged();

                        // With pageLimit 30, a page of 30 rows leaves paging open so scrolling
                        // fetches the next page, while a page of 12 rows ends it.
                        if (items.length() >= pageLimit) {
                            endReached = false;
                        } else {
                            endReached = true;
                        }
                        // Moves forward only when rows came back, so the next scroll asks for the
                        // page after this one.
                        lastLoadedPage = requestedPage;
                    } else {
                        // End of the list reached.
                        reachedEnd = true;
                        // An empty page stops further scroll loads.
                        endReached = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Records the page, then sends page, limit and member ids. The region, subject and time
     * filters are added only when non-empty. show controls the progress dialog.
     */
    private void requestRoomList(int page, boolean show) {
        requestedPage = page;

        HttpProtocol protocol = new HttpProtocol(this);
        protocol.addParam("device_id", DeviceInfo.getDeviceId(this));
        protocol.setShowProgress(show);
        protocol.addParam("mem_no", PreferenceStore.getUserNo(this) + "");
        protocol.addParam("page", page + "");
        protocol.addParam("limit", pageLimit +  "");
        // 지역 검색하기
        if(selectedRegion.length()>0) {
            protocol.addParam("mem_addr1", selectedRegion+"");
        }
        if(selectedSubRegion.length()>0) {
            protocol.addParam("mem_addr2", selectedSubRegion + "");
        }
        // 주제 검색하기
        if(selectedSubject.equals("전체")) {
            // Turns the index 0 wheel entry into an empty filter. The shared field itself changes,
            // so later requests also skip the subject.
            selectedSubject = "";
        }
        if(selectedSubject.length()>0) {
            // Sends the mapped category label, not the displayed text.
            protocol.addParam("c_subject", subjectCode+"");
        }
        // selectTime is null until a room-info response carries select_time.
        if(selectTime!=null&&selectTime.length() >0){
            protocol.addParam("select_time",selectTime);
        }
        protocol.setSuccessHandler(roomListHandler);
        protocol.request("get.room.list");
    }

    /**
     * Empties the list and redraws it without sending a request.
     */
    public void clearAndNotify() {
        chatItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the profile detail screen for a result under REQUEST_CODE_DETAIL. It passes the row's
     * member number, nick and greetings, plus the current membership flags.
     */
    private void openDetail(int destNo, String nick, String greeting1, String greeting2) {
        Intent intent = new Intent(RealChatListActivity.this, TableDetailActivity.class);

        intent.putExtra("mem_nick", nick);
        intent.putExtra("mem_no", destNo);
        intent.putExtra("checkSameClub", true);
        intent.putExtra("greeting1", greeting1);    // 첫번째 인사말도 전달
        intent.putExtra("greeting2", greeting2);	// 두번째 인사말도 전달
        intent.putExtra("isNeedFam", needFam);
        intent.putExtra("msg_type", "2");
        intent.putExtra("isChatNeedFam", chatNeedFam);
        intent.putExtra("is_new", true);
        intent.putExtra("newCount", newCount);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    /**
     * Draws rows straight from chatItems, using a view holder kept in each row's tag.
     */
    private class ChatListAdapter
            extends BaseAdapter
    {
        private class ViewHolder {
            ImageView photoView;
            TextView nickView, subjectView, regionView, titleView, timeView;
            Button bookingButton;
        }

        private RequestManager glideManager;
        private Context context;
        private LayoutInflater inflater;

        public ChatListAdapter(Context context, RequestManager glideManager) {
            this.context = context;
            this.glideManager = glideManager;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return chatItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return chatItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the id, because rows carry no stable key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Log.d("trace","BookingListActivity getView"+position);

            lastPosition = position;
            final ChatRoomItem item = chatItems.get(position);

            ViewHolder holder;

            // Each row view is inflated and its children looked up only once. Recycled views reuse
            // the holder from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_real_chat, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.photoIv);
                holder.nickView = (TextView) convertView.findViewById(R.id.roomOppNickTitle);
                holder.subjectView = (TextView) convertView.findViewById(R.id.oppSubjectTv);
                holder.regionView = (TextView) convertView.findViewById(R.id.roomOppRegion);
                holder.bookingButton = (Button) convertView.findViewById(R.id.realChatBookingBtn);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvOppTitle);
                holder.timeView = (TextView) convertView.findViewById(R.id.tvOppTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The placeholder background depends on the viewer's own stored gender, not on the
            // row's member.
            if (PreferenceStore.getUserGen(RealChatListActivity.this).equals("M")) {
                holder.photoView.setBackgroundResource(R.drawable.photobox_fm_01);
            } else  {
                holder.photoView.setBackgroundResource(R.drawable.photobox_m_01);
            }



            holder.subjectView.setText("" + item.subject);

            // Row photos, like the header photo, are relative paths joined to the base URL.
            String photoUrl = HttpProtocol.getBaseUrl(RealChatListActivity.this) + item.photo;
            if (photoUrl != null && photoUrl.length() > 0) {
                ImageDownloader.loadImage(RealChatListActivity.this, photoUrl, holder.photoView, null, glideManager);
            }

            holder.titleView.setText("" + item.title);
            holder.timeView.setText(item.lastTime+"전");
            holder.nickView.setText(item.nick);
            holder.regionView.setText("(" + item.address + ")");

            // Listeners are set on every bind, so a recycled row acts on its current item, not on
            // the one it showed before.
            holder.photoView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished(){
                    openDetail(item.destNo, item.nick, item.firstGreeting, item.secondGreeting);
                }
            });

            holder.bookingButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClickFinished(){

                    // Three cases in order. If the member flag is needed and chat is not marked
                    // "Y", the life-member payment screen opens. Otherwise, if an item is needed,
                    // a confirm dialog leads to the item purchase screen. Otherwise a booking
                    // starts, but only when destNo is not -1.
                    if ((chatNeedFam == null || !chatNeedFam.equals("Y")) && needFam ) {
                        Intent intent = new Intent(RealChatListActivity.this, PaymentLifeMemberDialog.class);
                        startActivity(intent);


                    } else {
                        if (needItem) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog(instance);
                            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (confirmDialog.isConfirmed()) {
                                        Intent intent = new Intent(RealChatListActivity.this, PaymentChatUseItemActivity.class);
                                        startActivity(intent);

                                    }
                                }
                            });
                            confirmDialog.show();
                        } else if (item.destNo != -1) {
                            // When chatNeedFam is "Y", the server is told before the booking
                            // screen opens.
                            if (chatNeedFam != null && chatNeedFam.equals("Y")) {
                                requestChatSettings();
                            }
                            // The chosen user goes to the booking screen through this static
                            // field, while greetings and flags go in the intent.
                            BookingViewActivity.targetUser = new UserInfo(item.destNo, item.nick, item.photo, item.age, item.address);

                            Intent intent = new Intent(RealChatListActivity.this, BookingViewActivity.class);
                            intent.putExtra("greeting1", item.firstGreeting);
                            intent.putExtra("greeting2", item.secondGreeting);
                            intent.putExtra("isNeedFam", needFam);
                            intent.putExtra("msg_type", "2");
                            intent.putExtra("isChatNeedFam", chatNeedFam);
                            intent.putExtra("is_new", true);
                            startActivity(intent);
                        }
                    }
                }// onClickFinished
            }); // bookingButton
            return convertView;
        } // getView
    } // ChatListAdapter

    /**
     * Plain row holder filled by roomListHandler. Text fields absent from the response stay null,
     * and numbers stay 0.
     */
    private class ChatRoomItem {
        String photo, lastTime, nick, gender, address, title, subject, firstGreeting, secondGreeting;
        int destNo, age;
    }

    /**
     * Fires when the last row comes into view: with 30 rows and 8 visible, it fires once
     * firstVisibleItem reaches 22. totalItemCount above 1 keeps an empty or single-row list from
     * triggering it. Setting endReached first stops later scroll callbacks from posting duplicate
     * requests during the 500 ms delay. The next page then loads with a progress dialog.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (firstVisibleItem >= totalItemCount - visibleItemCount
                && totalItemCount > 1) {
            // Load next page...
            if (!endReached) {
                endReached = true;
                Runnable runnable = new Runnable(){
                    public void run() {
                        requestRoomList(lastLoadedPage + 1, true);
                    }
                };
                Handler handler = new Handler();
                handler.postDelayed(runnable, 500);
            }
        }
    }

    /**
     * Only the scroll position matters for paging, so changes of scroll state are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

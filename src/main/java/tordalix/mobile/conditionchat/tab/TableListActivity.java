/*
 * Shows members of the opposite gender as a paged photo grid, filtered by a club picked from a
 * looping cover flow and by an optional region picked in a two-wheel dialog. onResume requests
 * club.list when no clubs are held, and clubHandler doubles that list so the carousel can wrap,
 * centres it, then asks matching.list for the two highlighted members and table.list for page 1 of
 * the grid. Both requests read the shared coverPosition, clubItems, regionCity and regionDistrict,
 * so these must be set before either is sent. Further pages follow scroll signals gated by
 * canLoadMore. Users whose gender is "M" also poll recent.user for a sliding banner that opens
 * that member's detail screen.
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
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.fancycoverflow.FancyCoverFlow;
import com.example.fancycoverflow.FancyCoverFlowSampleAdapter;

import tordalix.app.ads.AdMediator;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.dialog.RelationDialog;
import tordalix.mobile.conditionchat.model.CountdownTimer;
import tordalix.mobile.conditionchat.model.ConditionItem;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.RoomInfo;
import tordalix.mobile.conditionchat.model.SlideViewController;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.tab.realmeeting.RealMeetingActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.widget.CustomScrollView;
import tordalix.mobile.conditionchat.widget.ExpandableHeightGridView;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableListActivity extends Activity implements AbsListView.OnScrollListener {
    /**
     * Request code for the member detail screen; onActivityResult matches on it to lower
     * newChatCount when the screen returns RESULT_OK.
     */
    private static final int REQUEST_DETAIL = 100;

    /**
     * Set in onCreate to the newest instance; getInstance, the region-search prompt and
     * requestRecentUsers use it as their Context.
     */
    private static TableListActivity instance = null;

    private ExpandableHeightGridView gridView;
    private TableListAdapter adapter;
    /**
     * Grid rows. RoomInfo fields carry member data under other names: date holds the address,
     * count the age, seq the member number, title the nickname and time the photo path, as filled
     * by tableHandler and read back by the adapter in the same mapping.
     */
    private ArrayList<RoomInfo> tableItems = new ArrayList<RoomInfo>();
    /**
     * Clubs held twice in a row, so N clubs give 2N entries and the cover flow can wrap; entries i
     * and i+N are the same ConditionItem object.
     */
    private ArrayList<ConditionItem> clubItems = new ArrayList<ConditionItem>();
    /**
     * Filled by matchingHandler, which appends, and emptied only by resetTableList and
     * resetPaging. Every matching.list request in this class follows one of those resets,
     * otherwise the first two entries shown would stay the old ones.
     */
    private ArrayList<MatchingUser> matchingUsers = new ArrayList<MatchingUser>();

    /**
     * Next-page gate, read inverted: false means the last page came back full and the next may be
     * fetched; true blocks fetching, and is set after a short page, on every reset, and as soon as
     * a next-page fetch is scheduled.
     */
    private boolean canLoadMore = true;
    /**
     * Last page number that returned at least one row, or -1 after a reset; each next-page fetch
     * asks for lastLoadedPage + 1.
     */
    private int lastLoadedPage = -1;
    /**
     * Page of the most recent table.list request. It is written when the request is sent and read
     * by tableHandler when a reply arrives, so a reply is handled as if it answered the latest
     * request.
     */
    private int currentPage = 0;
    private int pageSize = 30;   //한페이지에 로딩할 테이블 개수

    private RequestManager glideManager;


    private RelativeLayout realMeetingBtn;
    private RelativeLayout lifeMemberBtn;


    /**
     * Region filter sent as mem_addr1 and mem_addr2; an empty string means all regions. Both are
     * cleared whenever the centred club changes.
     */
    private String regionCity = "";
    private String regionDistrict = "";
    private TextView regionSearchTv;
    private Button regionSearchBtn;

    private WheelView wv01;
    private WheelView wv02;
    /**
     * Wheel positions recorded by the region dialog's listeners; they keep their values between
     * dialog openings and are read by the dialog's confirm button.
     */
    private int selectedIndex = 0;
    private int selectedItem = 0;
    private int resourceId  = 0;
    private String[] items01 ;
    private String[] items02 ;
    private String clubName = "";
    private SwipeRefreshLayout swipeRefresh;

    private CustomScrollView scrollView;
    private int mCount;
    private int spareCounter=0;

    SlideViewController pushBanner;
    RelativeLayout pushLayout;
    RelativeLayout extraLayout;
    ImageView extraImage;

    TextView pushMessageTv;
    TextView infoTv;
    TimerTask refreshTask;
    Timer refreshTimer;

    int memberNo;
    String memberNick;

    AdMediator adManager;


    TextView matchingNick1;
    TextView matchingNick2;
    TextView matchingLoc1;
    TextView matchingLoc2;
    TextView matchingAge1;
    TextView matchingAge2;
    LinearLayout matchingGroup1;
    LinearLayout matchingGroup2;

    RelativeLayout matchingContainer;
    ImageView matchingPhoto1;
    ImageView matchingPhoto2;

    TextView matchingTitleTv;

    private int clubCount;

    float scrollY;
    public boolean active = false;

    private FancyCoverFlow coverFlow;

    /**
     * Receives message 0 from the scroll view wired in onCreate. Each message posts its own
     * runnable 500 ms later, but only the first to run finds canLoadMore false, sets it true and
     * loads the next page; the rest do nothing until the reply decides the gate again. Example:
     * page 1 returned 30 rows, so lastLoadedPage is 1 and canLoadMore is false, and one message
     * loads page 2.
     */
    Handler scrollHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Runnable r = new Runnable() {
                        public void run() {
                            if(!canLoadMore){
                                canLoadMore = true;
                                loadTableList(lastLoadedPage + 1, true);
                            }
                        }
                    };
                    Handler h = new Handler();
                    h.postDelayed(r, 500);
                    break;
            }
        }
    };

    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static TableListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        // Stops the Glide requests tied to this activity's RequestManager before the views are
        // torn down.
        glideManager.onDestroy();
        // The timer is created only for users whose gender is "M"; for others refreshTask is null,
        // cancel throws, and the catch absorbs it. Cancelling stops recent.user polling from
        // firing after destroy.
        try{
            refreshTask.cancel();
            refreshTimer.cancel();

            refreshTask = null;
            refreshTimer = null;
        }catch (Exception e){
            e.printStackTrace();
        }


        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();

        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colours the status bar on API 21 and up, where setStatusBarColor exists and only takes
        // effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = getResources().getColor(R.color.default_bg3);
            getWindow().setStatusBarColor(color);
        }

        setContentView(R.layout.activity_table_list_new);
        // Published before any listener or request can fire, so the prompt dialog and
        // requestRecentUsers have a Context to use.
        instance = this;

        active = true;


        glideManager = Glide.with(this);

        ImageView rootImg = (ImageView)findViewById(R.id.root_bg);



        gridView = (ExpandableHeightGridView)findViewById(R.id.gridView);
        gridView.setExpanded(true);
        adapter = new TableListAdapter(this,glideManager);


        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swype_layout);
        swipeRefresh.setColorSchemeResources(R.color.label_red1, R.color.label_red2, R.color.label_red3,R.color.label_red4);
        swipeRefresh.setOnRefreshListener(mRefreshListener);


        scrollView  = (CustomScrollView) findViewById(R.id.scrollView);
        // Gives scrollHandler to the scroll view; message 0 from it drives the next-page fetch.
        scrollView.setHandler(scrollHandler);

        scrollView.fullScroll(ScrollView.FOCUS_UP);

        menuLayout1 = (RelativeLayout)findViewById(R.id.btnMenuLay01);
        menuLayout2 = (RelativeLayout)findViewById(R.id.btnMenuLay02);

        // These look up the same two ids as menuLayout1 and menuLayout2, so each pair names the
        // same views.
        realMeetingBtn = (RelativeLayout)findViewById(R.id.btnMenuLay01);
        lifeMemberBtn = (RelativeLayout)findViewById(R.id.btnMenuLay02);


        regionSearchTv = (TextView) findViewById(R.id.region_searchTv);
        regionSearchBtn = (Button) findViewById(R.id.btnRegionSearch);


        matchingGroup1 = (LinearLayout)findViewById(R.id.item_matching_group01);
        matchingGroup2 = (LinearLayout)findViewById(R.id.item_matching_group02);
        matchingTitleTv = (TextView)findViewById(R.id.matchingTitleTv);
        matchingPhoto1 = (ImageView)findViewById(R.id.photo_matching_Img01);
        matchingPhoto2 = (ImageView)findViewById(R.id.photo_matching_Img02);
        matchingNick1 = (TextView)findViewById(R.id.nick_matching_01);
        matchingNick2 = (TextView)findViewById(R.id.nick_matching_02);
        matchingLoc1 = (TextView)findViewById(R.id.loc_matching_01);
        matchingLoc2 = (TextView)findViewById(R.id.loc_matching_02);
        matchingAge1 = (TextView)findViewById(R.id.age_matching_01);
        matchingAge2 = (TextView)findViewById(R.id.age_matching_02);
        matchingContainer = (RelativeLayout)findViewById(R.id.group1);


        // The empty photo frame shows the opposite gender's box: the fm drawable for "M" users,
        // the m drawable for everyone else, matching the mem_gen sent in the requests.
        if(PreferenceStore.getUserGen(TableListActivity.this).equals("M")){
            matchingPhoto1.setBackgroundResource(R.drawable.photobox_fm_01);
            matchingPhoto2.setBackgroundResource(R.drawable.photobox_fm_01);
        }else{
            matchingPhoto1.setBackgroundResource(R.drawable.photobox_m_01);
            matchingPhoto2.setBackgroundResource(R.drawable.photobox_m_01);
        }


        gridView.setAdapter(adapter);

        realMeetingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TableListActivity.this, RealMeetingActivity.class);
                startActivity(i);
            }
        });

        lifeMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss checks run in order and only the first true one opens a screen, and
                // each needs isFinished(); so a finished dialog with needsFamily set never reaches
                // the photo, coin or booking branches, and an unfinished one opens nothing.
                final RelationDialog dialog = new RelationDialog(TableListActivity.this, glideManager);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dialog.isFinished() && dialog.needsFamily()) {
                            Intent i = new Intent(TableListActivity.this, PaymentLifeMemberDialog.class);
                            i.putExtra("run_page", "street_love");
                            i.putExtra("from_method", "street_love");
                            startActivity(i);
                        } else if (dialog.isFinished() && dialog.isPhotoRegistered()) {
                            Intent i = new Intent(TableListActivity.this, PhotoAddActivity.class);
                            i.putExtra("from_method", "street_love");
                            startActivity(i);
                        } else if (dialog.isFinished() && dialog.isCoinPaid()) {
                            Intent i = new Intent(TableListActivity.this, PaymentHeartItemActivity.class);
                            startActivity(i);
                        } else if (dialog.isFinished() && dialog.isVoteAborted()) {
                            // Sets BookingViewActivity's static target before starting it; the
                            // member's number, nickname, photo, age and address come from the
                            // dialog rather than from intent extras.
                            BookingViewActivity.targetUser
                                    = new UserInfo(dialog.getTargetMemberNo(), dialog.getNickname(), dialog.getPhotoUrl(), dialog.getAge(), dialog.getAddress());
                            Intent i = new Intent(TableListActivity.this, BookingViewActivity.class);
                            i.putExtra("from_method", "street_love");
                            startActivity(i);
                        }
                    }
                });
                dialog.show();
            }
        });

        regionSearchTv.setText("");
        regionSearchTv.setHint("전체");

        regionSearchTv.setOnClickListener(new ThrottledClickListener(){

            @Override
            public void onClick(View v) {
                showRegionDialog();
            }
        });

        regionSearchBtn.setOnClickListener(new ThrottledClickListener(){

            @Override
            public void onClick(View v) {
                // The box starts with empty text and only the hint "전체", so this branch runs
                // unless its text was set to exactly "전체". With no city chosen it shows a prompt
                // and sends nothing; on a fresh screen, text "" and regionCity "" give that
                // prompt.
                if (!regionSearchTv.getText().toString().equals("전체")) {
                    if (regionCity == null || (regionCity != null && regionCity.toString().length() == 0)) {
                        MessageDialog dialog = new MessageDialog(instance, "지역을 선택 해주세요.", false);
                        dialog.show();
                        return;
                    }
                }else{
                    // Text "전체" means search everywhere, so both filters are cleared before the
                    // reload.
                    regionCity = "";
                    regionDistrict = "";
                }

                // Clears rows and matches first so the page-1 reply and the matching reply start
                // from empty lists.
                resetTableList();
                loadMatchingUsers(true);
                loadTableList(1, true);
            }
        });


        coverFlow = (FancyCoverFlow)findViewById(R.id.fancyCoverFlow);

        mFancyCoverFlowSampleAdapter = new FancyCoverFlowSampleAdapter(this,clubItems);
        coverFlow.setAdapter(mFancyCoverFlowSampleAdapter);
        // Unselected covers keep full alpha and colour, shrink to 95%, overlap their neighbours by
        // 20 pixels of negative spacing and never rotate.
        coverFlow.setUnselectedAlpha(1.0f);
        coverFlow.setUnselectedSaturation(1.0f);
        coverFlow.setUnselectedScale(0.95f);
        coverFlow.setSpacing(-20);
        coverFlow.setMaxRotation(0);
        coverFlow.setScaleDownGravity(-1.5f);
        coverFlow.setActionDistance(Integer.MAX_VALUE);
        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection change drops the region filter, remaps edge positions and reloads
                // both lists for the newly centred club.
                coverPosition=position;

                regionCity = "";
                regionDistrict = "";
                regionSearchTv.setText("");
                regionSearchTv.setHint("전체");

                Log.e("TAG","pos:"+position);

                // Wrap-around: when the selection reaches an edge of the doubled list it jumps to
                // the same club in the other half. With 5 clubs (10 entries), position 1 becomes 6
                // and position 9 becomes 4, each pair holding the same club; position 0 is not
                // remapped.
                if(coverFlow.getSelectedItemPosition() <=1){

                    if(coverPosition == 1) {
                        // Takes the first half, one copy of each club, and appends it twice, which
                        // rebuilds the same doubled list from a single copy.
                        ArrayList<ConditionItem> bufItems = new ArrayList<ConditionItem>();
                        for(int i=0; i<clubItems.size(); i++){
                            if(i< clubItems.size()/2){
                                bufItems.add(clubItems.get(i));
                            }
                        }

                        clubItems.clear();

                        for(int i=0; i<bufItems.size()*2; i++) {
                            if (i>=bufItems.size()) {
                                clubItems.add(bufItems.get(i - bufItems.size()));
                            } else {
                                clubItems.add(bufItems.get(i));
                            }
                        }

                        // Same club in the second half: with 10 entries, 1 maps to 10/2 + 1 = 6.
                        coverPosition = clubItems.size()/2 + 1;
                        mFancyCoverFlowSampleAdapter.notifyDataSetChanged();
                    }
                }else if(coverFlow.getSelectedItemPosition() >= clubItems.size()-1){
                    ArrayList<ConditionItem> bufItems = new ArrayList<ConditionItem>();
                    for(int i=0; i<clubItems.size(); i++){
                        if(i< clubItems.size()/2){
                            bufItems.add(clubItems.get(i));
                        }
                    }

                    clubItems.clear();

                    for(int i=0; i<bufItems.size()*2; i++) {
                        if (i>=bufItems.size()) {
                            clubItems.add(bufItems.get(i - bufItems.size()));
                        } else {
                            clubItems.add(bufItems.get(i));
                        }
                    }

                    coverPosition = clubItems.size()/2 - 1;
                    mFancyCoverFlowSampleAdapter.notifyDataSetChanged();

                }

                // Recentres the cover flow on the possibly remapped position, which the reload
                // then folds into the club_no it sends.
                coverFlow.setSelection(coverPosition);

                // Uses resetPaging, not resetTableList, so old rows stay on screen until the
                // page-1 reply replaces them.
                reloadAfterSelection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pushMessageTv = (TextView)findViewById(R.id.push_message);

        pushLayout = (RelativeLayout)findViewById(R.id.PushLayout);
        pushLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the member from the last recent.user reply; before any reply memberNo is 0
                // and memberNick null.
                openTableDetail(memberNo,memberNick);
            }
        });
        // recentUserHandler fills pushMessageTv and calls slideOut on this controller to show the
        // banner on pushLayout.
        pushBanner = new SlideViewController(this, pushMessageTv, pushLayout);

        // Polling only for "M" users. The TimerTask runs on the Timer's background thread, which
        // is why requestRecentUsers posts to the main looper; the first run comes after 10 s, then
        // every 60 s.
        if(PreferenceStore.getUserGen(this).equals("M")) {
            refreshTask = new TimerTask() {
                public void run() {
                    requestRecentUsers();
                }
            };

            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 10 * 1000, 60 * 1000);
        }


        adManager = new AdMediator(this);

        CountdownTimer.getInstance(instance);
    }

    /**
     * Index of the centred entry in the doubled clubItems; loadMatchingUsers and loadTableList
     * fold it back to a single-copy index by subtracting size/2 when it lies in the second half.
     */
    private int coverPosition=0;

    /**
     * Moves one entry left and clears the region filter. Landing on entry 1 rebuilds the doubled
     * list and moves to the same club in the second half at size/2 + 1, for example 1 to 6 with 10
     * entries, before recentring and reloading.
     */
    private void selectPreviousClub(){

        regionCity = "";
        regionDistrict = "";
        regionSearchTv.setText("");
        regionSearchTv.setHint("전체");

        coverPosition--;

        if(coverPosition == 1) {
            ArrayList<ConditionItem> bufItems = new ArrayList<ConditionItem>();
            for(int i=0; i<clubItems.size(); i++){
                if(i< clubItems.size()/2){
                    bufItems.add(clubItems.get(i));
                }
            }

            clubItems.clear();

            for(int i=0; i<bufItems.size()*2; i++) {
                if (i>=bufItems.size()) {
                    clubItems.add(bufItems.get(i - bufItems.size()));
                } else {
                    clubItems.add(bufItems.get(i));
                }
            }

            coverPosition = clubItems.size()/2 + 1;
            mFancyCoverFlowSampleAdapter.notifyDataSetChanged();
        }

        coverFlow.setSelection(coverPosition);

        Log.d("trace","mFancyCoverFlowSampleAdapter:"+coverPosition);

        reloadAfterSelection();
    }

    /**
     * Mirror of selectPreviousClub: moves one entry right, and landing on the last entry moves to
     * size/2 - 1, for example 9 to 4 with 10 entries.
     */
    private void selectNextClub(){

        regionCity = "";
        regionDistrict = "";
        regionSearchTv.setText("");
        regionSearchTv.setHint("전체");

        coverPosition++;

        if(coverPosition == clubItems.size()-1) {
            ArrayList<ConditionItem> bufItems = new ArrayList<ConditionItem>();
            for(int i=0; i<clubItems.size(); i++){
                if(i< clubItems.size()/2){
                    bufItems.add(clubItems.get(i));
                }
            }

            clubItems.clear();

            for(int i=0; i<bufItems.size()*2; i++) {
                if (i>=bufItems.size()) {
                    clubItems.add(bufItems.get(i - bufItems.size()));
                } else {
                    clubItems.add(bufItems.get(i));
                }
            }

            coverPosition = clubItems.size()/2 - 1;
            mFancyCoverFlowSampleAdapter.notifyDataSetChanged();

        }

        coverFlow.setSelection(coverPosition);

        reloadAfterSelection();

    }

    /**
     * Reload for the newly centred club: resets paging and matches but leaves rows on screen, then
     * requests matches and page 1 with progress shown; tableHandler clears the old rows when page
     * 1 arrives.
     */
    private void reloadAfterSelection() {
        resetPaging();


        loadMatchingUsers(true);
        loadTableList(1, true);

    }

    private void showRegionDialog(){

        // Holo light dialog theme from Honeycomb up, the plain light no-title theme below.
        final ContextThemeWrapper cw;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }

        items01 = getResources().getStringArray(R.array.region);

        // District arrays are looked up by name as "region3_" plus a number, and the dialog opens
        // on region3_1 with both wheels at 0. getIdentifier returns 0 when no array has that name,
        // so every first-wheel index that can be reached needs its array.
        resourceId = getResources().getIdentifier("region3_" + (1), "array", getPackageName());
        items02 = getResources().getStringArray(resourceId);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.wheel_view,null);

        final LinearLayout mRegionLlayout = (LinearLayout)view.findViewById(R.id.LLayoutRegion02);
        wv01 = (WheelView)view.findViewById(R.id.wheel_view_wv1);
        wv02 = (WheelView)view.findViewById(R.id.wheel_view_wv2);
        wv01.setOffset(1);
        wv01.setItems(Arrays.asList(items01), 20);
        wv01.setSeletion(0);
        wv02.setOffset(1);
        wv02.setItems(Arrays.asList(items02), 20);
        wv02.setSeletion(0);

        // District row hidden while the first wheel reports index 0.
        if(wv01.getSeletedIndex()==0){
            mRegionLlayout.setVisibility(View.GONE);
        }else{
            mRegionLlayout.setVisibility(View.VISIBLE);
        }

        Log.d("LOG_TAG", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + regionCity);
        Log.d("LOG_TAG", "[Dialog]selectedIndex1: " + selectedItem + ", item: " + regionDistrict);


        wv01.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
            @Override
            public void onSelected(int selectedIndex, String item) {
                TableListActivity.this.selectedIndex = selectedIndex;
                Log.d("LOG_TAG", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);

                // Index 1 hides the district row and, on confirm, means no city; any other index
                // loads the district array numbered one lower, so index 3 loads region3_2 and
                // resets the second wheel to 0.
                if(TableListActivity.this.selectedIndex ==1){
                    mRegionLlayout.setVisibility(View.GONE);
                }else{
                    mRegionLlayout.setVisibility(View.VISIBLE);


                    resourceId = getResources().getIdentifier("region3_" + (TableListActivity.this.selectedIndex - 1), "array", getPackageName());
                    items02 = getResources().getStringArray(resourceId);

                    wv02 = (WheelView)view.findViewById(R.id.wheel_view_wv2);
                    wv02.setOffset(1);
                    wv02.setItems(Arrays.asList(items02), 20);

                    wv02.setSeletion(0);
                }
            }
        });

        wv02.setOnWheelViewListener(new WheelView.OnWheelViewListener(){

            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d("LOG_TAG", "[Dialog]selectedIndex2: " + selectedIndex + ", item: " + item);
                // Read only by the confirm button, where a value above 1 selects a district.
                TableListActivity.this.selectedItem = selectedIndex;
            }
        });



        AlertDialog.Builder dialog = new AlertDialog.Builder(cw);
        dialog.setTitle("                   지역 선택")
                .setView(view)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Index 0 of the first wheel only writes its item into the box and leaves
                        // regionCity and regionDistrict as they were. Otherwise index 1 clears the
                        // city, and a district is kept only when the second wheel was moved past
                        // 1. Nothing reloads here; the filters are sent on the next search button
                        // press.
                        if(wv01.getSeletedIndex() == 0){
                            regionSearchTv.setText(wv01.getSeletedItem());
                        }else {
                            if(selectedIndex ==1){
                                regionCity = "";
                            }else{
                                regionCity = wv01.getSeletedItem();
                            }

                            if(selectedItem > 1){
                                regionDistrict = wv02.getSeletedItem();
                                regionSearchTv.setText(wv01.getSeletedItem()+" "+wv02.getSeletedItem());
                            }else{
                                regionDistrict = "";
                                regionSearchTv.setText(wv01.getSeletedItem());
                            }
                        }
                    }
                })
                .show();

    }

    /**
     * Requests the first page of up to 30 clubs for this member; clubHandler takes the reply.
     */
    public void loadClubList(int pos){
        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("page", "1");
        http.addParam("limit", "30");
        http.addParam("mem_no", ""+ PreferenceStore.getUserNo(this));
        http.setSuccessHandler(clubHandler);
        http.request("club.list");
    }
    private FancyCoverFlowSampleAdapter mFancyCoverFlowSampleAdapter=null;

    private RelativeLayout menuLayout1;
    private RelativeLayout menuLayout2;




    /**
     * Builds ConditionItems from club.list, doubles them, centres the cover flow on the first
     * club's second copy, then requests matches and page 1. With an empty list clubItems stays
     * empty, the index lookup in loadMatchingUsers throws, the catch below logs it and no table
     * request is sent.
     */
    Handler clubHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;
            try{

                JSONArray jsonAy = json.getJSONArray("list");
                // Each reply replaces clubItems, so two loads in flight (onResume requests the
                // list while clubItems is empty, and clearClubList empties it for a fresh load)
                // leave one copy.
                ArrayList<ConditionItem> tempItems = new ArrayList<ConditionItem>();

                if (jsonAy != null && jsonAy.length() > 0){
                    for(int i=0; i<jsonAy.length(); i++){
                        JSONObject item = jsonAy.getJSONObject(i);

                        ConditionItem conditionItem = new ConditionItem();
                        conditionItem.setCategoryId(item.getInt("club_no"));
                        conditionItem.setSelected(false);

                        // Only the first club can start marked selected, and only when its name
                        // after reverseLabel is one of the six listed; clubName keeps that first
                        // name either way.
                        if(i==0) {



                            clubName = PreferenceStore.reverseLabel(item.getString("club_name"));
                            if(clubName.equals("낯선사람")  ){
                                conditionItem.setSelected(true);
                            }else if(clubName.equals("이웃사람")){
                                conditionItem.setSelected(true);
                            }else if(clubName.equals("솔로탈출")){
                                conditionItem.setSelected(true);
                            }else if(clubName.equals("심쿵남녀")){
                                conditionItem.setSelected(true);
                            }else if(clubName.equals("썸남썸녀")){
                                conditionItem.setSelected(true);
                            }else if(clubName.equals("연결고리")){
                                conditionItem.setSelected(true);
                            }

                        }

                        // Position in the server's list, shared by both copies since they are the
                        // same object.
                        conditionItem.setIndex(i);
                        conditionItem.setText(item.getString("club_name"));
                        conditionItem.setValue(PreferenceStore.reverseLabel(item.getString("club_name")));
                        conditionItem.setDescription(item.getString("club_img"));
                        conditionItem.setName(item.getString("club_desc"));
                        conditionItem.setCount(item.getInt("club_cnt"));

                        Log.d("trace",item.getString("club_name"));

                        tempItems.add(conditionItem);
                    }
                }

                // 커버플로우 순환을 위해 클럽 목록을 두 번 이어 붙인다
                clubItems.clear();
                for(int i=0; i<tempItems.size()*2; i++){
                    if(i>=tempItems.size()){
                        clubItems.add(tempItems.get(i-tempItems.size()));
                    }else{
                        clubItems.add(tempItems.get(i));
                    }

                }


                // Adapter and coverPosition both point at entry size/2; with 5 clubs that is entry
                // 5, the first club's second copy, so the user can scroll either way before
                // reaching an edge.
                mFancyCoverFlowSampleAdapter.setnSelectPos(clubItems.size()/2);
                mFancyCoverFlowSampleAdapter.notifyDataSetChanged();

                coverPosition = clubItems.size()/2;
                clubCount = clubItems.size();
                coverFlow.setSelection(clubItems.size()/2);

                // Both requests read coverPosition, so they go out only after it points at the
                // centred club.
                resetTableList();
                loadMatchingUsers(false);
                loadTableList(1, false);



            }catch(Exception e){
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };


    /**
     * Called from the timer thread; posting to the main looper runs the request and its Handler on
     * the UI thread. It always asks for mem_gen "F" and shows no progress indicator.
     */
    public void requestRecentUsers() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HttpProtocol httpManager = new HttpProtocol(instance);

                httpManager.addParam("device_id", DeviceInfo.getDeviceId(instance));
                httpManager.setShowProgress(false);
                httpManager.addParam("mem_gen", "F");


                httpManager.setSuccessHandler(
                        recentUserHandler
                );

                httpManager.request("recent.user");
            }
        });
    }

    /**
     * Remembers the member for the banner tap and sets the text to nick / age / address, nick /
     * age, or the nick alone when age and address are both missing; other combinations leave the
     * text as it was, and the banner slides out whenever result is true and info is present.
     */
    Handler recentUserHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;
            try{
                if(json.getBoolean("result") && !json.isNull("info")) {
                    JSONObject item = json.getJSONObject("info");
                    if(!item.isNull("mem_no")){
                        memberNo = item.getInt("mem_no");
                    }
                    if(!item.isNull("mem_nick")){
                        memberNick = item.getString("mem_nick");
                    }

                    if(!item.isNull("mem_nick") && !item.isNull("mem_age") && !item.isNull("mem_addr") ){
                        pushMessageTv.setText(item.getString("mem_nick")+" / "+item.getString("mem_age")+" / "+item.getString("mem_addr"));
                    }else if(!item.isNull("mem_nick") && !item.isNull("mem_age") && item.isNull("mem_addr") ){
                        pushMessageTv.setText(item.getString("mem_nick")+" / "+item.getString("mem_age"));
                    }else if(!item.isNull("mem_nick") && item.isNull("mem_age") && item.isNull("mem_addr") ){
                        pushMessageTv.setText(""+item.getString("mem_nick"));
                    }
                    pushBanner.slideOut();
                }


            }catch(Exception e){
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };

    /**
     * Requests matching.list for the centred club and current region, asking for the opposite
     * gender: "F" for "M" users, "M" for anyone else. clubItems must be non-empty, since the club
     * lookup indexes it.
     */
    private void loadMatchingUsers(boolean bProgress){
        String myGeneder = PreferenceStore.getUserGen(this);

        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.addParam("mem_no", ""+ PreferenceStore.getUserNo(this));
        http.setShowProgress(bProgress);

        if(myGeneder.equals("M")){
            http.addParam("mem_gen", "F");
        }else{
            http.addParam("mem_gen", "M");
        }

        // With 10 entries, coverPosition 7 gives 7 - 5 = 2 and coverPosition 3 stays 3; both
        // halves hold the same clubs, so the result always indexes the first copy.
        int nConditionIndex = (coverPosition>=clubItems.size()/2)?coverPosition-(clubItems.size()/2):coverPosition;
        http.addParam("club_no", ""+clubItems.get(nConditionIndex).getCategoryId());

        http.addParam("mem_addr1", regionCity);
        http.addParam("mem_addr2", regionDistrict);
        http.setSuccessHandler(matchingHandler);
        http.request("matching.list");
    }

    /**
     * Requests one page of pageSize members with the same gender, club and region filters as
     * loadMatchingUsers; tableHandler replaces rows for page 1 and appends them for later pages.
     */
    private void loadTableList(int page, boolean bProgress){
        int nUserNo = PreferenceStore.getUserNo(this);
        String myGeneder = PreferenceStore.getUserGen(this);
        currentPage = page;

        HttpProtocol http = new HttpProtocol(this);
        http.addParam("device_id", DeviceInfo.getDeviceId(this));
        http.setShowProgress(bProgress);
        http.addParam("mem_no", ""+ nUserNo);


        if(myGeneder.equals("M")){
            http.addParam("mem_gen", "F");
        }else{
            http.addParam("mem_gen", "M");
        }

        int nConditionIndex = (coverPosition>=clubItems.size()/2)?coverPosition-(clubItems.size()/2):coverPosition;
        http.addParam("club_no", ""+clubItems.get(nConditionIndex).getCategoryId());

        http.addParam("page", ""+page);
        http.addParam("limit", ""+pageSize);

        http.addParam("mem_addr1", regionCity);
        http.addParam("mem_addr2", regionDistrict);
        http.setSuccessHandler(
                tableHandler
        );

        http.request("table.list");

    }

    private int newChatCount = 0;
    private int unusedCount = 0;

    /**
     * Parses a table.list reply into tableItems, sets the next-page gate from the reply size and
     * returns to the top on page 1; any parse failure is logged and leaves the lists as they were
     * at that point.
     */
    Handler tableHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;
            try{

                // Count passed to the detail screen as newCount and lowered by one on each
                // RESULT_OK return.
                newChatCount = Integer.parseInt(json.getString("new_cnt"));

                JSONArray jsonAy = json.getJSONArray("list");
                // Page 1 is asked both after club.list and on the cover flow's selection; each reply replaces the rows.
                if (currentPage == 1) tableItems.clear();
                if (jsonAy != null && jsonAy.length() > 0){
                    for(int i=0; i<jsonAy .length() ; i++){
                        JSONObject item = jsonAy.getJSONObject(i);
                        RoomInfo room = new RoomInfo();
                        // Row position within this page only, restarting at 0 for every page.
                        room.setLevel(i);
                        room.setDate(item.getString("mem_addr"));
                        room.setCount(item.getInt("mem_age"));
                        room.setSeq(item.getInt("mem_no"));
                        room.setTitle(item.getString("mem_nick"));
                        room.setTime(item.getString("mem_mphoto"));
                        tableItems.add(room);
                    }
                    adapter.notifyDataSetChanged();

                    // A full page of pageSize rows opens the gate for the next page; fewer close
                    // it, so 12 rows on page 3 means page 4 is never requested.
                    if( jsonAy.length() >= pageSize){
                        canLoadMore = false;
                    }else{
                        canLoadMore = true;
                    }

                    // Advanced only when rows arrived; an empty page leaves lastLoadedPage
                    // unchanged and the gate closed as it was set when the fetch was scheduled or
                    // reset.
                    lastLoadedPage = currentPage;
                }else{
                    // 로딩할 목록이 없을경우
                    adapter.notifyDataSetChanged();
                }

                // Page 1 replies scroll the view back to the top 300 ms later; later pages keep
                // the current scroll position.
                if(currentPage == 1) {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    };
                    handler.postDelayed(r, 300);
                }

            }catch(Exception e){
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };



    /**
     * On success sets the success-rate title, 0% when the field is absent, and shows up to two
     * members from the start of matchingUsers; a false result or an empty list hides the whole
     * block.
     */
    Handler matchingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;
            try{

                if(json.getBoolean("result")){

                    if(!json.isNull("hot_matching_percent")) {
                        matchingTitleTv.setText(" 성공 확률 "+json.getInt("hot_matching_percent") + "%");
                    }else{
                        matchingTitleTv.setText(" 성공 확률 0%");
                    }

                    JSONArray jsonAy = json.getJSONArray("list");

                    if (jsonAy != null && jsonAy.length() > 0){

                        for(int i=0; i<jsonAy .length() ; i++){
                            JSONObject item = jsonAy.getJSONObject(i);

                            MatchingUser user = new MatchingUser();

                            if(!item.isNull("mem_no")) {
                                user.memberNo = item.getInt("mem_no");
                            }
                            if(!item.isNull("mem_mphoto")){
                                user.photoUrl = item.getString("mem_mphoto");
                            }
                            if(!item.isNull("mem_nick")) {
                                user.nick = item.getString("mem_nick");
                            }
                            if(!item.isNull("mem_age")) {
                                user.age = item.getString("mem_age");
                            }

                            if(!item.isNull("mem_gen")) {
                                user.gender = item.getString("mem_gen");
                            }
                            if(!item.isNull("mem_addr")) {
                                user.address = item.getString("mem_addr");
                            }


                            // Appended rather than replaced; the reset before each request keeps
                            // entries 0 and 1 belonging to this reply.
                            matchingUsers.add(user);
                        }
                        matchingContainer.setVisibility(View.VISIBLE);


                        // Two or more entries fill both slots; one fills the first and makes the
                        // second INVISIBLE, which keeps its layout space. Null fields leave the
                        // previous text, and photo URLs are used as sent, unlike grid rows, which
                        // prefix the base URL.
                        if(jsonAy.length()>1){
                            matchingGroup1.setVisibility(View.VISIBLE);
                            matchingGroup2.setVisibility(View.VISIBLE);

                            if(matchingUsers.get(0).photoUrl != null && matchingUsers.get(0).photoUrl.toString().length() > 0){
                                ImageDownloader.loadImage(TableListActivity.this, matchingUsers.get(0).photoUrl, matchingPhoto1, null, glideManager);
                            }

                            if(matchingUsers.get(1).photoUrl != null && matchingUsers.get(1).photoUrl.toString().length() > 0){
                                ImageDownloader.loadImage(TableListActivity.this, matchingUsers.get(1).photoUrl, matchingPhoto2, null, glideManager);
                            }

                            if(matchingUsers.get(0).nick != null) {
                                matchingNick1.setText(matchingUsers.get(0).nick);
                            }

                            if(matchingUsers.get(1).nick != null) {
                                matchingNick2.setText(matchingUsers.get(1).nick);
                            }

                            if(matchingUsers.get(0).address != null) {
                                matchingLoc1.setText(matchingUsers.get(0).address);
                            }

                            if(matchingUsers.get(1).address != null) {
                                matchingLoc2.setText(matchingUsers.get(1).address);
                            }

                            if(matchingUsers.get(0).age != null) {
                                matchingAge1.setText(matchingUsers.get(0).age + "세");
                            }

                            if(matchingUsers.get(1).age != null) {
                                matchingAge2.setText(matchingUsers.get(1).age + "세");
                            }

                            // The listeners read matchingUsers when tapped, not when set; if a
                            // reset has emptied the list in between, get throws and the catch
                            // swallows it.
                            matchingGroup1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        openTableDetail(matchingUsers.get(0).memberNo, matchingUsers.get(0).nick);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            });

                            matchingGroup2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        openTableDetail(matchingUsers.get(1).memberNo, matchingUsers.get(1).nick);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            matchingGroup1.setVisibility(View.VISIBLE);
                            matchingGroup2.setVisibility(View.INVISIBLE);

                            if(matchingUsers.get(0).photoUrl != null && matchingUsers.get(0).photoUrl.toString().length() > 0){
                                ImageDownloader.loadImage(TableListActivity.this, matchingUsers.get(0).photoUrl, matchingPhoto1, null, glideManager);
                            }

                            if(matchingUsers.get(0).nick != null) {
                                matchingNick1.setText(matchingUsers.get(0).nick);
                            }

                            if(matchingUsers.get(0).address != null) {
                                matchingLoc1.setText(matchingUsers.get(0).address);
                            }

                            if(matchingUsers.get(0).age != null) {
                                matchingAge1.setText(matchingUsers.get(0).age + "세");
                            }

                            matchingGroup1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        openTableDetail(matchingUsers.get(0).memberNo, matchingUsers.get(0).nick);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            });
                        }
                    }else{
                        matchingContainer.setVisibility(View.GONE);
                    }

                }else{
                    matchingContainer.setVisibility(View.GONE);
                }


            }catch(Exception e){
                Log.e("trace", "list parssing error!\n"+e);
            }
        }
    };

    /**
     * Empties the clubs and redraws the cover flow, so the next onResume requests club.list again.
     */
    public void clearClubList(){
        clubName = "";

        clubItems.clear();
        mFancyCoverFlowSampleAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();


        // Clubs are loaded only when none are held, so returning from a detail screen keeps the
        // current club, page and rows.
        if(clubItems.size() == 0) {
            loadClubList(1);
        }

        // 하단 ads 배너를 동적으로 삽입 //
        LinearLayout baseView = (LinearLayout)findViewById(R.id.LLayoutForAd);
        // The ad banner is attached into LLayoutForAd on every resume, tagged with this class's
        // simple name.
        adManager.attachBanner(TableListActivity.this, baseView, TableListActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Clears rows, matches and paging state and redraws the grid at once, so the screen is empty
     * until replies arrive.
     */
    public void resetTableList(){

        lastLoadedPage = -1;

        matchingUsers.clear();
        tableItems.clear();
        canLoadMore = true;

        adapter.notifyDataSetChanged();
    }

    /**
     * Same reset as resetTableList except the rows stay on screen and the grid is not redrawn;
     * tableHandler clears them when page 1 arrives.
     */
    public void resetPaging(){

        lastLoadedPage = -1;

        matchingUsers.clear();
        canLoadMore = true;

    }

    /**
     * Reloads the current club and region from page 1. The spinner is stopped after a fixed
     * second, whether or not the replies have arrived.
     */
    private  SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            resetTableList();
            loadMatchingUsers(true);
            loadTableList(1, true);

            new Handler().postDelayed(new Runnable() {@Override public void run() {
                swipeRefresh.setRefreshing(false);
            }}, 1000);
        }
    };

    /**
     * 리스트뷰 어댑터
     */
    private class TableListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private RequestManager glideManager;

        public TableListAdapter(Context context, RequestManager glideManager){
            this.context = context;
            this.glideManager = glideManager;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return tableItems.size();
        }

        @Override
        public Object getItem(int position) {
            return tableItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a tableItems row, reading the RoomInfo fields in the same mapping tableHandler
         * used to fill them.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder holder;

            // Inflates only when no recycled view is given; the holder cached in the tag spares
            // the lookups on reuse.
            if(view == null) {
                view = inflater.inflate(R.layout.adapter_table_list_new2 , null);

                holder = new ViewHolder();
                holder.photo = (ImageView)view.findViewById(R.id.photoImg01);
                holder.nick = (TextView)view.findViewById(R.id.nick_01);
                holder.loc = (TextView)view.findViewById(R.id.loc_01);
                holder.age = (TextView)view.findViewById(R.id.age_01);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            final RoomInfo roomInfo = tableItems.get(position);

            // Placeholder frame by the viewer's gender, as for the matching photos.
            if(PreferenceStore.getUserGen(TableListActivity.this).equals("M")){
                holder.photo.setBackgroundResource(R.drawable.photobox_fm_02);
            }else{
                holder.photo.setBackgroundResource(R.drawable.photobox_m_02);
            }

            holder.nick.setText(roomInfo.getTitle());
            holder.loc.setText(roomInfo.getDate());
            // Age arrives as an integer in count and is shown after a slash with the 세 suffix.
            holder.age.setText("/"+roomInfo.getCount()+"세");

            // Photo paths are relative and get the server base URL prefixed; an empty path clears
            // the image so a recycled view does not keep the previous member's photo.
            if(roomInfo.getTime() != null && roomInfo.getTime().toString().length() > 0){
                ImageDownloader.loadImage(TableListActivity.this, HttpProtocol.getBaseUrl(TableListActivity.this)+roomInfo.getTime(), holder.photo, null, glideManager);
            } else {
                holder.photo.setImageDrawable(null);
            }

            // A new listener on each bind captures this row's RoomInfo, replacing the one left
            // from the view's previous row.
            holder.photo.setOnClickListener(new ThrottledClickListener(){
                @Override
                public void onClickFinished() {

                    try {
                        openTableDetail(roomInfo.getSeq(),roomInfo.getTitle());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            });


            return view;
        }
        private class ViewHolder{
            ImageView photo;
            TextView nick;
            TextView loc;
            TextView age;
        }
    }


    @Override
    public void onBackPressed() {
        // Back is handed to the hosting parent activity, so this screen has to run embedded in
        // one; getParent() is null otherwise.
        getParent().onBackPressed();
    }


    /**
     * Opens the member detail screen with the nickname, member number, checkSameClub true and the
     * current newChatCount, and waits for a result under REQUEST_DETAIL.
     */
    private void openTableDetail(int mem_no, String mem_nick) {
        Intent i = new Intent(this, TableDetailActivity.class);
        i.putExtra("mem_nick", mem_nick);
        i.putExtra("mem_no", mem_no);
        i.putExtra("checkSameClub", true);
        i.putExtra("newCount", newChatCount);
        startActivityForResult(i, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch( requestCode ) {
            case REQUEST_DETAIL:
                if (resultCode == RESULT_OK) {
                    data.getExtras().getInt("newChatPos");

                    // Each RESULT_OK return counts one chat as read, never going below 0.
                    if(newChatCount>0){
                        newChatCount--;
                    }
                }
                break;
            default:
                break;
        }
    }

    private class MatchingUser{
        /**
         * Stays -1 when a reply lacks mem_no; tapping that slot then passes -1 to the detail
         * screen.
         */
        int memberNo=-1;
        String photoUrl;
        String nick;
        String age;
        String gender;
        String address;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Same gate as scrollHandler, but canLoadMore is flipped before the 500 ms delay instead of
     * inside it. It fires once the first visible item reaches the last visible window and more
     * than one item exists; with 30 items and 6 visible, that is when the first visible index is
     * 24 or more.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem >= totalItemCount - visibleItemCount) && (totalItemCount > 1) && !canLoadMore) {
            Log.d("trace", "onScroll");
            canLoadMore = true;

            Runnable r = new Runnable() {
                public void run() {
                    loadTableList(lastLoadedPage + 1, true);
                }
            };
            Handler h = new Handler();
            h.postDelayed(r, 500);
        }
    }

}

/*
 * Runs the app's five-tab main screen. It builds the tab indicators, starts each tab's activity,
 * and picks the opening tab from pending push flags, launch extras or a start URL fetched from the
 * server. HttpProtocol requests return JSON to Handler fields, which update preferences, the chat
 * category list or the current URL. Tab changes trigger several time-gated popups: group meeting,
 * room creation and connection notice. Their last-shown timestamps and click counters live in
 * PreferenceStore as comma-separated calendar fields. A static instance lets other screens reach
 * this activity, and finishAllActivities closes the popups and every tracked sub-screen before
 * finishing this one.
 */
package tordalix.mobile.conditionchat;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;

import tordalix.app.ads.AdManager;
import tordalix.app.ads.AdsHelper;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.model2.ChatCategory;
import tordalix.mobile.conditionchat.model2.ChatItem;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.AgeSelectActivity;
import tordalix.mobile.conditionchat.dialog.CreateIdPwAddActivity;
import tordalix.mobile.conditionchat.dialog.CreateRoomDialog;
import tordalix.mobile.conditionchat.dialog.ImageLikeDialog;
import tordalix.mobile.conditionchat.dialog.JoinAlarmDialog;
import tordalix.mobile.conditionchat.dialog.MeetingEventDialog;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.dialog.RelationDialog;
import tordalix.mobile.conditionchat.fcm.FirebaseMessagingService;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.tab.ManagerActivity;
import tordalix.mobile.conditionchat.tab.MeetingActivity;
import tordalix.mobile.conditionchat.tab.RealChatListActivity;
import tordalix.mobile.conditionchat.tab.TableListActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingBlockRemoveActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingManageActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.ClubStoreActivity;
import tordalix.mobile.conditionchat.tab.manager.CoinListActivity;
import tordalix.mobile.conditionchat.tab.manager.FaqActivity;
import tordalix.mobile.conditionchat.tab.manager.HelpActivity;
import tordalix.mobile.conditionchat.tab.manager.ItemListActivity;
import tordalix.mobile.conditionchat.tab.manager.MyProfileActivity;
import tordalix.mobile.conditionchat.tab.manager.NoticeActivity;
import tordalix.mobile.conditionchat.tab.manager.ServiceCenterActivity;
import tordalix.mobile.conditionchat.tab.manager.StreetRelationListActivity;
import tordalix.mobile.conditionchat.tab.manager.UseListActivity;
import tordalix.mobile.conditionchat.tab.manager.WhoListActivity;
import tordalix.mobile.conditionchat.tab.manager.WithDrawActivity;
import tordalix.mobile.conditionchat.tab.manager.notice.InquireActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentByBankbookActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentByCardActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentByCardIspActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentByCultureViaWebActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentByPhoneViaWebActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentChatUseItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentClubItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentHeartItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentItsYouItemActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentPhoneItemActivity;
import tordalix.mobile.conditionchat.tab.realmeeting.RealMeetingActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;
import tordalix.mobile.conditionchat.util.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Set true on every tab-widget click and never reset in this class, so once any tab has been
	 * tapped it stays true for the process.
	 */
	public static boolean tabClicked;
	/** Set by ManagerActivity once it is created; exitRequested asks it for the ID/password prompt. */
	public static boolean managerCreated = false;
	public static boolean exitRequested = false;

	public String getCurrentUrl() {
		return currentUrl;
	}
	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	/**
	 * Returns the activity stored by onCreate. It is null before the first creation, and onDestroy
	 * does not reset it.
	 */
	public static MainActivity getInstance() {
		return instance;
	}
	private static MainActivity instance;

	/**
	 * Starts empty and is cleared again each time the tab at index 2 is tapped; here it is only
	 * read for logging.
	 */
	private String pendingUrl = "";
	private boolean tabsLoaded = false;
	/**
	 * Set false in onCreate and whenever tab 2 becomes current.
	 */
	private boolean meetingTabSelected = false;
	/**
	 * Only read here; when it is true and tab 1 or 2 becomes current, startupChecked is set true.
	 */
	private boolean chatTabSelected = false;
	private String currentUrl;
	private boolean startupChecked = false;

	public boolean isStartupChecked() {
		return startupChecked;
	}
	public void setStartupChecked(boolean startupChecked) {
		this.startupChecked = startupChecked;
	}
	public boolean isChatTabSelected() {
		return chatTabSelected;
	}
	public void setChatTabSelected(boolean chatTabSelected) {
		this.chatTabSelected = chatTabSelected;
	}
	public boolean isMeetingTabSelected() {
		return meetingTabSelected;
	}
	public void setMeetingTabSelected(boolean meetingTabSelected) {
		this.meetingTabSelected = meetingTabSelected;
	}
	public String getPendingUrl() {
		return pendingUrl;
	}
	public void setPendingUrl(String pendingUrl) {
		this.pendingUrl = pendingUrl;
	}

	/**
	 * Read from the "isJoin" extra. When true it opens PhotoAddActivity with request 1300, and it
	 * suppresses the meeting popup and the street-love dialog. onActivityResult clears it when
	 * request 1300 returns.
	 */
	private boolean joinFlag = false;

	/**
	 * Read from the "group_meet" extra; while true, onResume, onTabChanged and onActivityResult
	 * never show the group meeting popup.
	 */
	private boolean groupMeet = false;
	
	/**
	 * Tab indicator with the icon stacked above a centred 12sp label; the selector background
	 * supplies the pressed and selected look.
	 */
	private class TabIndicatorView extends LinearLayout {
		public TabIndicatorView(Context context, int icon, String text) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			
			ImageView icv = new ImageView(context);
			icv.setImageResource(icon);
			this.addView(icv);
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(12);
			tv.setTextColor(getResources().getColor(R.color.tab_text_blue));
			this.addView(tv);

			// Copies the params that addView gave the label so only the top margin changes; the 5
			// is raw pixels because no density conversion is applied.
			LinearLayout.LayoutParams lp = new LayoutParams(tv.getLayoutParams());
			lp.topMargin = 5;
			tv.setLayoutParams(lp);
			setBackgroundResource(R.drawable.tab_bg_selector_main);
		}

		public void setIndicatorBackground(int resId) {
			setBackgroundResource(resId);
		}
	}

	/**
	 * Order matches tab positions 0 to 4. Its length drives the click-listener loop in onCreate,
	 * so it must equal the number of tabs added there.
	 */
	public static int[] tabIconResIds = {
		R.drawable.tab01_icon_selector,
		R.drawable.tab02_icon_selector,
		R.drawable.tab03_icon_selector,	
		R.drawable.tab04_icon_selector,
		R.drawable.tab05_icon_selector
	};

	public static int[] tabBadgeCounts = {
		0, 0, 0, 0, 0
	};

	private TabHost tabHost;
	private TabWidget tabWidget;
	public static String tabTextColor = "#828490";
	private MeetingEventDialog meetingPopup;
	private CreateRoomDialog chatPopup;
	private JoinAlarmDialog connectionPopup;
	private RelationDialog streetLoveDialog;
	/**
	 * True from onCreate until showConnectionPopup first finds the stored notice day expired; it
	 * decides whether the click count is reset to 0 or to 1.
	 */
	private boolean startupPending;

	/**
	 * Glide manager bound to this activity: paused in onPause, resumed in onResume, destroyed in
	 * onDestroy, and passed to each RelationDialog.
	 */
	private com.bumptech.glide.RequestManager requestManager;
	private AdsHelper adsHelper;
	/**
	 * Set true in onCreate and false each time a street-love dialog is prepared on tab 0 or after
	 * the photo screen returns.
	 */
	private boolean showAds;

	public static boolean isFindIdPw = false;
	/**
	 * Only ever set true in this class, so after one launch with "isFindIdPw" it keeps the
	 * street-love dialog from appearing for the rest of the process.
	 */
	public static boolean fromFindIdPw = false;

	/**
	 * Handles "myhome.info". With result true and mem_type present, "3" stores life-member false
	 * and any other value stores true. A missing mem_type or a false result changes nothing, and
	 * parse errors are printed and dropped.
	 */
	private Handler memTypeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonData = (JSONObject)msg.obj;
			try {
				if(jsonData.getBoolean("result")) {
					if(!jsonData.isNull("mem_type")) {
						if( jsonData.getString("mem_type").equals("3") ) {
							PreferenceStore.setLifeMember(MainActivity.this, false);
						} else {
							PreferenceStore.setLifeMember(MainActivity.this, true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Chat categories filled by chatCategoryHandler; public and replaceable through setSubjects.
	 */
	public ArrayList<ChatCategory> subjects = new ArrayList<ChatCategory>();

	public void setSubjects(ArrayList<ChatCategory> subjects) {
		this.subjects = subjects;
	}

	public ArrayList<ChatCategory> getSubjects() {
		return subjects;
	}
	/**
	 * Parses "get.chat.room.category". Each list entry becomes a ChatCategory appended to the
	 * existing subjects list, which is not cleared first.
	 */
	private Handler chatCategoryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonData = (JSONObject)msg.obj;
			try {
				if(jsonData.getBoolean("result")) {
					JSONArray jsonList = jsonData.getJSONArray("list");
					if ((jsonList != null) && (jsonList.length() > 0)) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject json = jsonList.getJSONObject(i);

							ChatCategory chatCategory = new ChatCategory();
							ArrayList<ChatItem> chatItemList = new ArrayList<ChatItem>();
							// subject_code is stored with setLabel and subject_name with setCode.
							if(!json.isNull("subject_code")) {
								chatCategory.setLabel(json.getString("subject_code"));
							}
							if(!json.isNull("subject_name")) {
								chatCategory.setCode(json.getString("subject_name"));
							}
							if(!json.isNull("title")) {
								JSONArray jsonList_item = json.getJSONArray("title");
								if ((jsonList_item != null) && (jsonList_item.length() > 0)) {
									for (int j = 0; j < jsonList_item.length(); j++) {
										JSONObject json2 = jsonList_item.getJSONObject(j);
										// Both keys are read with getString, so a missing one
										// throws. That stops the parse, and only the categories
										// added before it stay in the list.
										ChatItem chatItem = new ChatItem(json2.getString("title_code"), json2.getString("title_name"));
										chatItemList.add(chatItem);
									}
								}
								// setItems runs only when the entry has a "title" array; an empty
								// array still sets an empty list.
								chatCategory.setItems(chatItemList);
							}
							subjects.add(chatCategory);
						}
					}
					setSubjects(subjects);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared error handler for every request here: shows the server's errmsg in a MessageDialog
	 * and does nothing when the key is absent.
	 */
	private Handler errorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonData = (JSONObject)msg.obj;
			try {
				if(!jsonData.isNull("errmsg")) {
					new MessageDialog(MainActivity.this, jsonData.getString("errmsg"), false).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private String startUrl = null;
	/**
	 * Handles "start.url". A non-empty value other than the literal "null" is routed through
	 * handleStartUrl; an empty string or "null" opens tab 0. A JSON null start_url leaves the tab
	 * unchanged.
	 */
	private Handler startUrlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonData = (JSONObject)msg.obj;
			try {
				if(jsonData.getBoolean("result")) {
					if(!jsonData.isNull("start_url")) {
						startUrl = jsonData.getString("start_url");
						setCurrentUrl(startUrl);

						if ( (startUrl != null && startUrl.length() > 0) && !startUrl.equals("null") ) {
							handleStartUrl(startUrl);
						} else {

							tabHost.setCurrentTab(0);

						}
					}
					// Runs even when start_url is absent, so the current URL then takes whatever
					// the startUrl field already held, null on first use.
					setCurrentUrl(startUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Reply to "set.group.msg". The result flag is read only to detect a parse failure, which is
	 * logged; its value is not used.
	 */
	private Handler bookingMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonData = (JSONObject)msg.obj;
			try {
				jsonData.getBoolean("result");
			} catch (Exception te) {
				Log.e("trace", "httpReult Parssing Error!");
			}
		}

	};

	/**
	 * The order matters. The instance is stored before any code that uses instance or getInstance,
	 * and the tabs exist before routing calls setCurrentTab. The adsHelper is created after
	 * routing, which is why onTabChanged guards it for null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 상태바 색깔 변경
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int statusBarColor = getResources().getColor(R.color.default_bg3);
			window.setStatusBarColor(statusBarColor);
		}


		PreferenceStore.saveJoinDate(this);

		// Must precede the contact-notice reset below and any popup code, which pass the static
		// instance as their context.
		instance = this;
		showAds = true;

		// This local shadows the startUrl field; only the launch extra lands here, and the field
		// is filled later by startUrlHandler or onTabChanged.
		String startUrl = null;

		setContentView(R.layout.activity_main);
		
		Intent intent = getIntent();

		try {
			// getExtras returns null when the intent carries no extras. The exception is caught,
			// so startUrl stays null, joinFlag and groupMeet stay false, and the static isFindIdPw
			// keeps its previous value.
			Bundle param = intent.getExtras();

			startUrl = param.getString("startUrl");
			joinFlag = param.getBoolean("isJoin");
			groupMeet = param.getBoolean("group_meet");
			isFindIdPw = param.getBoolean("isFindIdPw");	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(isFindIdPw){
			fromFindIdPw = true;
		}
		
		requestManager = Glide.with(this);

		setCurrentUrl(startUrl);
		startupPending = true;

		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		tabHost.setOnTabChangedListener(this);

		setMeetingTabSelected(false);
		Intent startIntent01 = new Intent(this, TableListActivity.class);
		// Only the home tab receives the start URL; the other tabs get plain intents.
		startIntent01.putExtra("start_url", startUrl);
		Intent startIntent02 = new Intent(this, RealChatListActivity.class);
		Intent startIntent03 = new Intent(this, ChatListActivity.class);
		Intent startIntent04 = new Intent(this, MeetingActivity.class);
		Intent startIntent05 = new Intent(this, ManagerActivity.class);

		TabIndicatorView tab01 = new TabIndicatorView(this, tabIconResIds[0], "홈");
		TabIndicatorView tab02 = new TabIndicatorView(this, tabIconResIds[1], "실시간 채팅");
		TabIndicatorView tab03 = new TabIndicatorView(this, tabIconResIds[2], " My 쪽지함");
		TabIndicatorView tab04 = new TabIndicatorView(this, tabIconResIds[3], "랜덤헌팅");
		TabIndicatorView tab05 = new TabIndicatorView(this, tabIconResIds[4], "설정");

		// The tab order is fixed: indices 0 to 4 used by setCurrentTab throughout, and by the
		// switch in onTabChanged, refer to these five specs in this order.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tab01).setContent(startIntent01));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tab02).setContent(startIntent02));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(tab03).setContent(startIntent03));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(tab04).setContent(startIntent04));
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(tab05).setContent(startIntent05));
		tabWidget.setBackgroundColor(getResources().getColor(R.color.local_press));
		// Marks the app as in the foreground for the messaging service; onDestroy clears it.
		FirebaseMessagingService.isForeground = true;

		String user_id_key = String.valueOf(PreferenceStore.getUserNo(this));
		// Each creation of this screen resets the stored tab-click count for the current user to
		// 0.
		PreferenceStore.setContactNotiClickCount(instance, user_id_key, 0);

		// Pending push flags win, and the first true one is handled. After them come the join
		// flow, the find-ID flow (settings tab 4), then the start URL. Without an extra the URL is
		// fetched from the server; with one it is routed here, so "toapp:chatting" opens tab 2.
		if (FirebaseMessagingService.bookingPending) {
			FirebaseMessagingService.launchBookingScreen(this);
		} else if (FirebaseMessagingService.profilePending) {
			FirebaseMessagingService.launchMyProfile(this);
		} else if (FirebaseMessagingService.meetingPending) {
			FirebaseMessagingService.launchMeeting(this);
		} else if (FirebaseMessagingService.votePending) {
			FirebaseMessagingService.launchWhoList(this);
		} else if (FirebaseMessagingService.realMeetingPending) {
			FirebaseMessagingService.launchRealMeeting(this);
		} else if (FirebaseMessagingService.replyPending) {
			FirebaseMessagingService.launchRealMeetingReply(this);
		} else if (FirebaseMessagingService.tableDetailPending) {
			FirebaseMessagingService.launchTableDetail(this);
		} else if (FirebaseMessagingService.profilePending) {
			FirebaseMessagingService.launchMyProfile(this);
		} else if (joinFlag) {
			tabHost.setCurrentTab(0);
			Intent photoIntent = new Intent(MainActivity.this, PhotoAddActivity.class);
			photoIntent.putExtra("isJoin", joinFlag);
			// Request code 1300 is the one onActivityResult handles to finish the join flow.
			startActivityForResult(photoIntent, 1300);
		} else if (isFindIdPw) {
			tabHost.setCurrentTab(4);
		} else if (startUrl == null) {
			requestStartUrl();
		} else {
			// A non-null but empty or literal "null" URL falls back to the home tab.
			if ((startUrl != null && startUrl.length() > 0) && !startUrl.equals("null")) {
				handleStartUrl(startUrl);
			} else {

				tabHost.setCurrentTab(0);

			}
		}

		// Token registration and the category fetch run whichever branch above was taken.
		registerPushToken();

		requestChatCategories();

		//============================================================
		// 최초 1회, 다음 날 12시 알람 설정
		//============================================================

		if (!PreferenceStore.isRealtimeAlarmSet(this)) {
			PreferenceStore.setRealtimeAlarmSet(this, true);

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			AlarmScheduler.scheduleAt(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 12, 0);
		}

		adsHelper = new AdsHelper(this);
		adsHelper.setAllowRetry(true);
		
		// Assumes the widget's children line up with tabIconResIds; each child's tag stores its
		// index for the shared listener.
		for(int i=0;i<tabIconResIds.length;i++) {
			tabWidget.getChildAt(i).setTag(i);
			
			// This listener replaces the widget's default tab switching, so it must call
			// setCurrentTab itself, which is done at the end.
			tabWidget.getChildAt(i).setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String user_no = String.valueOf(PreferenceStore.getUserNo(MainActivity.this));
					
					int index = Integer.valueOf(v.getTag().toString());
					switch (index) {
					// Tapping home reloads the table list from page 1, even when home is already
					// the current tab.
					case 0:
						refreshTableList(); 

						break;
					case 2:
						MainActivity.getInstance().setPendingUrl(""); 
						break;
					// Meeting opens as a separate activity; with the index != 3 check below, tab 3
					// never becomes current through a click.
					case 3:
						Intent intent = new Intent(MainActivity.this, MeetingActivity.class);
						intent.putExtra("managerMetting", "");
						startActivity(intent);
					default:
						break;
					}

					tabClicked = true;
					
					// Works as an increment with a floor of 1: 0 becomes 1, then 2, 3 and so on.
					// The in-memory counter is not reset when the connection dialog zeroes the
					// stored count, so later taps store 2, 3 and onward.
					if (tabClickCount >= 1) {
						tabClickCount ++;
					}
					else {
						tabClickCount = 1;
					}
					
					// The count is stored only for a user with the contact-notice login flag. It
					// is written before setCurrentTab fires onTabChanged, so the first tap after
					// login stores 1 and lets showConnectionPopup appear.
					if (PreferenceStore.isContactNotiLogin(MainActivity.this, user_no)) {
						PreferenceStore.setContactNotiClickCount(MainActivity.this, user_no, tabClickCount);
					}
					
					if ( index != 3 ) {
						tabHost.setCurrentTab(index);					
					}
				}
				

			});
		}
	}

	/**
	 * Does nothing until TableListActivity has created its instance.
	 */
	private void refreshTableList() {
		
		if (TableListActivity.getInstance() != null) {
			TableListActivity.getInstance().clearClubList();
			TableListActivity.getInstance().loadClubList(1);
		}
	}
	
	/**
	 * Public entry that refreshes the life-member flag via memTypeHandler; the caller chooses
	 * whether a progress dialog shows.
	 */
	public void requestMyHome(boolean showProgress) {	
		HttpProtocol http = new HttpProtocol(this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.setShowProgress(showProgress);

		http.addParam("mem_no",""+PreferenceStore.getUserNo(instance));

		http.setSuccessHandler(memTypeHandler);
		http.setErrorHandler(errorHandler);
		http.request("myhome.info");
	}
	
	
	/**
	 * Runs with no progress dialog; results go to chatCategoryHandler, which appends to subjects.
	 */
	private void requestChatCategories() {
		HttpProtocol http = new HttpProtocol(this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.setShowProgress(false);

		http.addParam("mem_no",""+PreferenceStore.getUserNo(this));

		http.setSuccessHandler(chatCategoryHandler);
		http.setErrorHandler(errorHandler);
		
		http.request("get.chat.room.category");			
	}
	
	/**
	 * Results go to startUrlHandler, which sets the current URL and picks the opening tab.
	 */
	private void requestStartUrl() {
		HttpProtocol http = new HttpProtocol(this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));

		http.addParam("mem_no",""+PreferenceStore.getUserNo(this));

		http.setSuccessHandler(startUrlHandler);
		http.setErrorHandler(errorHandler);
		http.request("start.url");
	}
	
	// start_url 의 toapp: 값에 따라 탭과 화면을 이동한다.
	private void handleStartUrl(String currentUrl) {

		// Uses substring tests in this order, and the first match wins, so a URL holding extra
		// text around "toapp:club_member" still matches. A URL with none of these markers changes
		// nothing.
		if( currentUrl.indexOf("toapp:club_list") > -1 ) {

			tabHost.setCurrentTab(0);

		} else if (currentUrl.indexOf("toapp:club_member") > -1) {
			tabHost.setCurrentTab(0);

		} else if (currentUrl.indexOf("toapp:chatting") > -1) {

			tabHost.setCurrentTab(2);

		} else if (currentUrl.indexOf("toapp:meeting") > -1) {

			tabHost.setCurrentTab(0);

			Intent meetingIntent = new Intent(this, MeetingActivity.class);
			meetingIntent.putExtra("isJoin", joinFlag);
			meetingIntent.putExtra("managerMetting", "");
			startActivity(meetingIntent);

		} else if (currentUrl.indexOf("toapp:myhome") > -1) {

			// Opens settings and, during the join flow, also opens the photo screen on top.
			tabHost.setCurrentTab(4);

			if(joinFlag) {
				Intent photoIntent = new Intent(MainActivity.this, PhotoAddActivity.class);
				photoIntent.putExtra("isJoin", joinFlag);
				startActivityForResult(photoIntent, 1300);
			}

		} else if (currentUrl.indexOf("toapp:realtime_meet") > -1) {

			tabHost.setCurrentTab(0);

			Intent realMeetIntent = new Intent(this, RealMeetingActivity.class);
			realMeetIntent.putExtra("isJoin", joinFlag);
			startActivity(realMeetIntent);

		} else if (currentUrl.indexOf("toapp:street_love") > -1) {

			tabHost.setCurrentTab(0);

			// Cancels the previous dialog before replacing the reference, so only one
			// RelationDialog is tracked and shown at a time.
			if (streetLoveDialog != null && streetLoveDialog.isShowing()) {
				streetLoveDialog.cancel();
			}

			streetLoveDialog = new RelationDialog(this, requestManager);

			// Each outcome requires isFinished and is tested in order, and the first true one
			// wins; a dismiss without finishing opens nothing.
			streetLoveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					if(streetLoveDialog.isFinished() && streetLoveDialog.needsFamily()) {


						Intent intent = new Intent(MainActivity.this, PaymentLifeMemberDialog.class);
						// Only this path also passes "run_page".
						intent.putExtra("run_page", "street_love");
						intent.putExtra("from_method", "street_love");
						startActivity(intent);
					} else if (streetLoveDialog.isFinished() && streetLoveDialog.isPhotoRegistered()) {
						Intent photoIntent = new Intent(MainActivity.this, PhotoAddActivity.class);
						photoIntent.putExtra("from_method", "street_love");
						startActivity(photoIntent);
					} else if (streetLoveDialog.isFinished() && streetLoveDialog.isCoinPaid()) {
						Intent heartIntent = new Intent(MainActivity.this, PaymentHeartItemActivity.class);
						startActivity(heartIntent);
					} else if (streetLoveDialog.isFinished() && streetLoveDialog.isVoteAborted()) {
						// The like dialog gates the booking screen. On confirmation the target's
						// details go into the static BookingViewActivity.targetUser before launch,
						// so that screen reads them from there.
						final ImageLikeDialog likeDialog = new ImageLikeDialog(MainActivity.this);
						likeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (likeDialog.isConfirmed()) {
									BookingViewActivity.targetUser = new UserInfo(streetLoveDialog.getTargetMemberNo(),
											streetLoveDialog.getNickname(),
											streetLoveDialog.getPhotoUrl(),
											streetLoveDialog.getAge(),
											streetLoveDialog.getAddress());

									Intent bookingIntent = new Intent(MainActivity.this, BookingViewActivity.class);
									bookingIntent.putExtra("from_method", "street_love");
									startActivity(bookingIntent);
								}
							}
						});
						likeDialog.show();
					}
				}
			});

			streetLoveDialog.show();

			// During the join flow the photo screen is started over the street-love dialog that
			// was just shown.
			if(joinFlag) {
				Intent photoIntent = new Intent(MainActivity.this, PhotoAddActivity.class);
				photoIntent.putExtra("isJoin", joinFlag);
				startActivityForResult(photoIntent, 1300);
			}
		}
	}

	/**
	 * Sends the push token with member number, app kind, version code and device id to "set.gcm".
	 * Any Throwable is printed and dropped, including a failed cast of the application context. A
	 * null token is still sent, and only its presence is logged.
	 */
	private void registerPushToken() {
		try {
			String userNo = "" + PreferenceStore.getUserNo(this.getApplicationContext());
			int ver		= getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionCode;    // 앱버전 정보
			String DEVICE_ID  = DeviceInfo.getDeviceId(getApplicationContext());
			String token = FirebaseInstanceId.getInstance().getToken();

			Log.d("TAG", "push_token2 received: " + (token != null));

			HttpProtocol http = new HttpProtocol(this.getApplicationContext());
			http.setShowProgress(false);
			http.addParam("mem_no", userNo);
			http.addParam("app_kind", ((LibsApplication) getApplicationContext()).getAppConfig().getAppKind());
			http.addParam("key", token);
			http.addParam("ver", ""+ver);
			http.addParam("device_id", DEVICE_ID);
			http.request("set.gcm");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with pauseRequests in onPause so image loads stop while the screen is hidden.
		requestManager.resumeRequests();
		
		// Runs on every resume, so the popup's own time and count gates are what keep it from
		// repeating.
		if(!joinFlag && !groupMeet) {
			showMeetingPopup();
		}

		// -1 is treated as having no signed-in user: the intro screen is opened and this one
		// closes.
		if (PreferenceStore.getUserNo(this) == -1) {
			startActivity(new Intent(this, IntroGenSelectActivity.class));
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		requestManager.pauseRequests();
	}

	/**
	 * Shows only when gender is "F", the alert-meeting preference is off, a day has passed since
	 * the stored time, and the stored click count is below 3.
	 */
	public void showMeetingPopup() {
		String user_gen = PreferenceStore.getUserGen(this);
		boolean isGroupMeetingPeriodPassed = true;
		boolean isGroupMeetingConditionSatisfied = false;
		Log.d("Meeting", "단체 미팅 호출");

		if (meetingPopup != null && meetingPopup.isShowing()) {
			meetingPopup.cancel();
		}

		Calendar cal = Calendar.getInstance();

		int userNo = PreferenceStore.getUserNo(instance);
		String group_meeting_final_time = PreferenceStore.getGroupMeetingTime(instance, userNo);

		//============================================================
		// 저장된 시간으로부터 하루가 지났을 때만 단체 미팅 팝업을 띄운다.
		//============================================================
		if(group_meeting_final_time != null) {
			// Expects "year,month,day,hour,minute,second" as written below, with Calendar's
			// zero-based month, so writing and reading stay consistent. Example: stored at 13:00
			// one day, the popup is allowed again after 13:00 the next day.
			String[] temp = group_meeting_final_time.split(",");

			Calendar final_time = Calendar.getInstance();
			final_time.set(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2])
					, Integer.parseInt(temp[3]), Integer.parseInt(temp[4]), Integer.parseInt(temp[5]));
			final_time.add(Calendar.DAY_OF_MONTH, 1);

			if(cal.after(final_time)) {
				Log.d("Meeting", "단체 미팅 호출후 1일 지남");
			} else {
				isGroupMeetingPeriodPassed = false;
			}
		}

		// When the count has reached 3, the current time is stored, the count is zeroed and this
		// call shows nothing; the day gate above then blocks it for the next 24 hours.
		if(PreferenceStore.getMeetingPopupClickCount(this, userNo) >= 3) {
			Calendar temp = Calendar.getInstance();
			PreferenceStore.setGroupMeetingTime(this, userNo, (temp.get(Calendar.YEAR)) + "," + temp.get(Calendar.MONTH) + "," + temp.get(Calendar.DAY_OF_MONTH)
					+ "," + temp.get(Calendar.HOUR_OF_DAY) + ","  + temp.get(Calendar.MINUTE) + "," + temp.get(Calendar.SECOND));
			PreferenceStore.setMeetingPopupClickCount(this, userNo, 0);
			Log.d("Meeting", "Preferences.getMeetingPopupBackClickCnt(TabHostActivity.this):" + PreferenceStore.getMeetingPopupClickCount(this, userNo));

		} else {
			isGroupMeetingConditionSatisfied = true;
		}

		if(user_gen.equals("F") && !PreferenceStore.isAlertMeeting(MainActivity.this) && isGroupMeetingPeriodPassed == true
				&& isGroupMeetingConditionSatisfied == true) {

			Log.d("Meeting", "단체 미팅 화면에 뜸");
			meetingPopup = new MeetingEventDialog(this);

			meetingPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});

			meetingPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			meetingPopup.show();
		}
	}

	/**
	 * Only a one-day gate since the stored room time applies here; there is no gender or count
	 * check. It runs when tab 1 becomes current.
	 */
	public void showChatPopup() {
		String user_gen = PreferenceStore.getUserGen(this);
		boolean isRoomPeriodPassed = true;
		Log.d("Meeting", "단체 미팅 호출");

		if (chatPopup != null && chatPopup.isShowing()) {
			chatPopup.cancel();
		}

		Calendar cal = Calendar.getInstance();

		int userNo = PreferenceStore.getUserNo(instance);
		String final_time = PreferenceStore.getChatRoomTime(instance, userNo);

		if(final_time != null) {
			String[] temp = final_time.split(",");

			Calendar chat_final = Calendar.getInstance();
			chat_final.set(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2])
					, Integer.parseInt(temp[3]), Integer.parseInt(temp[4]), Integer.parseInt(temp[5]));
			chat_final.add(Calendar.DAY_OF_MONTH, 1);

			if(cal.after(chat_final)) {
				Log.d("Meeting", "단체 미팅 호출후 1일 지남");
			} else {
				isRoomPeriodPassed = false;
			}
		}

		if( isRoomPeriodPassed == true ) {

			Log.d("Meeting", "대화방 개설 뜸");
			chatPopup = new CreateRoomDialog(this, true);

			chatPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// On confirmation the live-chat tab reloads its rooms, which relies on
					// RealChatListActivity already having an instance.
					if (chatPopup.isConfirmed()) {
						RealChatListActivity.getInstance().requestRoomInfo();
					}
				}

			});

			chatPopup.show();
		} 
	}

	/**
	 * Per-instance tap counter that starts at 0 for each new MainActivity and feeds the stored
	 * contact-notice count.
	 */
	private int tabClickCount = 0; 
	/**
	 * Shows the connection notice to "F" users with the login flag when the stored count is
	 * exactly 1 and the day gate has passed.
	 */
	private void showConnectionPopup() {
		String user_gen = PreferenceStore.getUserGen(this);
		boolean isLoginPeriodPassed = true;
		Log.d("CHECK", "접속 팝업 호출");

		if (connectionPopup != null && connectionPopup.isShowing()) {
			connectionPopup.cancel();
		}
		
		Calendar cal = Calendar.getInstance();
		
		final String user_id_key = String.valueOf(PreferenceStore.getUserNo(this));
		String final_time = PreferenceStore.getContactNotiTime(instance, user_id_key);
		
		if(final_time != null) {
			String[] temp = final_time.split(",");
			
			Calendar chat_final = Calendar.getInstance();
			// Only year, month and day are stored, and the time is zeroed, so after adding a day
			// the gate opens at midnight: a notice stored any time on day D allows a new one from
			// 00:00 on day D+1.
			chat_final.set(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2])
					, 0, 0, 0);
			chat_final.add(Calendar.DAY_OF_MONTH, 1);

			Log.e("CHECK","====================================================" +
							  "\nyear:"  + chat_final.get(Calendar.YEAR)  + ", " + cal.get(Calendar.YEAR)  +
							  "\nmonth:" + chat_final.get(Calendar.MONTH) + ", " + cal.get(Calendar.MONTH) +
							  "\nTime:" + chat_final.get(Calendar.DAY_OF_MONTH)  + ", " + cal.get(Calendar.DAY_OF_MONTH)  +
							  "Hour:"  + chat_final.get(Calendar.HOUR_OF_DAY) + ", " + cal.get(Calendar.HOUR_OF_DAY) +
							  "\nmin:" + chat_final.get(Calendar.MINUTE)      + ", " + cal.get(Calendar.MINUTE) +
							  "\nsec:" + chat_final.get(Calendar.SECOND)      + ", " + cal.get(Calendar.SECOND) + "\n\n" +
					"===============================================================");
			
			if(cal.after(chat_final)) {
				Log.d("CHECK", "접속 팝업 호출후 1일 지남");
				// The expired time is cleared, so later calls treat the gate as passed until the
				// time is stored again.
				PreferenceStore.setContactNotiTime(instance, user_id_key, null);
				
				// 하루가 지나면 클릭 횟수 초기화
				if(startupPending) {
					PreferenceStore.setContactNotiClickCount(this, user_id_key, 0);
				} else {
					PreferenceStore.setContactNotiClickCount(this, user_id_key, 1);
				}
				startupPending = false;
			} else {
				isLoginPeriodPassed = false;
			}
		}
		
		boolean islogin = (PreferenceStore.isContactNotiLogin(this, user_id_key) == true) ? true : false;
		boolean isClickCount = (PreferenceStore.getContactNotiClickCount(this, user_id_key) == 1) ? true : false;
		if( user_gen.equals("F") && isLoginPeriodPassed == true && islogin == true && isClickCount == true ) {
			Log.d("Meeting", "접속 사실 알림 팝업");
			connectionPopup = new JoinAlarmDialog(this);
			
			connectionPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {					
					// A confirmed dialog sends its text as the group greeting. Both dismiss and
					// cancel zero the stored count, so the notice waits for the count to reach 1
					// again.
					if (connectionPopup.isConfirmed()) {
						sendGroupMessage(connectionPopup.getInputText());
					}	
					PreferenceStore.setContactNotiClickCount(MainActivity.this, user_id_key, 0);
				}
			});

			connectionPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {					
					PreferenceStore.setContactNotiClickCount(MainActivity.this, user_id_key, 0);
				}
			});
			
			connectionPopup.show();
		}
	}
	
	private void sendGroupMessage(String msg) {
		// An empty greeting shows a message and sends nothing.
		if(msg.length() == 0){
			new MessageDialog(this, "인사말이 없습니다.\n새로고침 버튼을 눌러주세요.", false).show();	
		} else {
			HttpProtocol http = new HttpProtocol(this);
			http.addParam("device_id", DeviceInfo.getDeviceId(this));

			http.addParam("mem_no",""+PreferenceStore.getUserNo(this));
			http.addParam("booking_msg", msg);

			http.setSuccessHandler(bookingMsgHandler);
			http.setErrorHandler(errorHandler);
			http.request("set.group.msg");
		}	
	}

	@Override
	protected void onDestroy() {
		// Releases Glide and clears the foreground flag before the base teardown.
		requestManager.onDestroy();
		FirebaseMessagingService.isForeground = false;

		try {
			// An IllegalArgumentException from GCM teardown is ignored so the rest of cleanup
			// still runs.
			GCMRegistrar.onDestroy(this);
		} catch (IllegalArgumentException e) {
		}

		AdManager.getInstance().stopPolling();
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		// First pass sets the label colour on every tab: blue for the current index and grey for
		// the rest.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v1 = tabWidget.getChildAt(i);
			if (v1 instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) v1;
				for (int j = 0; j < ll.getChildCount(); j++) {
					View v2 = ll.getChildAt(j);
					if (v2 instanceof TextView) {
						TextView tv = (TextView) v2;
						if (tabHost.getCurrentTab() == i) {
							tv.setTextColor(getResources().getColor(R.color.text_blue));
							tabHost.setBackgroundResource(R.drawable.tab_bg_selector_main);
						} else {
							tv.setTextColor(getResources().getColor(R.color.text_8));
							tabHost.setBackgroundResource(R.drawable.tab_bg_selector_main);
						}
					}
				}
			}
		}
		
		String user_id_key = String.valueOf(PreferenceStore.getUserNo(this));
		
		// The connection notice is checked on every tab change for users with the login flag; its
		// own gates decide whether it shows.
		if(PreferenceStore.isContactNotiLogin(this, user_id_key)) {
			showConnectionPopup();
		}
		
		// 접속 사실 팝업
		Log.v("CHECK","====================================================" +
				  	  "\nDoLogin:" + PreferenceStore.isContactNotiLogin(this, user_id_key) +
				  	  "\nclick_cnt:" + PreferenceStore.getContactNotiClickCount(instance, user_id_key) +
				  	  "\nTime:" + PreferenceStore.getContactNotiTime(instance, user_id_key) +
					  "\n===============================================================");
		
		// 단체 미팅 추천 팝업
		if(!joinFlag && !groupMeet) {
			showMeetingPopup();
		}
		
		// Only the child whose index equals the current tab enters the switch, so each ad and tab
		// action fires once per change. The tab 1 and 2 checks before it repeat per child with the
		// same effect.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i);
			
			if(tabHost.getCurrentTab() == 2 ){
				
				Log.d("111","getCurrentTab:"+getInstance().getPendingUrl());
				getInstance().setMeetingTabSelected(false);
				if(getInstance().isChatTabSelected()) {
					this.setStartupChecked(true);
				}
			} else if( tabHost.getCurrentTab() == 1 ) {
				if(getInstance().isChatTabSelected()) {
					this.setStartupChecked(true);
				}
			}
			if ( tabHost.getCurrentTab() == i ) {
				switch(i) {
				case 0: {
					// adsHelper is null until late in onCreate, so tab changes during setup skip
					// the interstitial.
					if (adsHelper != null) {
						adsHelper.showInterstitial("TableListActivity");
					}
					// Requires TableListActivity to have an instance. The dialog is prepared only
					// outside the join and find-ID flows.
					if(!joinFlag && TableListActivity.getInstance().active && !fromFindIdPw) {
						showAds = false;
													
						if (streetLoveDialog != null && streetLoveDialog.isShowing()) {
							streetLoveDialog.cancel();
						}
						
						streetLoveDialog = new RelationDialog(this, requestManager);
						
						streetLoveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								
								if (streetLoveDialog.isFinished() && streetLoveDialog.needsFamily()) {
									Intent intent = new Intent(MainActivity.this,PaymentLifeMemberDialog.class);
									intent.putExtra("from_method", "street_love");
									startActivity(intent);
								} else if (streetLoveDialog.isFinished() && streetLoveDialog.isPhotoRegistered()) {
									Intent photoIntent = new Intent(MainActivity.this, PhotoAddActivity.class);
									photoIntent.putExtra("from_method", "street_love");
									startActivity(photoIntent);
								} else if (streetLoveDialog.isFinished() && streetLoveDialog.isCoinPaid()) {
									Intent heartIntent = new Intent(MainActivity.this, PaymentHeartItemActivity.class);
									startActivity(heartIntent);
								} else if (streetLoveDialog.isFinished() && streetLoveDialog.isVoteAborted()) {
									final ImageLikeDialog likeDialog = new ImageLikeDialog(MainActivity.this);
									likeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											if (likeDialog.isConfirmed()) {
												BookingViewActivity.targetUser = new UserInfo(streetLoveDialog.getTargetMemberNo(),
														streetLoveDialog.getNickname(),
														streetLoveDialog.getPhotoUrl(),
														streetLoveDialog.getAge(),
														streetLoveDialog.getAddress());

												Intent bookingIntent = new Intent(MainActivity.this, BookingViewActivity.class);
												bookingIntent.putExtra("from_method", "street_love");
												startActivity(bookingIntent);
											}
										}
									});
									likeDialog.show();
								}
													
							}
						});
						
						streetLoveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg) {
								
							}
						});
						// Stores the current URL in the field. The dialog is skipped when the URL
						// contains "toapp:street_love" because handleStartUrl already showed it; a
						// null URL shows it.
						startUrl = getInstance().getCurrentUrl();
						
							
						if( startUrl == null || (startUrl != null && startUrl.indexOf("toapp:street_love") < 0)) {
							streetLoveDialog.show();
						}
						}
					break;
				}
				case 1: {
					if (adsHelper != null) {
						adsHelper.showInterstitial("RealChatListActivity");
					}
					showChatPopup();
				}
					break;
				case 2: {
					if (adsHelper != null) {
						adsHelper.showInterstitial("ChatListActivity");
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Two presses within 2000 ms close the screen: the first press sets this and shows a toast,
	 * and exitHandler clears it after the delay.
	 */
	private boolean backPressed = false;

	@Override
	public void onBackPressed() {
		if ( !backPressed ) {
			backPressed = true;
			Toast.makeText(MainActivity.this, "'뒤로가기'를 한 번 더 눌러 종료하십시요.", Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000L);
		} else {
			finish();
		}
	}

	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				backPressed = false;
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1300) {
			joinFlag = false;
			if (resultCode == RESULT_OK) {
				try {
					// type defaults to -1, and only 1 triggers the meeting popup. A null data
					// intent throws and is caught, skipping the street-love dialog too.
					int type = data.getIntExtra("type", -1);

					// type == 1 일 때만 미팅 팝업을 띄운다
					if(type == 1 && !groupMeet) {
						showMeetingPopup();
					}

					if(!joinFlag && TableListActivity.getInstance().active && !fromFindIdPw) {

						showAds = false;
						
						if (streetLoveDialog != null && streetLoveDialog.isShowing()) {
							streetLoveDialog.cancel();
						}
						
						// Same street-love flow as on tab 0: cancel any old dialog, route by
						// outcome on dismiss, and skip showing when the current URL holds
						// "toapp:street_love".
						streetLoveDialog = new RelationDialog(MainActivity.this, requestManager);
						
						streetLoveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(streetLoveDialog.isFinished() && streetLoveDialog.needsFamily()) {
									Intent intent = new Intent(MainActivity.this, PaymentLifeMemberDialog.class);
									intent.putExtra("from_method", "street_love");
									startActivity(intent);
								} else if (streetLoveDialog.isFinished() && streetLoveDialog.isPhotoRegistered()) {
									Intent photoIntent = new Intent(MainActivity.this, PhotoAddActivity.class);
									photoIntent.putExtra("from_method", "street_love");
									startActivity(photoIntent);


								} else if (streetLoveDialog.isFinished() && streetLoveDialog.isCoinPaid()) {
									Intent heartIntent = new Intent(MainActivity.this, PaymentHeartItemActivity.class);
									startActivity(heartIntent);

								} else if (streetLoveDialog.isFinished() && streetLoveDialog.isVoteAborted()) {
									final ImageLikeDialog likeDialog = new ImageLikeDialog(MainActivity.this);
									likeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											if (likeDialog.isConfirmed()) {
												BookingViewActivity.targetUser = new UserInfo(streetLoveDialog.getTargetMemberNo(),
														streetLoveDialog.getNickname(),
														streetLoveDialog.getPhotoUrl(),
														streetLoveDialog.getAge(),
														streetLoveDialog.getAddress());

												Intent bookingIntent = new Intent(MainActivity.this, BookingViewActivity.class);
												bookingIntent.putExtra("from_method", "street_love");
												startActivity(bookingIntent);
											}
										}
									});
									likeDialog.show();
								}
							}
						});

						startUrl = getInstance().getCurrentUrl();
						if( startUrl == null || (startUrl != null && startUrl.indexOf("toapp:street_love") < 0)) {
							streetLoveDialog.show();
						}

					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				// On a non-OK result the meeting popup is attempted for any user whose gender is
				// not "M".
				if(!PreferenceStore.getUserGen(instance).equals("M") && !groupMeet) {
					showMeetingPopup();
				}

				if(!joinFlag && TableListActivity.getInstance().active && !fromFindIdPw) {

					showAds = false;

					if (streetLoveDialog != null && streetLoveDialog.isShowing()) {
						streetLoveDialog.cancel();
					}

					streetLoveDialog = new RelationDialog(MainActivity.this, requestManager);


					streetLoveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (streetLoveDialog.isFinished() && streetLoveDialog.needsFamily()) {
								Intent intent = new Intent(MainActivity.this, PaymentLifeMemberDialog.class);
								intent.putExtra("from_method", "street_love");
								startActivity(intent);
							} else if (streetLoveDialog.isFinished() && streetLoveDialog.isPhotoRegistered()) {
								Intent photoIntent = new Intent(MainActivity.this, PhotoAddActivity.class);
								photoIntent.putExtra("from_method", "street_love");
								startActivity(photoIntent);

							} else if (streetLoveDialog.isFinished() && streetLoveDialog.isCoinPaid()) {
								Intent heartIntent = new Intent(MainActivity.this, PaymentHeartItemActivity.class);
								startActivity(heartIntent);

							} else if (streetLoveDialog.isFinished() && streetLoveDialog.isVoteAborted()) {
								// On this path a vote-aborted outcome opens the booking screen
								// directly, without the like-dialog confirmation used elsewhere.
								BookingViewActivity.targetUser = new UserInfo(streetLoveDialog.getTargetMemberNo(),
										streetLoveDialog.getNickname(),
										streetLoveDialog.getPhotoUrl(),
										streetLoveDialog.getAge(),
										streetLoveDialog.getAddress());

								Intent bookingIntent = new Intent(MainActivity.this, BookingViewActivity.class);
								bookingIntent.putExtra("from_method", "street_love");
								startActivity(bookingIntent);
							}

						}


					});

					startUrl = getInstance().getCurrentUrl();
					if (startUrl == null || (startUrl != null && startUrl.indexOf("toapp:street_love") < 0)) {
						streetLoveDialog.show();
					}

				}
			}
		}
	}


	/**
	 * Cancels the four tracked popups, then finishes each sub-screen whose static accessor returns
	 * non-null, and finally this activity.
	 */
	public void finishAllActivities() {
		if (streetLoveDialog != null && streetLoveDialog.isShowing()) {
			streetLoveDialog.cancel();
		}

		if (chatPopup != null && chatPopup.isShowing()) {
			chatPopup.cancel();
		}

		if (meetingPopup != null && meetingPopup.isShowing()) {
			meetingPopup.cancel();
		}

		if (connectionPopup != null && connectionPopup.isShowing()) {
			connectionPopup.cancel();
		}

		if (AgeSelectActivity.getInstance() != null) {
			AgeSelectActivity.getInstance().finish();
		}

		if (CreateIdPwAddActivity.getInstance() != null) {
			CreateIdPwAddActivity.getInstance().finish();
		}

		if (PhotoAddActivity.getInstance() != null) {
			PhotoAddActivity.getInstance().finish();
		}

		if (TableDetailActivity.getInstance() != null) {
			TableDetailActivity.getInstance().finish();
		}

		if (BookingViewActivity.getInstance() != null) {
			BookingViewActivity.getInstance().finish();
		}

		if (BookingBlockRemoveActivity.getInstance() != null) {
			BookingBlockRemoveActivity.getInstance().finish();
		}

		if (BookingManageActivity.getInstance() != null) {
			BookingManageActivity.getInstance().finish();
		}

		if (WithDrawActivity.getInstance() != null) {
			WithDrawActivity.getInstance().finish();
		}

		if (WhoListActivity.getInstance() != null) {
			WhoListActivity.getInstance().finish();
		}

		if (UseListActivity.getInstance() != null) {
			UseListActivity.getInstance().finish();
		}

		if (StreetRelationListActivity.getInstance() != null) {
			StreetRelationListActivity.getInstance().finish();
		}

		if (ServiceCenterActivity.getInstance() != null) {
			ServiceCenterActivity.getInstance().finish();
		}

		if (NoticeActivity.getInstance() != null) {
			NoticeActivity.getInstance().finish();
		}

		if (MyProfileActivity.getInstance() != null) {
			MyProfileActivity.getInstance().finish();
		}

		if (ItemListActivity.getInstance() != null) {
			ItemListActivity.getInstance().finish();
		}

		if (HelpActivity.getInstance() != null) {
			HelpActivity.getInstance().finish();
		}

		if (FaqActivity.getInstance() != null) {
			FaqActivity.getInstance().finish();
		}

		if (CoinListActivity.getInstance() != null) {
			CoinListActivity.getInstance().finish();
		}

		if (ClubStoreActivity.getInstance() != null) {
			ClubStoreActivity.getInstance().finish();
		}

		if (PaymentPhoneItemActivity.getInstance() != null) {
			PaymentPhoneItemActivity.getInstance().finish();
		}

		// For the two payment classes, retrySavedPayment is the accessor, called once for the null
		// check and again to get the object finished.
		if (PaymentLifeMemberDialog.retrySavedPayment() != null) {
			PaymentLifeMemberDialog.retrySavedPayment().finish();
		}

		if (PaymentLifeMemberActivity.getInstance() != null) {
			PaymentLifeMemberActivity.getInstance().finish();
		}

		if (PaymentItsYouItemActivity.getInstance() != null) {
			PaymentItsYouItemActivity.getInstance().finish();
		}

		if (PaymentHeartItemActivity.retrySavedPayment() != null) {
			PaymentHeartItemActivity.retrySavedPayment().finish();
		}

		if (PaymentClubItemActivity.getInstance() != null) {
			PaymentClubItemActivity.getInstance().finish();
		}

		if (PaymentChatUseItemActivity.getInstance() != null) {
			PaymentChatUseItemActivity.getInstance().finish();
		}

		if (PaymentByPhoneViaWebActivity.getInstance() != null) {
			PaymentByPhoneViaWebActivity.getInstance().finish();
		}

		if (PaymentByCultureViaWebActivity.getInstance() != null) {
			PaymentByCultureViaWebActivity.getInstance().finish();
		}

		if (PaymentByCardIspActivity.getInstance() != null) {
			PaymentByCardIspActivity.getInstance().finish();
		}

		if (PaymentByCardActivity.getInstance() != null) {
			PaymentByCardActivity.getInstance().finish();
		}

		if (PaymentByBankbookActivity.getInstance() != null) {
			PaymentByBankbookActivity.getInstance().finish();
		}

		if (InquireActivity.getInstance() != null) {
			InquireActivity.getInstance().finish();
		}

		// Finishes this activity last, after all tracked screens have been told to finish.
		finish();
	}

}

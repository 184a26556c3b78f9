/*
 * Shows another member's profile with a list of one-line reviews ("comments") below it. onCreate
 * reads the target member and chat context from the intent, puts a header view above the comment
 * ListView, and starts three server requests: member info, the comment list and the comment
 * categories. Their success handlers fill the screen, and errorHandler serves every request.
 * infoHandler also wires the good/bad vote buttons and the chat button, so those do nothing until
 * member info has arrived. A comment is sent either as a category picked on a wheel dialog or as
 * free text, and a successful send clears and reloads the list.
 */
package tordalix.mobile.conditionchat.tab.table;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tordalix.app.ads.AdManager;
import tordalix.app.ads.HandaAdManager;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.dialog.PhotoAddActivity;
import tordalix.mobile.conditionchat.dialog.PhotoDialog;
import tordalix.mobile.conditionchat.model.ImageDownloader;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.model.ThrottledClickListener;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberDialog;
import tordalix.mobile.conditionchat.util.ViewCleaner;
import tordalix.mobile.conditionchat.widget.CustomEditText;
import tordalix.mobile.conditionchat.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableDetailActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once this screen is
	 * destroyed.
	 */
	private static TableDetailActivity sInstance;
	private View headerView;
	private RequestManager requestManager;
	private WheelView categoryWheel;
	private ImageView photoView;
	private ImageView[] photoImageViews;
	private TextView nickText;
	private TextView locationText;
	private TextView ageText;
	private TextView goodCountText;
	private TextView noGoodCountText;
	private TextView titleText;
	private TextView commentTitleText;
	private TextView percentText;
	private TextView matchingPercentText;
	private TextView selectText;
	private Button sendButton;
	private LinearLayout chatButton;
	private LinearLayout goodButton;
	private LinearLayout badButton;
	/**
	 * Member number of the profile being shown, from the "mem_no" extra. It is sent as dst_no or
	 * table_no in every request, and -1 ends onCreate early.
	 */
	private int memNo;
	/**
	 * Nickname from the "mem_nick" extra. When it is non-empty it takes priority over the nickname
	 * the server returns in titles and hints.
	 */
	private String memberNick;
	/**
	 * Stays -1 unless the intent carries "newCount". It is passed on to BookingViewActivity as
	 * "newChat".
	 */
	private int newCount = -1;
	private CommentAdapter commentAdapter;
	private CustomEditText inputEdit;
	/**
	 * Holds exactly five slots after infoHandler runs, one per header thumbnail, with null for an
	 * empty slot.
	 */
	private ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
	private ListView listView;
	/**
	 * Filled by commentListHandler, which only appends. Every reload path therefore clears it
	 * first, or the rows would be listed twice.
	 */
	private ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
	private static final int REQUEST_CODE = 100;
	private int selectedCategoryIndex;
	private UserInfo memberProfile;
	/**
	 * Copied from newCount in onCreate.
	 */
	private int presetIndex = -1;
	private boolean diffClub = false;
	HandaAdManager adView;
	private String needFamFlag;
	/**
	 * Parsed from the "msg_type" string extra. The value 2, together with needFam, sends the chat
	 * button to the payment dialog.
	 */
	private int msgType;
	String fromMethod = null;
	/**
	 * Read from "need_fam" in the member-info reply. When true, both send paths open
	 * PaymentLifeMemberDialog instead of posting a comment.
	 */
	private boolean needFam;
	private String greeting1;
	private String greeting2;
	/**
	 * Defaults to -1 when the extra is missing, and is forwarded unchanged to BookingViewActivity.
	 */
	private int bookingRoomIdx;
	// 1: 카테고리 선택, 2: 직접작성
	private int requestType;
	private String sendComment;
	private InputMethodManager inputMethodManager;
	/**
	 * Category names in server order followed by the free-text entry, which is always last. The
	 * wheel dialog relies on that position. It stays null until the category reply arrives, so
	 * taps on selectText do nothing until then.
	 */
	private String[] categoryNames = null;
	private ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();
	private ArrayList<String> categoryNameList;
	/**
	 * Used only to delay focusing the free-text field after the wheel dialog closes.
	 */
	private Handler handler = new Handler();
	/**
	 * Handles the category reply. It appends each {idx, name} to categories, then builds
	 * categoryNames with the free-text entry added at the end. When the reply holds at least one
	 * category, selectText is shown. An empty or missing list shows the free-text field instead.
	 */
	private Handler categoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;

			try {
				boolean result = json.getBoolean("result");
				if (result) {
					JSONArray list = json.getJSONArray("list");
					if (list != null && list.length() > 0) {
						JSONObject itemJson;
						CategoryInfo info;
						for (int i = 0; i < list.length(); i++) {
							itemJson = list.getJSONObject(i);

							info = new CategoryInfo();
							info.idx = itemJson.getInt("idx");
							info.name = itemJson.getString("name");

							// categories is cleared in loadCategories before each request, so this
							// append does not pile up entries across reloads.
							categories.add(info);
						}
						categoryNameList = new ArrayList<String>();

						for (int i = 0; i < categories.size(); i++) {
							categoryNameList.add(categories.get(i).name);
						}

						categoryNameList.add("직접작성");
						categoryNames = categoryNameList
								.toArray(new String[categoryNameList.size()]);
						// categoryNames always holds at least the free-text entry here, so this
						// branch shows selectText whenever the list was non-empty.
						if (categoryNames == null
								|| (categoryNames != null && categoryNames.length == 0)) {
							inputEdit.setVisibility(View.VISIBLE);
							selectText.setVisibility(View.GONE);
						} else {
							inputEdit.setVisibility(View.GONE);
							selectText.setVisibility(View.VISIBLE);
						}

					} else {
						inputEdit.setVisibility(View.VISIBLE);
						selectText.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};
	/**
	 * Success handler for a "good" vote. It does not read the reply. It adds one to the number
	 * already on screen, so "12" becomes "13", and a non-numeric label would throw out of
	 * handleMessage.
	 */
	Handler goodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int goodCntText = Integer.parseInt(goodCountText.getText()
					.toString()) + 1;
			goodCountText.setText("" + goodCntText);
		}
	};
	/**
	 * Same as goodHandler, but for the "no_good" counter.
	 */
	Handler noGoodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int count = Integer.parseInt(noGoodCountText.getText().toString()) + 1;
			noGoodCountText.setText("" + (count));
		}
	};
	
	// 한줄평 전송 성공
	Handler commentHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			JSONObject json = (JSONObject) msg.obj;
			
			try {
				hideKeyboard();
				boolean result = json.getBoolean("result");
				if (result) 
				{
					if(!json.isNull("need_fam") && json.getBoolean("need_fam"))
					{
						Intent intent = new Intent(TableDetailActivity.this, PaymentLifeMemberDialog.class);
						intent.putExtra("from_method", fromMethod);
						startActivity(intent);
					}
					else
					{
						// A free-text comment (type 2) needs approval before it is listed, so the
						// user is told why it may not appear yet.
						if (requestType == 2) {
							new MessageDialog(TableDetailActivity.this, "한줄평 직접작성은 \n관리자 승인후 등록됩니다.",false).show();
						}
						
						// Cleared before loadComments because commentListHandler appends to this
						// list.
						comments.clear();
						String nickName ="";
						if(memberNick != null && memberNick.toString().length() > 0)
						{
							nickName = memberNick;
						}else{
							nickName = nickText.getText().toString();
						}
						
						selectText.setHint(nickName+ "님을 평가해 주세요.");
						inputEdit.setHint(nickName+ "님을 평가해 주세요.");
						selectText.setText("");
						inputEdit.setText("");
						selectText.setVisibility(View.VISIBLE);
						inputEdit.setVisibility(View.GONE);
						loadComments();
					}
				}
			} catch (Exception e) {
				Log.e("trace", "list parssing error!" + "\n" + e);
			}
		}
	};
	
	// 요청 에러 메시지 표시
	private Handler errorHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			JSONObject json = (JSONObject) msg.obj;
			
			try 
			{	
				hideKeyboard();
				
				if(!json.isNull("errmsg") && !json.getString("errmsg").equals(""))
				{
					MessageDialog dialog = new MessageDialog(TableDetailActivity.this, json.getString("errmsg"), false);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
					dialog.show();
				}
				
			} 
			catch (Exception e) {
				
			}
		}
	};
	
	// 한줄평 리스트
	Handler commentListHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			JSONObject json = (JSONObject) msg.obj;
			try 
			{
				boolean result = json.getBoolean("result");
				if (result) 
				{
					JSONArray list = json.getJSONArray("list");
					
					if (list != null && list.length() > 0) 
					{
						JSONObject itemJson;
						CommentInfo info;
						
						for (int i = 0; i < list.length(); i++) 
						{
							itemJson = list.getJSONObject(i);
							info = new CommentInfo();
							
							if (!itemJson.isNull("mem_mphoto")) 
							{
								info.memberPhotoUrl = itemJson.getString("mem_mphoto");
							}
							
							if (!itemJson.isNull("send_nick")) 
							{
								info.sendNick = itemJson.getString("send_nick");
							}
							
							if (!itemJson.isNull("comment")) 
							{
								info.commentText = itemJson.getString("comment");
							}
							
							if (!itemJson.isNull("reg_date")) 
							{
								info.regDate = itemJson.getString("reg_date");
							}
							
							if (!itemJson.isNull("state")) {
								info.state = itemJson.getString("state");
							}
							
							comments.add(info);
						}
					}

					commentAdapter.notifyDataSetChanged();

				}
			} catch (Exception e) {
				Log.e("trace", "list parssing error!" + "\n" + e);
			}
		}
	};
	
	// 유저정보 리턴
	Handler infoHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			JSONObject json = (JSONObject) msg.obj;

			try 
			{
				if(!json.isNull("need_fam")) {
					needFam = json.getBoolean("need_fam");
				}else {
					needFam = false;
				}

				PreferenceStore.setLifeMember(TableDetailActivity.this, needFam);
				
				// yn_mphoto "N" blocks the profile view: once the dialog is dismissed the user
				// goes to PhotoAddActivity and this screen finishes.
				if(!json.isNull("yn_mphoto") && json.getString("yn_mphoto").equals("N"))
				{
					MessageDialog dialog = new MessageDialog(TableDetailActivity.this, "대표사진 등록 후 이용가능 합니다.", false);
					
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface paramDialogInterface) {
							Intent localIntent = new Intent(TableDetailActivity.this, PhotoAddActivity.class);
							TableDetailActivity.this.startActivity(localIntent);
							TableDetailActivity.this.finish();
						}
					});
					dialog.show();
				}
				else 
				{		
					String memberImgUrl = null;
					// This local memberNick hides the field of the same name. The field is reached
					// through TableDetailActivity.this.memberNick below.
					String memberNick = null;
					String memberAddr = null;
					String memberAge = null;
					
					if(!json.isNull("diff_club")) 
					{
						diffClub = json.getBoolean("diff_club");
					}
					
					JSONObject infoJson = json.getJSONObject("info");
					// Falls back to the intent's member number when the reply has no mem_no.
					int mem_no = memNo;
					
					// 유저 고유번호
					if (!infoJson.isNull("mem_no")) {
						mem_no = infoJson.getInt("mem_no");
					}
					
					// 이미지 주소
					if (!infoJson.isNull("mem_mphoto") && infoJson.getString("mem_mphoto").toString().length() > 0) 
					{
						memberImgUrl = HttpProtocol.getBaseUrl(TableDetailActivity.this)
								+ infoJson.getString("mem_mphoto");
						
						ImageDownloader.loadImage(TableDetailActivity.this,
								memberImgUrl, photoView, null, requestManager);
					}
					
	
					if (!infoJson.isNull("mem_nick")) 
					{
						memberNick = infoJson.getString("mem_nick");
						nickText.setText(infoJson.getString("mem_nick"));
						
						if(TableDetailActivity.this.memberNick != null && TableDetailActivity.this.memberNick.toString().length() > 0)
						{
							titleText.setText(TableDetailActivity.this.memberNick+ "님의 상세 프로필");
						}
						else
						{
							titleText.setText(memberNick+ "님의 상세 프로필");
						}
						
					}
					
					// Runs even when mem_nick is absent, in which case the local memberNick is
					// still null and the text begins with "null".
					commentTitleText.setText(memberNick+ "님에 대한 한줄평");
					
					if (!infoJson.isNull("mem_addr")) 
					{
						memberAddr = infoJson.getString("mem_addr");
						locationText.setText(" | " + memberAddr);
					}
					else 
					{
						locationText.setText("");
					}
					
					if (!infoJson.isNull("mem_age")) 
					{
						memberAge = infoJson.getString("mem_age");
						ageText.setText("/" + infoJson.getString("mem_age"));
					} else {
						ageText.setText("");
					}
					
					if (!infoJson.isNull("good")) 
					{
						goodCountText.setText(infoJson.getString("good"));
					}
					
					if (!infoJson.isNull("no_good")) 
					{
						noGoodCountText.setText(infoJson.getString("no_good"));
					}
					
					// 매칭율
					if (!infoJson.isNull("matching_percent"))
					{
						if(TableDetailActivity.this.memberNick != null && TableDetailActivity.this.memberNick.toString().length() > 0)
						{
							memberNick = TableDetailActivity.this.memberNick;
						}else{
							memberNick = nickText.getText().toString();
						}
						percentText.setText(memberNick + "님과의 매칭율 ");
						matchingPercentText.setText(infoJson.getString("matching_percent") + "%");
					}
					
					// memberProfile is what the chat button hands to BookingViewActivity. While it
					// is null, the chat button does nothing in its non-payment branch.
					memberProfile = new UserInfo(mem_no, memberNick,
							memberImgUrl, memberAge != null ? Integer.parseInt(memberAge) : 0,
							memberAddr);
					
					// 대표 사진 리스트 setting...
					JSONArray photoList = infoJson.getJSONArray("photo");
					
					if (photoList != null) 
					{
						photoInfos.clear();
						// Always takes five slots to match the five header ImageViews.
						// JSONArray.isNull is true past the array's end, so a two-photo array
						// yields [p0, p1, null, null, null].
						for (int i = 0; i < 5; i++) 
						{

							if (photoList.isNull(i)) 
							{
								photoInfos.add(null);
								
							} else {
								JSONObject photoJson = photoList.getJSONObject(i);
								PhotoInfo item = new PhotoInfo();
								item.photoUrl = photoJson.getString("photo");
								photoInfos.add(item);
							}
						}

						for (int i = 0; i < photoInfos.size(); i++) 
						{
							PhotoInfo item = photoInfos.get(i);
							if (item != null && item.photoUrl != null
									&& item.photoUrl.toString().length() > 0) 
							{
								ImageDownloader
										.loadImage(
												TableDetailActivity.this,
												HttpProtocol.getBaseUrl(TableDetailActivity.this)
														+ item.photoUrl,
												photoImageViews[i], null, requestManager);
							}
						}
					}
					// 대표사진 클릭시 상세이미지 리스트
					for (int i = 0; i < photoImageViews.length; i++) 
					{
						photoImageViews[i].setTag(i);
						photoImageViews[i].setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View view) 
							{
								// A tap on an empty slot does nothing.
								PhotoInfo item = photoInfos.get(Integer.valueOf(view.getTag().toString()));

								if (item != null) 
								{
									ArrayList<String> photoList = new ArrayList<String>();
									PhotoInfo photoItem;

									// Gathers photos from slot 0 up to the first null slot. The
									// tapped index is passed as the dialog's starting position.
									for (int i = 0; i < photoInfos.size(); i++) 
									{
										photoItem = photoInfos.get(i);
										if (photoItem == null) 
										{
											break;
										}
										photoList.add(photoItem.photoUrl);
									}

									if (photoList.size() > 0) 
									{
										PhotoDialog dialog = new PhotoDialog(TableDetailActivity.this, photoList,
														Integer.valueOf(view.getTag().toString()), requestManager);
										dialog.show();
									}
								}
							}
						});
					}
					// Each vote sends the viewer's number as mem_no and the shown member as
					// dst_no. The success handler only bumps the counter on screen.
					goodButton.setOnClickListener(new ThrottledClickListener() {
						@Override
						public void onClickFinished() {
							HttpProtocol request = new HttpProtocol(TableDetailActivity.this);
							request.addParam("device_id", DeviceInfo.getDeviceId(TableDetailActivity.this));
							request.addParam("dst_no",""+memNo );
							request.addParam("mem_no",""+PreferenceStore.getUserNo(TableDetailActivity.this) );
							request.addParam("vote","good" );
							request.setSuccessHandler(goodHandler);
							request.setErrorHandler(errorHandler);
							request.request("vote.update");
						}
					});
					
					badButton.setOnClickListener(new ThrottledClickListener() {
						@Override
						public void onClickFinished() {
							HttpProtocol request = new HttpProtocol(TableDetailActivity.this);
							request.addParam("device_id", DeviceInfo.getDeviceId(TableDetailActivity.this));
							request.addParam("dst_no",""+memNo );
							request.addParam("mem_no",""+PreferenceStore.getUserNo(TableDetailActivity.this) );
							request.addParam("vote","no_good" );
							request.setSuccessHandler(noGoodHandler);
							request.setErrorHandler(errorHandler);
							request.request("vote.update");
							
						}
					});
					
					// Payment is required only when msgType is 2, the intent's isChatNeedFam flag
					// is not "Y", and the server reported needFam. For example, msgType 2 with a
					// null flag and needFam true opens the payment dialog. Otherwise
					// BookingViewActivity is opened with the chat extras passed through, and this
					// screen finishes.
					chatButton.setOnClickListener(new ThrottledClickListener() {
						
						@Override
						public void onClickFinished() 
						{
							if(msgType==2 && 
									(needFamFlag==null || (needFamFlag!=null && !needFamFlag.equals("Y"))) 
									&& needFam ) 
							{
								Intent intent = new Intent(TableDetailActivity.this,
										PaymentLifeMemberDialog.class);
								startActivity(intent);
								
							} 
							else 
							{
								if (memberProfile != null) 
								{
									// The target user is handed over through a static field
									// instead of an intent extra.
									BookingViewActivity.targetUser = memberProfile;
									Intent intent = new Intent(TableDetailActivity.this,	BookingViewActivity.class);
									intent.putExtra("from_method", fromMethod);
									intent.putExtra("newChat", newCount);
									intent.putExtra("booking_room_idx", bookingRoomIdx);
									intent.putExtra("msg_type", ""+msgType);
									intent.putExtra("greeting1", greeting1);
									intent.putExtra("greeting2", greeting2);
									intent.putExtra("isChatNeedFam",needFamFlag);
									startActivity(intent);
									finish();
								}
							}
						}
					});
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	public static TableDetailActivity getInstance() {
		return sInstance;
	}
	
	@Override
	protected void onDestroy() {
		sInstance = null;
		requestManager.onDestroy();
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	public int getMemNo() {
		return memNo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A colored status bar is only available from API 21, so older devices keep the default.
		if( Build.VERSION.SDK_INT >= 21)
		{
		   getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		   int color = getResources().getColor(R.color.default_bg3);
		   getWindow().setStatusBarColor(color);
		}
		
		setContentView(R.layout.activity_table_detail_new);
		requestManager = Glide.with(this);

		sInstance = this;
		Intent intent = getIntent();

		if (intent.hasExtra("from_method")) {
			fromMethod = intent.getExtras().getString("from_method");
		}

		if (intent.hasExtra("msg_type")) 
		{
			// msg_type arrives as a String extra and is parsed. A non-numeric value would throw
			// here.
			msgType = Integer.valueOf(intent.getExtras().getString("msg_type"));
		}
		
		if (intent.hasExtra("isChatNeedFam")) 
		{
			needFamFlag = intent.getExtras().getString("isChatNeedFam");
		}
		
		if (intent.hasExtra("greeting1")) 
		{
			greeting1 = intent.getExtras().getString("greeting1");
		}
		
		if (intent.hasExtra("greeting2")) 
		{
			greeting2 = intent.getExtras().getString("greeting2");
		}

		if (intent.hasExtra("booking_room_idx")) 
		{
			bookingRoomIdx = intent.getIntExtra("booking_room_idx", -1);	
		} 
		else 
		{
			bookingRoomIdx = -1;
		}
		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		this.memNo = intent.getIntExtra("mem_no", -1);

		boolean checkSameClub = intent.getBooleanExtra("checkSameClub", true);
		final int userNo = PreferenceStore.getUserNo(this);
		// Passing the field itself as the default keeps -1 when the extra is absent.
		this.newCount = intent.getIntExtra("newCount", newCount);
		memberNick = intent.getStringExtra("mem_nick");
		
		presetIndex = newCount;

		// Without both a target member and a logged-in user none of the requests can be built, so
		// the screen closes before touching any view.
		if (memNo == -1 || userNo == -1) {
			finish();
			return;
		}

		titleText = (TextView) findViewById(R.id.tvTitle);
		inputEdit = (CustomEditText) findViewById(R.id.sendText);
		// Pressing back inside the free-text field switches the input back to the category text
		// through restoreSelectText.
		inputEdit.setOnBackPressListener(backPressListener);
		inputEdit.setVisibility(View.GONE);
		selectText = (TextView) findViewById(R.id.selectText);
		sendButton = (Button) findViewById(R.id.sendBtn);
		listView = (ListView) findViewById(R.id.listView1);
		commentAdapter = new CommentAdapter(this, requestManager);
		headerView = getLayoutInflater().inflate(
				R.layout.header_table_detail, null, false);
		// The header holds the profile, photos and buttons, and scrolls together with the
		// comments. Adapter positions in getView still count comments only.
		listView.addHeaderView(headerView);
		listView.setAdapter(commentAdapter);

		photoView = (ImageView) headerView.findViewById(R.id.photoIv);
		photoImageViews = new ImageView[] { (ImageView) headerView.findViewById(R.id.photoImg01), (ImageView) headerView.findViewById(R.id.photoImg02),
					(ImageView) headerView.findViewById(R.id.photoImg03), (ImageView) headerView.findViewById(R.id.photoImg04),	
					(ImageView) headerView.findViewById(R.id.photoImg05) };
		
		// The frame is chosen by the viewer's own gender from PreferenceStore, not the shown
		// member's: viewer "M" gets the photobox_profile_fm frame.
		if (PreferenceStore.getUserGen(this).equals("M")) {
			photoView.setBackgroundResource(R.drawable.photobox_profile_fm);
		} else {
			photoView.setBackgroundResource(R.drawable.photobox_profile_m);
		}

		nickText = (TextView) headerView.findViewById(R.id.nick_01);
		locationText = (TextView) headerView.findViewById(R.id.loc_01);
		ageText = (TextView) headerView.findViewById(R.id.age_01);
		goodCountText = (TextView) headerView.findViewById(R.id.tvGood);
		noGoodCountText = (TextView) headerView.findViewById(R.id.tvBad);
		percentText = (TextView) headerView.findViewById(R.id.percentTv);
		matchingPercentText = (TextView) headerView.findViewById(R.id.percentTv1);
		chatButton = (LinearLayout) headerView.findViewById(R.id.chatBtn);
		goodButton = (LinearLayout) headerView.findViewById(R.id.goodBtn);
		badButton = (LinearLayout) headerView.findViewById(R.id.badBtn);
		commentTitleText = (TextView) headerView.findViewById(R.id.tvCommentTitle01);
		selectText.setHint(memberNick+ "님을 평가해 주세요.");
		inputEdit.setHint(memberNick+ "님을 평가해 주세요.");
		// The keyboard's send action runs the same checks as the send button, in this order:
		// needFam first, then an empty free-text field (type 2), then an empty category selection
		// (type 1). Only if all pass is the comment posted. It returns true only when a request
		// was sent, so other editor actions keep their default handling.
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean result = false;
				
				if (actionId == EditorInfo.IME_ACTION_SEND) 
				{
					if (needFam) 
					{
						hideKeyboard();
						Intent intent = new Intent(TableDetailActivity.this, PaymentLifeMemberDialog.class);
						startActivity(intent);
					} 
					else if (requestType == 2 && inputEdit.getText().toString().length() == 0) 
					{
						hideKeyboard();
						new MessageDialog(TableDetailActivity.this, "한줄평을 입력해주세요.", false).show();
					} 
					else if (requestType == 1 && selectText.getText().toString().length() == 0
								 ) 
					{
						hideKeyboard();
						new MessageDialog(TableDetailActivity.this, "한줄평을 선택해주세요.", false).show();
					} 
					else 
					{
						hideKeyboard();
						if (requestType == 2) {
							sendComment = inputEdit.getText()
									.toString();
						} else {
							// For type 1, or while requestType is still 0 before any dialog has
							// been shown, the text in selectText is sent.
							sendComment = selectText.getText().toString();
						}
						HttpProtocol request = new HttpProtocol(TableDetailActivity.this);
						request.addParam("device_id", DeviceInfo.getDeviceId(TableDetailActivity.this));
						request.addParam("mem_no", "" + userNo);
						request.addParam("dst_no", "" + memNo);
						request.addParam("request_type", "" + requestType);
						request.addParam("comment", sendComment);
						request.setSuccessHandler(commentHandler);
						request.setErrorHandler(errorHandler);
						request.request("set.member.profile.comment");

						result = true;
					}
				}
				return result;
			}
		});

		selectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the category reply has set categoryNames.
				if (categoryNames == null
						|| (categoryNames != null && categoryNames.length == 0)) {
				} else {
					showCategoryDialog();
				}

			}
		});
		// Same checks and request as the keyboard send action above.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needFam) {
					hideKeyboard();
					Intent intent = new Intent(TableDetailActivity.this, PaymentLifeMemberDialog.class);
					startActivity(intent);
				} 
				else if (requestType == 2 && inputEdit.getText().toString().length() == 0) {
					hideKeyboard();
					new MessageDialog(TableDetailActivity.this, "한줄평을 입력해주세요.", false).show();
				} 
				else if (requestType == 1 && selectText.getText().toString().length() == 0) {
					hideKeyboard();
					new MessageDialog(TableDetailActivity.this, "한줄평을 선택해주세요.", false).show();
				} 
				else {
					hideKeyboard();
					if (requestType == 2) {
						sendComment = inputEdit.getText().toString();
					} else {
						sendComment = selectText.getText().toString();
					}

					HttpProtocol request = new HttpProtocol(TableDetailActivity.this);
					request.addParam("device_id", DeviceInfo.getDeviceId(TableDetailActivity.this));
					request.addParam("mem_no", "" + userNo);
					request.addParam("dst_no", "" + memNo);
					request.addParam("request_type", "" + requestType);
					request.addParam("comment", sendComment);
					request.setSuccessHandler(commentHandler);
					request.setErrorHandler(errorHandler);
					request.request("set.member.profile.comment");
				}
			}
		});

		// 회원정보 가져옴
		loadMemberInfo(userNo);
		
		// 한줄평 리스트 가져옴
		loadComments();
		
		// 한줄평 카테고리 가져옴
		loadCategories();
		
		// Created here and used in onResume, which runs after onCreate. An early finish returns
		// before this line.
		adView = new HandaAdManager(TableDetailActivity.this);
		
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any posted notification with id 7800 when this screen opens.
        manager.cancel(7800);
	}
	
	/**
	 * Clearing focus first keeps the field from grabbing the keyboard back. The window token of
	 * inputEdit is the one the keyboard is hidden from.
	 */
	public void hideKeyboard() {
		inputEdit.clearFocus();
		InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		localInputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * Draws rows from the activity's comments list. It holds no data of its own, so callers must
	 * call notifyDataSetChanged after changing comments.
	 */
	private class CommentAdapter extends BaseAdapter {
		private Context context;
		private RequestManager glide;
		private LayoutInflater inflater;

		public CommentAdapter(Context context, RequestManager glide) {
			this.context = context;
			this.glide = glide;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int arg0) {
			return comments.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) 
		{
			Log.d("trace","getView"+pos);
			
			CommentViewHolder holder = null;
			if (convertView == null) 
			{
				// Row views are recycled. The holder saved in the tag avoids repeated findViewById
				// calls.
				convertView = inflater.inflate(R.layout.adapter_table_detail_comment_list, null);

				holder = new CommentViewHolder();
				
				holder.photoView = (ImageView) convertView.findViewById(R.id.ivSendPhoto);
				holder.regDateText = (TextView) convertView.findViewById(R.id.tvRegDate);
				holder.nickText = (TextView) convertView.findViewById(R.id.tvSendNick);
				holder.commentText = (TextView) convertView.findViewById(R.id.tvSendComment);
				holder.statusText = (TextView) convertView.findViewById(R.id.tvStatus);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (CommentViewHolder) convertView.getTag();
			}
			
			if (comments != null && comments.size() > 0) 
			{

				CommentInfo item = comments.get(pos);

				if (item.memberPhotoUrl != null
						&& item.memberPhotoUrl.toString().length() > 0) 
				{
					// Swaps every "mobile" in the URL for "thumb" to load a thumbnail, so
					// ".../mobile/a.jpg" becomes ".../thumb/a.jpg". The URL is used as stored,
					// without the base-URL prefix.
					String url = item.memberPhotoUrl.replace("mobile",
							"thumb");

					ImageDownloader.loadImage(TableDetailActivity.this, url,
							holder.photoView, null, glide);
				}

				// State "W" shows the status label, which is hidden for every other state.
				if (item.state != null && item.state.equals("W")) {
					holder.statusText.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setVisibility(View.GONE);
				}
				
				holder.regDateText.setText(item.regDate);
				holder.commentText.setText(item.commentText);
				holder.nickText.setText(item.sendNick);
			}
			return convertView;
		}
		
		private class CommentViewHolder 
		{
			ImageView photoView;
			TextView regDateText;
			TextView nickText;
			TextView commentText;
			TextView statusText;
		}
	}
	
	/**
	 * One server category, where idx is its server index. Only name feeds the wheel.
	 */
	private class CategoryInfo 
	{
		private int idx;
		private String name;
	}
	
	private class PhotoInfo 
	{
		int type;
		String photoUrl;
		int sequence;
		int width;
		String extraA;
		String extraB;
		String extraC;
	}
	
	private class CommentInfo 
	{
		String memberPhotoUrl;
		String sendNick;
		String commentText;
		String regDate;
		String state;
	}


	/**
	 * Clears categories before the request because categoryHandler appends. No progress indicator
	 * is shown for this request.
	 */
	private void loadCategories() 
	{
		categories.clear();
		HttpProtocol request = new HttpProtocol(TableDetailActivity.this);
		request.addParam("device_id", DeviceInfo.getDeviceId(TableDetailActivity.this));
		request.setShowProgress(false);
		request.addParam("mem_no", "" + PreferenceStore.getUserNo(TableDetailActivity.this));
		request.setSuccessHandler(categoryHandler);
		request.setErrorHandler(errorHandler);
		request.request("get.comment.category");
	}

	private void showCategoryDialog() {

		// API 11 and above use a Holo light dialog theme, and older versions use the plain light
		// theme.
		if(Build.VERSION.SDK_INT >= 11){
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			showDialog(ctw);
		}else{
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
			showDialog(ctw);
		}
	}

	/**
	 * Builds the wheel dialog over categoryNames with the first item preselected. requestType is
	 * set to 1 when the dialog opens, and the confirm button decides the final type from the
	 * wheel's index.
	 */
	private void showDialog(ContextThemeWrapper ctw){
		View view = LayoutInflater.from( this ).inflate(R.layout.wheel_view, null);
   		LinearLayout llayoutRegion02 = (LinearLayout) view.findViewById(R.id.LLayoutRegion02);
		// The second region in the wheel layout is hidden so that only one wheel shows.
		llayoutRegion02.setVisibility(View.GONE);
		
        categoryWheel = (WheelView) view.findViewById(R.id.wheel_view_wv1);
		categoryWheel.setOffset(1);

		categoryWheel.setItems(Arrays.asList(categoryNames), 15);
		categoryWheel.setSeletion(0);
		
		requestType = 1;
		
		categoryWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() 
		{
			@Override
			public void onSelected(int selectedIndex,
						  String item) {
				selectedCategoryIndex = selectedIndex;
			}
		});

		AlertDialog dialog = new AlertDialog.Builder(ctw)
		.setTitle(memberNick+"님을 평가해 주세요.")
        .setView(view)
		.setPositiveButton("확인",
						   new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface arg0, int arg1) 
				{		
					// 마지막 항목(직접작성) 선택 시 직접작성 입력창으로 전환
					if(categoryWheel.getSeletedIndex() == categoryNames.length - 1)
					{
						selectText.setVisibility(View.GONE);
						inputEdit.setVisibility(View.VISIBLE);
						// Focus and the keyboard are requested 200 ms later, after the field has
						// become visible.
						handler.postDelayed( new Runnable() {
							@Override
							public void run() {
								inputEdit.requestFocus();	
								inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
							}
						}, 200);
						requestType = 2;
					}
					else
					{
						selectText.setText(categoryWheel.getSeletedItem());
						inputEdit.clearFocus();	
						requestType = 1;
					}
				}
		}).show();

	}

	/**
	 * Sends the viewer's number as mem_no and the shown member as table_no. The reply drives most
	 * of the screen through infoHandler.
	 */
	public void loadMemberInfo( int mem_no) 
	{
		HttpProtocol request = new HttpProtocol(TableDetailActivity.this);
		request.addParam("device_id", DeviceInfo.getDeviceId(TableDetailActivity.this));
		request.addParam("mem_no", "" + mem_no);
		request.addParam("table_no", "" + memNo);
		request.setSuccessHandler(infoHandler);
		request.setErrorHandler(errorHandler);
		request.request("table.info");
	}

	/**
	 * Fetches comments about memNo as seen by the current user. The caller must clear comments
	 * first, since the handler appends.
	 */
	private void loadComments() 
	{
		int userNo = PreferenceStore.getUserNo(TableDetailActivity.this);
		HttpProtocol request = new HttpProtocol(TableDetailActivity.this);
		request.addParam("device_id", DeviceInfo.getDeviceId(TableDetailActivity.this));
		request.addParam("mem_no", "" + userNo);
		request.addParam("dst_no", "" + memNo);
		request.setSuccessHandler(commentListHandler);
		request.setErrorHandler(errorHandler);
		request.request("profile.comment.list");
	}

	@Override
	protected void onResume() 
	{
		// Ads are requested on each resume, keyed by this class's simple name.
		super.onResume();
		requestManager.resumeRequests();
		adView.showInterstitial(TableDetailActivity.class.getSimpleName());
		LinearLayout LLayoutForAd = (LinearLayout) findViewById(R.id.LLayoutForAd);
		adView.attachBanner(this, LLayoutForAd, TableDetailActivity.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		// Glide loads are paused while the screen is hidden and resumed in onResume.
		requestManager.pauseRequests();
		AdManager.getInstance().debugMode = false;
		super.onPause();
	}
	
	/**
	 * Re-runs all three requests. comments is cleared here and categories inside loadCategories,
	 * so nothing is duplicated.
	 */
	public void reload() 
	{
		final int userNo = PreferenceStore.getUserNo(TableDetailActivity.this);
		// 회원정보 가져옴
		loadMemberInfo(userNo);
		comments.clear();
		loadComments();
		loadCategories();
	}

	private CustomEditText.OnBackPressListener backPressListener = new CustomEditText.OnBackPressListener() 
	{
		@Override
		public void onBackPressed() 
		{
			restoreSelectText();
		}
	};
	
	/**
	 * Runs only while the keyboard is taking text. It swaps back to selectText and copies the
	 * typed text into it, and requestType keeps its last value.
	 */
	private void restoreSelectText() 
	{
		if(inputMethodManager.isAcceptingText())
		{
			selectText.setVisibility(View.VISIBLE);
			inputEdit.setVisibility(View.GONE);
			inputEdit.clearFocus();	
			selectText.setText(inputEdit.getText().toString());
		}
	}
}

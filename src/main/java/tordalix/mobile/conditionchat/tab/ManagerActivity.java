/*
 * Builds the settings and account menu shown inside the main tabs. onCreate wires each menu row
 * either to launch another screen or to flip a flag kept in PreferenceStore, and first sets the
 * matching on/off icon from the stored value. Every onResume sends server requests whose handlers
 * fill in live state. The chat count reply updates the badges and familyMode, the home info reply
 * updates needIdPw and the id/password row, and the auto-join reply updates the daily auto-join
 * switch. MainActivity's static flags steer what onResume does, and the static instance lets other
 * code reach the activity last created.
 */
package tordalix.mobile.conditionchat.tab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
import tordalix.mobile.conditionchat.IntroGenSelectActivity;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.dialog.CreateIdPwAddActivity;
import tordalix.mobile.conditionchat.dialog.MessageDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.booking.BookingBlockRemoveActivity;
import tordalix.mobile.conditionchat.tab.manager.ClubStoreActivity;
import tordalix.mobile.conditionchat.tab.manager.CoinListActivity;
import tordalix.mobile.conditionchat.tab.manager.HelpActivity;
import tordalix.mobile.conditionchat.tab.manager.ItemManagerActivity;
import tordalix.mobile.conditionchat.tab.manager.MyProfileActivity;
import tordalix.mobile.conditionchat.tab.manager.ServiceCenterActivity;
import tordalix.mobile.conditionchat.tab.manager.StreetRelationListActivity;
import tordalix.mobile.conditionchat.tab.manager.payment.PaymentLifeMemberActivity;
import tordalix.mobile.conditionchat.util.ViewCleaner;

import org.json.JSONObject;

public class ManagerActivity extends Activity {
	/**
	 * Assigned in onCreate and not reset in onDestroy; click listeners and handlers below use it
	 * as the Context for PreferenceStore calls.
	 */
	private static ManagerActivity instance;

	public static ManagerActivity getInstance() {
		return instance;
	}

	/**
	 * Whether the server reported that the account still needs an id and password. It stays false
	 * until myHomeHandler reads need_idpw, and it is passed as isNeedIdPw to
	 * CreateIdPwAddActivity.
	 */
	private boolean needIdPw = false;
	private boolean showMenu = false;

	/**
	 * Starts true, so until the chat count reply arrives, menu7 opens PaymentLifeMemberActivity.
	 * chatCountHandler then sets it from need_fam, or to false when that field is absent, and it
	 * also decides whether the item and coin rows are shown.
	 */
	private boolean familyMode = true;

	/**
	 * Kept as fields because chatCountHandler hides or shows these rows after each chat count
	 * reply.
	 */
	private RelativeLayout itemMenu = null;
	private RelativeLayout coinMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar coloring uses window calls that exist only from Lollipop on, so older devices
		// skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int color = this.getResources().getColor(R.color.default_bg3);
			window.setStatusBarColor(color);
		}

		setContentView(R.layout.activity_manager_new);

		// Publishing the instance and MainActivity.managerCreated here is what lets the home-info
		// and exit branches in onResume run for this activity.
		instance = this;
		MainActivity.managerCreated = true;

		((RelativeLayout) findViewById(R.id.menu2))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ManagerActivity.this,
								MyProfileActivity.class);
						startActivity(intent);
					}
				});

		((RelativeLayout) findViewById(R.id.menu3))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 새로운 대화 목록
						MainActivity.getInstance().setMeetingTabSelected(true);
						// Sets the meeting-tab flag and leaves "_newChat" pending before switching
						// MainActivity's tab host to index 2, so both are in place when that tab
						// is shown.
						MainActivity.getInstance().setPendingUrl("_newChat");
						MainActivity.getInstance().getTabHost()
								.setCurrentTab(2);
					}
				});

		((RelativeLayout) findViewById(R.id.menu15))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(instance,
								StreetRelationListActivity.class);
						startActivity(i);
					}
				});

		((RelativeLayout) findViewById(R.id.menu4))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(instance,
								MeetingActivity.class);
						// MeetingActivity reads this extra and opens on its second tab (index 1)
						// instead of the first.
						intent.putExtra("managerMetting", "newMeeting");
						startActivity(intent);
					}
				});

		((RelativeLayout) findViewById(R.id.menu5))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ManagerActivity.this,
								BookingBlockRemoveActivity.class);
						startActivity(intent);
					}
				});

		itemMenu = (RelativeLayout) findViewById(R.id.menu6);
		itemMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManagerActivity.this,
						ItemManagerActivity.class);
				startActivity(intent);
			}
		});

		((RelativeLayout) findViewById(R.id.menu7))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// familyMode comes from the latest chat count reply, or is its default
						// true if no reply has arrived yet.
						if (familyMode) {
							// 조건클럽 회원 가입
							Intent intent = new Intent(ManagerActivity.this,
									PaymentLifeMemberActivity.class);
							startActivity(intent);
						} else {
							// 클럽샵
							Intent intent = new Intent(ManagerActivity.this,
									ClubStoreActivity.class);
							startActivity(intent);
						}
					}
				});

		coinMenu = (RelativeLayout) findViewById(R.id.menu8);
		coinMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManagerActivity.this,
						CoinListActivity.class);
				startActivity(intent);
			}
		});

		final ImageView offAlarmView = (ImageView) findViewById(R.id.offAlarmIv);
		// This icon is btn_on while the stored alarm flag is false and btn_off while it is true.
		// The menu9 listener keeps the same pairing when it flips the flag.
		if (!PreferenceStore.isMessageAlarm(this))
			offAlarmView.setBackgroundResource(R.drawable.btn_on);
		else
			offAlarmView.setBackgroundResource(R.drawable.btn_off);

		((RelativeLayout) findViewById(R.id.menu9))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreferenceStore.isMessageAlarm(instance)) {
							offAlarmView.setBackgroundResource(R.drawable.btn_off);
							PreferenceStore.setMessageAlarm(instance, true);
						} else {
							offAlarmView.setBackgroundResource(R.drawable.btn_on);
							PreferenceStore.setMessageAlarm(instance, false);
						}
					}
				});

		final ImageView offScreenIcon = (ImageView) findViewById(R.id.offScreenIv);
		// Unlike the alarm row, this icon follows the stored off-screen flag directly: btn_on when
		// it is true.
		if (PreferenceStore.isMessageOffscreen(this))
			offScreenIcon.setBackgroundResource(R.drawable.btn_on);
		else
			offScreenIcon.setBackgroundResource(R.drawable.btn_off);
		((RelativeLayout) findViewById(R.id.menu10))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (PreferenceStore.isMessageOffscreen(instance)) {
							offScreenIcon.setBackgroundResource(R.drawable.btn_off);
							PreferenceStore.setMessageOffscreen(instance, false);
						} else {
							offScreenIcon.setBackgroundResource(R.drawable.btn_on);
							PreferenceStore.setMessageOffscreen(instance, true);
						}
					}
				});

		LinearLayout groupAutoJoin = (LinearLayout) findViewById(R.id.groupAutoJoin);
		// Users whose gen value is "M" never see the auto-join group. onResume repeats this check
		// and asks the server for the status only when the group is shown.
		String loginMethod = PreferenceStore.getUserGen(instance);
		if(loginMethod.equals("M"))
			groupAutoJoin.setVisibility(View.GONE);
		else
			groupAutoJoin.setVisibility(View.VISIBLE);

		autoJoinIcon = (ImageView) findViewById(R.id.offautoJoinIv);
		if (PreferenceStore.isAutoJoin(this))
			autoJoinIcon.setBackgroundResource(R.drawable.btn_on);
		else
			autoJoinIcon.setBackgroundResource(R.drawable.btn_off);

		((RelativeLayout) findViewById(R.id.menu16))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click does not change the stored flag itself. It requests the
						// opposite value from the server, and autoJoinSetHandler saves it and
						// redraws the icon only after a successful reply. For example, a stored
						// false sends "Y".
						if (!(PreferenceStore.isAutoJoin(instance))) {
							setAutoJoinDaily("Y");
						} else {
							setAutoJoinDaily("N");
						}
					}
				});

		final RelativeLayout idPwMenu = (RelativeLayout) findViewById(R.id.menu14);
		TextView tvMenu = (TextView) findViewById(R.id.tvMenu14);
		// needIdPw is still false at this point, so the label always starts as the password-change
		// text; myHomeHandler replaces it once the server answers.
		if (needIdPw) {
			tvMenu.setText("아이디 등록");
		} else {
			tvMenu.setText("비밀번호 수정");
		}
		idPwMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is the member number that logout stores, so a logged-out user is sent to
				// IntroGenSelectActivity instead of the id/password screen.
				int noTmpMember = PreferenceStore.getUserNo(v.getContext());
				if (noTmpMember == -1) {
					Intent intent = new Intent(v.getContext(),
							IntroGenSelectActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ManagerActivity.this,
							CreateIdPwAddActivity.class);
					intent.putExtra("isNeedIdPw", needIdPw);
					// isExit carries MainActivity.exitRequested at click time.
					intent.putExtra("isExit", MainActivity.exitRequested);
					// Request code 1400 identifies this launch in any result delivered back to
					// this activity.
					startActivityForResult(intent, 1400);
				}
			}
		});

		final RelativeLayout autoCreateRoomMenu = (RelativeLayout) findViewById(R.id.menu17);
		final ImageView offautoCreateRoomIv = (ImageView) findViewById(R.id.offautoCreateRoom);

		if (PreferenceStore.isAutoCreateRoom(instance)) {
			offautoCreateRoomIv.setBackgroundResource(R.drawable.btn_on);
		} else {
			offautoCreateRoomIv.setBackgroundResource(R.drawable.btn_off);
		}
		autoCreateRoomMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This switch is local only: the flag is written to PreferenceStore and the icon
				// is updated at once, with no server call.
				if (!(PreferenceStore.isAutoCreateRoom(instance))) {
					PreferenceStore.setAutoCreateRoom(instance, true);
					offautoCreateRoomIv.setBackgroundResource(R.drawable.btn_on);
				} else {
					PreferenceStore.setAutoCreateRoom(instance, false);
					offautoCreateRoomIv.setBackgroundResource(R.drawable.btn_off);
				}
			}
		});

		// 앱버젼
		TextView tvVersion = (TextView) findViewById(R.id.txt11);
		// If the package lookup fails, the version text keeps whatever the layout set.
		try {
			String versionName = getPackageManager().getPackageInfo(
					getApplicationInfo().packageName, 0).versionName;
			tvVersion.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		((RelativeLayout) findViewById(R.id.menu12))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ManagerActivity.this,
								ServiceCenterActivity.class);
						startActivity(intent);
					}
				});
		((RelativeLayout) findViewById(R.id.menu13))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ManagerActivity.this,
								HelpActivity.class);
						startActivity(intent);
					}
				});

	}

	/**
	 * Assigned in onCreate and read by both auto-join handlers, whose requests are sent only from
	 * onResume or a click, after onCreate has run.
	 */
	private ImageView autoJoinIcon;

	/**
	 * Handles the get.rtm.auto.join reply. On success, yn_daily is read from the nested info
	 * object when it is present, otherwise from the top level. "Y" stores true, any other string
	 * stores false, and a missing field leaves the stored flag as it was. The icon is then redrawn
	 * from PreferenceStore.
	 */
	private Handler autoJoinStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				JSONObject data = (JSONObject) msg.obj;

				if (data.getBoolean("result")) {
					if (!data.isNull("info")) {
						JSONObject info = data.getJSONObject("info");
						if (!info.isNull("yn_daily")) {
							PreferenceStore.setAutoJoin(instance, info.getString("yn_daily").equals("Y"));
						}
					} else {
						if (!data.isNull("yn_daily")) {
							PreferenceStore.setAutoJoin(instance, data.getString("yn_daily").equals("Y"));
						}
					}
					if (PreferenceStore.isAutoJoin(instance))
						autoJoinIcon.setBackgroundResource(R.drawable.btn_on);
					else
						autoJoinIcon.setBackgroundResource(R.drawable.btn_off);
				} else {
					// A failure reply shows a dialog only when errmsg is present and non-empty;
					// otherwise nothing is shown.
					if (!data.isNull("errmsg") && !data.getString("errmsg").equals("")) {
						// error
						MessageDialog diag = new MessageDialog(
								ManagerActivity.this,
								data.getString("errmsg"), false);
						diag.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

							}
						});
						diag.show();
					}
				}

			} catch (Exception e) {
				// Any JSON error, such as a missing result key, lands here and leaves the icon
				// unchanged.
				Log.e("TAG", e.getMessage());
			}
		}
	};

	private String cachedName;
	private String cachedValue;
	/**
	 * Holds the value most recently sent by setAutoJoinDaily. autoJoinSetHandler saves this field
	 * rather than a value from the reply, so if two requests overlap, each reply saves the later
	 * value.
	 */
	private String dailyAutoJoinValue;
	private boolean hasAutoJoin;

	private Handler autoJoinSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject data = (JSONObject) msg.obj;
				// Only a successful set reply commits the requested value locally; on failure the
				// stored flag and the icon stay as they were.
				if (data.getBoolean("result")) {
					PreferenceStore.setAutoJoin(instance, dailyAutoJoinValue.equals("Y"));
					if (PreferenceStore.isAutoJoin(instance))
						autoJoinIcon.setBackgroundResource(R.drawable.btn_on);
					else
						autoJoinIcon.setBackgroundResource(R.drawable.btn_off);
				} else {
					if (!data.isNull("errmsg") && !data.getString("errmsg").equals("")) {
						MessageDialog diag = new MessageDialog(
								ManagerActivity.this, data.getString("errmsg"),
								false);
						diag.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

							}
						});
						diag.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Asks the server for the current member's daily auto-join setting; onResume calls it only for
	 * users whose gen is not "M".
	 */
	private void loadAutoJoinStatus() {
		HttpProtocol http = new HttpProtocol(this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		// The member number is sent as decimal text, so 1234 becomes "1234"; after logout it sends
		// "-1".
		http.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
		http.setSuccessHandler(autoJoinStatusHandler);
		http.request("get.rtm.auto.join");
	}

	private void setAutoJoinDaily(String p_yn) {
		// Must be stored before the request goes out, because autoJoinSetHandler reads it when the
		// reply arrives.
		this.dailyAutoJoinValue = p_yn;
		HttpProtocol http = new HttpProtocol(this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", "" + PreferenceStore.getUserNo(this));
		http.addParam("yn_daily", p_yn);
		http.setSuccessHandler(autoJoinSetHandler);
		http.request("set.rtm.auto.join.daily");
	}

	/**
	 * Clears the login flag, login id, access token and saved credentials, and sets the member
	 * number to -1, which the id/password row checks to detect a logged-out user. It then opens
	 * IntroGenSelectActivity and finishes this activity.
	 */
	public void logout() {
		PreferenceStore.setLoggedIn(this, false);
		PreferenceStore.setLoginId(instance, null);
		PreferenceStore.setUserNo(this, -1);
		PreferenceStore.setAccessToken(this,null);
		PreferenceStore.saveLoginCredentials(this,null,null);

		Intent intent = new Intent(instance, IntroGenSelectActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Requests myhome.info. useProgress is true from onResume and false from refreshMyHome, so
	 * outside refreshes run without a progress display. Success goes to myHomeHandler and failure
	 * to errorHandler.
	 */
	private void loadMyHomeInfo(boolean useProgress) {
		HttpProtocol http = new HttpProtocol(this);
		http.setShowProgress(useProgress);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", "" + PreferenceStore.getUserNo(instance));
		http.setSuccessHandler(myHomeHandler);
		http.setErrorHandler(errorHandler);

		http.request("myhome.info");
	}

	@Override
	protected void onResume() {
		// The chat count request goes out on every resume, so the badges and familyMode are
		// refreshed from the server each time the tab comes back.
		HttpProtocol http = new HttpProtocol(this);
		http.addParam("device_id", DeviceInfo.getDeviceId(this));
		http.addParam("mem_no", "" + PreferenceStore.getUserNo(instance));
		http.setSuccessHandler(chatCountHandler);
		http.request("my.chat.cnt");

		// When MainActivity has flagged an exit, the id/password screen opens with isExit true
		// instead of the home info request. The flag is then reset, so the next resume loads home
		// info normally.
		if (!MainActivity.exitRequested) {
			if (MainActivity.managerCreated)
				loadMyHomeInfo(true);
		} else {
			if (MainActivity.managerCreated) {
				Intent intent = new Intent(ManagerActivity.this,
						CreateIdPwAddActivity.class);
				intent.putExtra("isNeedIdPw", needIdPw);
				intent.putExtra("isExit", true);
				startActivity(intent);
			}
			MainActivity.exitRequested = false;
		}

		// Rechecked on each resume; the status request is sent only when the group is visible.
		LinearLayout groupAutoJoin = (LinearLayout) findViewById(R.id.groupAutoJoin);
		String loginMethod = PreferenceStore.getUserGen(instance);
		if(loginMethod.equals("M")) groupAutoJoin.setVisibility(View.GONE);
		else {
			groupAutoJoin.setVisibility(View.VISIBLE);
			loadAutoJoinStatus();
		}

		super.onResume();
	}

	/**
	 * Public entry for other code to reload home info without the progress display.
	 */
	public void refreshMyHome() {
		loadMyHomeInfo(false);
	}

	/**
	 * On success with need_idpw present, this updates needIdPw and the row label. When the value
	 * is true, the id/password screen opens right away with isExit false, so it reopens on each
	 * resume for as long as the server keeps returning true.
	 */
	private Handler myHomeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject info = (JSONObject) msg.obj;
			try {

				if (info.getBoolean("result")) {
					if (!info.isNull("need_idpw")) {
						needIdPw = info.getBoolean("need_idpw");
						TextView tvMenu = (TextView) findViewById(R.id.tvMenu14);
						if (needIdPw) {
							tvMenu.setText("아이디 등록");
							Intent intent = new Intent(ManagerActivity.this,
									CreateIdPwAddActivity.class);
							intent.putExtra("isNeedIdPw", needIdPw);
							intent.putExtra("isExit", false);
							startActivity(intent);
						} else {
							tvMenu.setText("비밀번호 수정");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the errmsg of a failed myhome.info request in a dialog when it is non-empty; anything
	 * else is ignored.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject info = (JSONObject) msg.obj;
			try {
				if (!info.isNull("errmsg")) {
					String e = info.getString("errmsg");
					if (e.toString().length() > 0) {
						MessageDialog dlg = new MessageDialog(
								ManagerActivity.this, info.getString("errmsg"),
								false);
						dlg.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/***********************************************************************************************
	 * onPause
	 */
	@Override
	protected void onPause() {
		Log.d("trace",
				"============================================onPause");
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the parent activity that hosts this tab, so that host decides what
		// back does.
		getParent().onBackPressed();
	}

	/***********************************************************************************************
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		// The decor view is handed to ViewCleaner and a garbage collection is requested before the
		// normal destroy runs.
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/***
	 * resume시 대화 & 만남 카운트
	 */
	private Handler chatCountHandler = new Handler() {
		// Handles the my.chat.cnt reply on each resume. The counts arrive as strings and are
		// parsed with Integer.parseInt, so a missing or non-numeric value throws before any view
		// changes and leaves them all as they were.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				JSONObject data = (JSONObject) msg.obj;
				try {
					if (data.getBoolean("result")) {
						// 만남카운트 대화카운트 하트카운트
						int nMeetCount = Integer.parseInt(data
								.getString("new_meet"));
						int nChatCount = Integer.parseInt(data
								.getString("new_chat"));
						int nHeartCount = Integer.parseInt(data
								.getString("heart_cnt"));

						// need_fam decides familyMode and is also saved as the life-member flag; a
						// reply without it counts as false.
						if (!data.isNull("need_fam"))
							familyMode = data.getBoolean("need_fam");
						else
							familyMode = false;
						PreferenceStore.setLifeMember(ManagerActivity.this, familyMode);

						TextView tv1 = (TextView) findViewById(R.id.txt1);
						// Each badge shows only for counts above zero: new_chat "3" shows 3, while
						// "0" hides the badge. txt3 is always hidden.
						if (nChatCount > 0) {
							tv1.setText("" + nChatCount);
							tv1.setVisibility(View.VISIBLE);
						} else {
							tv1.setVisibility(View.INVISIBLE);
						}

						TextView tv3 = (TextView) findViewById(R.id.txt3);
						tv3.setVisibility(View.INVISIBLE);
						TextView tv2 = (TextView) findViewById(R.id.txt2);
						if (nMeetCount > 0) {
							tv2.setText("" + nMeetCount);
							tv2.setVisibility(View.VISIBLE);
						} else {
							tv2.setVisibility(View.INVISIBLE);
						}

						TextView tv8 = (TextView) findViewById(R.id.txt8);
						if (nHeartCount > 0) {
							// For example, heart_cnt "12" shows "(12 하트)".
							tv8.setText("(" + nHeartCount + " 하트)");
							tv8.setVisibility(View.VISIBLE);
						} else {
							tv8.setVisibility(View.INVISIBLE);
						}

						ImageView line01 = (ImageView) findViewById(R.id.manager_line01);
						ImageView line02 = (ImageView) findViewById(R.id.manager_line02);
						// Family mode hides the item and coin rows together with their divider
						// lines; otherwise all four are shown.
						if (familyMode) {
							itemMenu.setVisibility(View.GONE);
							coinMenu.setVisibility(View.GONE);
							line01.setVisibility(View.GONE);
							line02.setVisibility(View.GONE);
						} else {
							itemMenu.setVisibility(View.VISIBLE);
							coinMenu.setVisibility(View.VISIBLE);
							line01.setVisibility(View.VISIBLE);
							line02.setVisibility(View.VISIBLE);
						}

					} else {
						// On failure, any errmsg, even an empty one, is shown in a dialog; the
						// other handlers skip empty text.
						if (!data.isNull("errmsg")) {
							MessageDialog dlg = new MessageDialog(instance,
									data.getString("errmsg"), false);
							dlg.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}

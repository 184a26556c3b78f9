/*
 * Receives push data messages, copies their keys into static fields, and sends each message down
 * one path by kind: logout, profile comment, own profile, photo auth, contact request, vote,
 * real-time meeting, auto-join, and finally chat. For most kinds, a matching screen already on top
 * is refreshed through uiHandler, which calls the live activity instance. Otherwise a notification
 * is posted that opens the screen directly when isForeground is set, or opens StartActivity after
 * setting a matching *Pending flag. The static launch methods do the same routing on demand, read
 * the static payload fields left by the latest message, and cancel the notification ids posted
 * here.
 */
package tordalix.mobile.conditionchat.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import tordalix.app.ads.AdManager;
import tordalix.app.libs.LibsApplication;
import tordalix.mobile.conditionchat.IntroGenSelectActivity;
import tordalix.mobile.conditionchat.MainActivity;
import tordalix.mobile.conditionchat.MessageAlertActivity;
import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.StartActivity;
import tordalix.mobile.conditionchat.model2.UserInfo;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.ChatListActivity;
import tordalix.mobile.conditionchat.tab.MeetingActivity;
import tordalix.mobile.conditionchat.tab.booking.BookingViewActivity;
import tordalix.mobile.conditionchat.tab.manager.MyProfileActivity;
import tordalix.mobile.conditionchat.tab.manager.WhoListActivity;
import tordalix.mobile.conditionchat.tab.realmeeting.RealMeetingActivity;
import tordalix.mobile.conditionchat.tab.table.TableDetailActivity;

import java.util.List;

/**
 * A single onMessageReceived call does all the dispatch; every kind ends in a return, so each
 * message yields at most one notification besides the chat path's extra alert.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
	/**
	 * Read only, never written in this class; it chooses between opening the target screen
	 * directly and going through StartActivity.
	 */
	public static boolean isForeground = false;
	/**
	 * The *Pending flags record which screen a notification or launch call asked for.
	 * launchBookingScreen, launchTableDetail, launchMyProfile and launchWhoList clear their own
	 * flag on the foreground path. launchMeeting, launchRealMeeting and launchRealMeetingReply set
	 * theirs on both paths.
	 */
	public static boolean bookingPending = false;
	public static boolean profilePending = false;
	public static boolean meetingPending = false;
	public static boolean votePending = false;
	public static boolean realMeetingPending = false;
	public static boolean replyPending = false;
	public static boolean chatPending = false;
	public static boolean tableDetailPending = false;
	
	private String pendingText = "";
	/**
	 * Payload values are kept in static fields so the static launch methods read the most recent
	 * message (uiHandler's codes 1 to 3 carry their message's own values). A key that is absent or empty leaves the value from an earlier message
	 * in place; only messageContent is reset to "".
	 */
	private static int memberNo = 0;
	private static String messageContent = "";
	private static String regDate = "";
	private static int bookingNo = 0;
	/**
	 * Starts at "1", the same value used when a type is missing or cannot be parsed.
	 */
	private static String msgType = "1";
	private static String dstNick = "";
	private static String dstPhoto = "";
	private static int dstAge = 0;
	private static String dstArea = "";

	/**
	 * An instance field, unlike the static payload fields, so the static launch methods cannot
	 * read it; it only reaches the chat list through uiHandler codes 2 and 3, and it is kept when
	 * club_name is absent.
	 */
	private String clubName = "";
	
	private static boolean sessionActive = false;
	private int retryCount = 0;
	private boolean active = false;
	private static final String logTag = "FirebaseMsgService";
	/**
	 * Set at the start of every onMessageReceived call; uiHandler case 4 and playRingerOrVibrate
	 * read it, so both depend on at least one message having arrived first.
	 */
	private static Context appContext = null;
	
	/**
	 * Cleared for each message at the alarm_msg step; most branches then put in their own default
	 * text when it is empty.
	 */
	private String alarmMessage = "";
	private String pendingTitle = "";
	
	/**
	 * The message codes are: 0 reloads the real-time meeting lists, 1 appends to the open booking
	 * room, 2 and 3 update the chat list, 4 logs out, 5 reloads table detail, and 6 refreshes the
	 * own profile. Each case first checks getInstance() for null, because the screen may close
	 * between posting and handling.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (RealMeetingActivity.getInstance() != null) {
					RealMeetingActivity.getInstance().refreshMeetingLists();
				}
				break;		
			case 1:

				if (BookingViewActivity.getInstance() != null) {
					// Code 1 payload order is member no, nick, photo, age, area, type, content,
					// reg date, booking no; it must match the array built in onMessageReceived.
					Object[] payload = (Object[]) msg.obj;
					BookingViewActivity.targetUser = new UserInfo((Integer) payload[0], (String) payload[1],
							(String) payload[2], (Integer) payload[3], (String) payload[4]);
					String type = (String) payload[5];


					// A non-numeric type falls back to 1 in the catch below, and "3" becomes 3.
					if (type == null) {
						type = "1";
					}
					
					try {
						// Example: a type of "abc" throws NumberFormatException and the catch sets
						// 1; "3" gives 3.
						BookingViewActivity.messageType = Integer.valueOf(type);
					} catch (Exception e) {
						BookingViewActivity.messageType = 1;
					}
					BookingViewActivity.getInstance().appendMessage((String) payload[6], (String) payload[7], 2, BookingViewActivity.messageType);
					// payload[8] is the boxed booking number, so String.valueOf turns 42 into
					// "42".
					BookingViewActivity.getInstance().setBookingNo(String.valueOf(payload[8]));
				}	
				break;
			case 2:
				// 채팅 목록에 반영
				if (ChatListActivity.getInstance() != null) {
					// Codes 2 and 3 take booking no, member no, photo, nick, age, area, club name
					// in that order; photo comes before nick here, unlike code 1.
					Object[] payload = (Object[]) msg.obj;
					ChatListActivity.getInstance().syncTotalBooking((Integer) payload[0], (Integer) payload[1], (String) payload[2],
							(String) payload[3], (Integer) payload[4], (String) payload[5], false, (String) payload[6]);
				}
				break;
			case 3:
				// 채팅 목록에 반영
				if (ChatListActivity.getInstance() != null) {
					Object[] payload = (Object[]) msg.obj;
					ChatListActivity.getInstance().syncTotalBooking((Integer) payload[0], (Integer) payload[1], (String) payload[2],
							(String) payload[3], (Integer) payload[4], (String) payload[5], true, (String) payload[6]);
					// Only code 3 also calls syncNewBooking, for a message that did not land in an
					// open room.
					ChatListActivity.getInstance().syncNewBooking((Integer) payload[0], (Integer) payload[1], (String) payload[2],
							(String) payload[3], (Integer) payload[4], (String) payload[5], true, (String) payload[6]);
				}
				break;
			case 4:
				// Storing -1 makes the user-number check in onMessageReceived drop every later
				// non-logout push until another number is stored.
				PreferenceStore.setUserNo(appContext,-1);
				// When isForeground is false, or no MainActivity instance exists, logout only
				// clears the stored user number and opens no screen.
				if(isForeground == true) {
					if (MainActivity.getInstance() != null) {
						Intent msgAlertIntent = new Intent(appContext, IntroGenSelectActivity.class);
						PendingIntent pmsgAlertIntent = PendingIntent.getActivity(appContext, 0, msgAlertIntent,
								PendingIntent.FLAG_ONE_SHOT);
						try {
							pmsgAlertIntent.send();
						} catch (PendingIntent.CanceledException ce) {
							ce.printStackTrace();
						}
						// Runs after the intro screen's PendingIntent has been sent, so the intro
						// is already requested when the other activities close.
						MainActivity.getInstance().finishAllActivities();
					}
				}					
				break;
			case 5:
				if(TableDetailActivity.getInstance() != null) {
					TableDetailActivity.getInstance().reload();
				}
				break;
			case 6:
				if(MyProfileActivity.getInstance() != null) {
					MyProfileActivity.getInstance().refreshProfile();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		// Refreshed on every message so the static helpers and uiHandler case 4 use the current
		// application context.
		appContext = getApplicationContext();
		
		String strMsgFrom = remoteMessage.getFrom();
		remoteMessage.getData();

		// Taken once, before any dispatch, so every branch compares against the same snapshot of
		// the top activity; it is "" when no task is reported.
		String topActivity = getTopActivityClassName(appContext);


		Log.d("TAG", strMsgFrom+"\n"+"data:"+remoteMessage.getData());
		// Any exception thrown outside the inner try blocks is caught at the end and ends handling
		// of this message. An example is NumberFormatException from a non-numeric dst_no.
		try{
			// user_logout 값이 true일 경우 로그아웃시킨다.
			if(remoteMessage.getData().get("user_logout") != null && remoteMessage.getData().get("user_logout").toString().length() > 0) {
				String userLogout = remoteMessage.getData().get("user_logout").toString();
				if(userLogout != null){
					if(userLogout.equals("true")){
						uiHandler.sendEmptyMessage(4);
						return;
					}
				}
			}

		// -1 is the value case 4 stores; with it, everything except logout is ignored.
		if (PreferenceStore.getUserNo(getApplicationContext()) != -1) {

			// Posted to the main looper, so the ad reporting runs there, not on the thread that
			// delivers the push.
			new Handler(this.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					AdManager.getInstance().reportDeviceStats(FirebaseMessagingService.this, "");
					String appType = "google";
					// A market of "google" keeps "google"; any other market sends the other key.
					if (((LibsApplication) getApplicationContext()).getAppConfig().getMarket().equals("google")) {
						appType = "google";
					} else {
						appType = "tstore";
					}
					AdManager.getInstance().setUserKey(appType);
				}
			});

			if (remoteMessage.getData().get("alarm_msg") != null
					&& remoteMessage.getData().get("alarm_msg").toString()
					.length() > 0)
				alarmMessage = remoteMessage.getData().get("alarm_msg");
			else
				alarmMessage = "";
			
			// Integer.parseInt throws on a non-numeric value, and the outer catch then drops the
			// whole message. The same holds for booking_no and dst_age.
			if (remoteMessage.getData().get("dst_no") != null
					&& remoteMessage.getData().get("dst_no").toString()
					.length() > 0)
				memberNo = Integer.parseInt(remoteMessage.getData().get("dst_no")
						.toString());

			// content is the only optional key besides alarm_msg that is reset when it is missing;
			// reg_date, msg_type and the dst_* keys keep earlier values.
			if (remoteMessage.getData().get("content") != null
					&& remoteMessage.getData().get("content").toString()
					.length() > 0)
				messageContent = remoteMessage.getData().get("content");
			else
				messageContent = "";
			if (remoteMessage.getData().get("reg_date") != null
					&& remoteMessage.getData().get("reg_date").toString()
					.length() > 0)
				regDate = remoteMessage.getData().get("reg_date");

			if (remoteMessage.getData().get("booking_no") != null
					&& remoteMessage.getData().get("booking_no").toString()
					.length() > 0)
				bookingNo = Integer.parseInt(remoteMessage.getData()
						.get("booking_no").toString());

			if (remoteMessage.getData().get("msg_type") != null
					&& remoteMessage.getData().get("msg_type").toString()
					.length() > 0)
				msgType = remoteMessage.getData().get("msg_type");

			if (remoteMessage.getData().get("dst_nick") != null
					&& remoteMessage.getData().get("dst_nick").toString()
					.length() > 0)
				dstNick = remoteMessage.getData().get("dst_nick");

			if (remoteMessage.getData().get("dst_mphoto") != null
					&& remoteMessage.getData().get("dst_mphoto").toString()
					.length() > 0)
				dstPhoto = remoteMessage.getData().get("dst_mphoto");

			if (remoteMessage.getData().get("dst_age") != null
					&& remoteMessage.getData().get("dst_age").toString()
					.length() > 0)
				dstAge = Integer.parseInt(remoteMessage.getData().get("dst_age")
						.toString());

			if (remoteMessage.getData().get("dst_area") != null
					&& remoteMessage.getData().get("dst_area").toString()
					.length() > 0)
				dstArea = remoteMessage.getData().get("dst_area");

			if (remoteMessage.getData().get("club_name") != null
					&& remoteMessage.getData().get("club_name").toString()
					.length() > 0)
				clubName = remoteMessage.getData().get("club_name");

			// Only the exact value "Y" marks a profile comment; "y", "N" or a missing key leave it
			// false.
			boolean isTableDetailProfileComment = false;
			if (remoteMessage.getData().get("profile_comment") != null
					&& remoteMessage.getData().get("profile_comment").toString().length() > 0)
				isTableDetailProfileComment = remoteMessage.getData().get("profile_comment").equals("Y") ? true : false;
			
			try
			{
				// The dispatch order matters. Profile comment, own profile, photo auth, contact
				// request, vote, real-time meeting and auto-join are tried in turn. The first one that matches
				// posts its notification (none with the message alarm off) and returns, and only a
				// message matching none of them is treated as chat.
				if (isTableDetailProfileComment == true){
					// With the message alarm off, this kind of push is silenced, not taken for a chat.
					if (!PreferenceStore.isMessageAlarm(appContext)) return;
					
					if (topActivity.equals(TableDetailActivity.class.getName())) {
						// An in-place reload happens only when the table detail screen on top
						// shows this same member. The same screen showing another member still
						// gets a notification.
						if (TableDetailActivity.getInstance() != null  && TableDetailActivity.getInstance().getMemNo() == memberNo) {
							uiHandler.sendEmptyMessage(5);
							// No notification is posted on this path, so the sound plays only when
							// the screen is off and the user would not see the reload.
							if (!isScreenOn3(appContext)) {
								playRingerOrVibrate();
							}
							return;
						}
					}

					// This kind has no default text, so an empty alarm_msg gives a notification
					// with empty ticker and body.
					if (alarmMessage == null || (alarmMessage != null && alarmMessage.length() == 0))
						alarmMessage = "";

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.icon_144;
					notification.tickerText = alarmMessage;
					notification.when = System.currentTimeMillis();

					if(isForeground == true) {
						Intent msgAlramIntent = new Intent(this, TableDetailActivity.class);
						msgAlramIntent.putExtra("mem_no", memberNo);
						msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
						// PendingIntent, so tapping opens the mem_no of the latest profile-comment
						// push. The request code 7800 matches the notification id.
						PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7800, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
					} else {
						//액티비티가 안켜져있을 경우
						tableDetailPending = true;
						Intent msgAlramIntent = new Intent(this, StartActivity.class);
						msgAlramIntent.putExtra("mem_no", memberNo);
						msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7800, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
					}
					// Id 7800 replaces any earlier profile-comment notice, so at most one is
					// shown; launchTableDetail cancels it.
					notificationManager.notify(7800, notification);
					playRingerOrVibrate();
					return;
				}
			}catch (Throwable t) {
				t.printStackTrace();
			}

			// Own profile changed: refreshes MyProfileActivity when it is on top, else notifies (7801).
			if ("Y".equals(remoteMessage.getData().get("my_profile"))) {
				if (!PreferenceStore.isMessageAlarm(appContext)) return;
				if (topActivity.equals(MyProfileActivity.class.getName())) {
					uiHandler.sendEmptyMessage(6);
					if (!isScreenOn3(appContext)) playRingerOrVibrate();
					return;
				}
				if (!isForeground) profilePending = true;
				// Foreground opens MyProfileActivity directly; otherwise StartActivity with
				// profilePending set. alarmMessage has no default here, so it may be empty.
				Intent msgAlramIntent = new Intent(this, isForeground ? MyProfileActivity.class : StartActivity.class);
				msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Notification notification = new Notification();
				notification.icon = R.drawable.icon_144;
				notification.tickerText = alarmMessage;
				notification.when = System.currentTimeMillis();
				notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name), alarmMessage,
						PendingIntent.getActivity(this, 7801, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT));
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(7801, notification);
				playRingerOrVibrate();
				return;
			}
			
			//대표사진인증성공
			String mphotoAuth = "";
			// Any non-empty mphoto_auth value triggers this branch; its content is not examined.
			if (remoteMessage.getData().get("mphoto_auth") != null
					&& remoteMessage.getData().get("mphoto_auth").toString()
					.length() > 0)
				mphotoAuth = remoteMessage.getData().get("mphoto_auth");
			
			try
			{
				if (mphotoAuth != null){
					if(mphotoAuth.toString().length() > 0){
						if (!PreferenceStore.isMessageAlarm(appContext)) return;
						if (alarmMessage == null || (alarmMessage != null && alarmMessage.length() == 0))
							alarmMessage = "대표사진 인증이 처리되었습니다.";
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification();
						notification.icon = R.drawable.icon_144;
						notification.tickerText = alarmMessage;
						notification.when = System.currentTimeMillis();
						
						if(isForeground == true)
						{
							Intent msgAlramIntent = new Intent(this, MyProfileActivity.class);
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 0, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}
						else
						{	
							profilePending = true;
							Intent msgAlramIntent = new Intent(this, StartActivity.class);
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7790, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}
						// Id 7790 is also cancelled by launchMyProfile, since both profile kinds
						// lead to the same screen.
						notificationManager.notify(7790, notification);
						playRingerOrVibrate();
						return;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			String meetingReceived = "";
			// Any non-empty meeting_recv value counts; the value itself is not read further.
			if (remoteMessage.getData().get("meeting_recv") != null
					&& remoteMessage.getData().get("meeting_recv").toString()
					.length() > 0)
				meetingReceived = remoteMessage.getData().get("meeting_recv");
			
			try
			{
				if (meetingReceived != null){
					if(meetingReceived.toString().length() > 0){
						if (!PreferenceStore.isMessageAlarm(appContext)) return;
						if (alarmMessage == null || (alarmMessage != null && alarmMessage.length() == 0))
							alarmMessage = "새로운 연락처 묻기가 도착했습니다.";
						
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification();
						notification.icon = R.drawable.icon_144;
						notification.tickerText = alarmMessage;
						notification.when = System.currentTimeMillis();
						
						if(isForeground == true)
						{
							Intent msgAlramIntent = new Intent(this, MeetingActivity.class);
							// The extra key is kept exactly as MeetingActivity reads it, with an
							// empty value.
							msgAlramIntent.putExtra("managerMetting", "");
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 0, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}
						else
						{
							meetingPending = true;
							Intent msgAlramIntent = new Intent(this, StartActivity.class);
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7791, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}
						// Id 7791 is cancelled by launchMeeting.
						notificationManager.notify(7791, notification);
						playRingerOrVibrate();
						return;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
				
			String voteGood = "";
			// Any non-empty vote_good value triggers the vote notice, which opens WhoListActivity.
			if (remoteMessage.getData().get("vote_good") != null
					&& remoteMessage.getData().get("vote_good").toString()
					.length() > 0)
				voteGood = remoteMessage.getData().get("vote_good");
			try
			{
				if (voteGood != null){
					if(voteGood.toString().length() > 0){
						if (!PreferenceStore.isMessageAlarm(appContext)) return;
						if (alarmMessage == null || (alarmMessage != null && alarmMessage.length() == 0))
							alarmMessage = "누군가 당신의 프로필을 좋아합니다.";
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification();
						notification.icon = R.drawable.icon_144;
						notification.tickerText = alarmMessage;
						notification.when = System.currentTimeMillis();
						
						if(isForeground == true)
						{
							Intent msgAlramIntent = new Intent(this, WhoListActivity.class);
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 0, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}
						else
						{
							votePending = true;
							Intent msgAlramIntent = new Intent(this, StartActivity.class);
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7792, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}
						// Id 7792 is cancelled by launchWhoList.
						notificationManager.notify(7792, notification);
						playRingerOrVibrate();
						return;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			
			//실시간 미팅
			String realtimeMeetReply = null;
			// Each of the four keys stays null when absent or empty; these nulls, not "", are what
			// the checks below test.
			if (remoteMessage.getData().get("yn_realtime_meet_reply") != null && remoteMessage.getData().get("yn_realtime_meet_reply").toString().length() > 0)
				realtimeMeetReply = remoteMessage.getData().get("yn_realtime_meet_reply");
		
			String choiceTime = null;
			if (remoteMessage.getData().get("yn_choice_time") != null && remoteMessage.getData().get("yn_choice_time").toString().length() > 0)
				choiceTime = remoteMessage.getData().get("yn_choice_time");
			
			String resultTime = null;
			if (remoteMessage.getData().get("yn_result_time") != null && remoteMessage.getData().get("yn_result_time").toString().length() > 0)
				resultTime = remoteMessage.getData().get("yn_result_time");

			String timeover = null;
			if (remoteMessage.getData().get("yn_realtime_timeover") != null && remoteMessage.getData().get("yn_realtime_timeover").toString().length() > 0)
				timeover = remoteMessage.getData().get("yn_realtime_timeover");

			try
			{
				// Choice, result and timeover take precedence over a reply. Example: a push with
				// yn_choice_time="Y" and yn_realtime_meet_reply="Y" takes this branch, gets no
				// reply extra, and leaves replyPending unchanged.
				if (choiceTime != null || resultTime != null  || timeover != null) {
					if (!PreferenceStore.isMessageAlarm(appContext)) return;
					// With the meeting screen on top, it only reloads its lists and posts no
					// notification.
					if (topActivity.equals(RealMeetingActivity.class.getName())) {
						uiHandler.sendEmptyMessage(0);
						if (!isScreenOn3(appContext)) {
							playRingerOrVibrate();
						}
						return;
					}

					// Meeting notices have no default text; an empty alarm_msg leaves the
					// notification body empty.
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.icon_144;
					notification.tickerText = alarmMessage;
					notification.when = System.currentTimeMillis();

					if(isForeground == true)
					{
						Intent msgAlramIntent = new Intent(this, RealMeetingActivity.class);
						msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 0, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
						notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);

					}
					else
					{	
						realMeetingPending = true;
						Intent msgAlramIntent = new Intent(this, StartActivity.class);
						msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7793, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
						notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
					}

					// Id 7793 is shared with the reply branch, so a reply notice replaces a
					// meeting notice and the reverse. launchRealMeeting cancels 7793 and 7795;
					// launchRealMeetingReply cancels only 7793.
					notificationManager.notify(7793, notification);
					playRingerOrVibrate();
					return;
				}
				else if(realtimeMeetReply != null)
				{
					if (!PreferenceStore.isMessageAlarm(appContext)) return;
					if (topActivity.equals(RealMeetingActivity.class.getName())) {
						uiHandler.sendEmptyMessage(0);
						if (!isScreenOn3(appContext)) {
							playRingerOrVibrate();
						}
						return;
					}

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.icon_144;
					notification.tickerText = alarmMessage;
					notification.when = System.currentTimeMillis();


					if(isForeground == true)
					{
						Intent msgAlramIntent = new Intent(this, RealMeetingActivity.class);
						msgAlramIntent.putExtra("reply", true);
						msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Its own request code: PendingIntents that differ only in extras count as
						// the same one, and the other meeting notices must not open the replies.
						PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 1, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
						notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
					}
					else
					{
						// The background path sets replyPending but sends StartActivity without
						// the reply extra, so the flag is what marks the reply.
						replyPending = true;
						Intent msgAlramIntent = new Intent(this, StartActivity.class);
						msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7793, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
						notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
					}

					notificationManager.notify(7793, notification);
					playRingerOrVibrate();
					return;
				}
				// 실시간 미팅 자동 참여 완료
				String ynAutoJoin = "";
				if (remoteMessage.getData().get("yn_auto_join") != null && remoteMessage.getData().get("yn_auto_join").toString().length() > 0)
					ynAutoJoin = remoteMessage.getData().get("yn_auto_join");
				try
				{
					// Unlike the branches above, this one does not consult the message alarm
					// setting, so the auto-join notice is posted even with it off.
					if (ynAutoJoin != null && ynAutoJoin.toString().length() > 0) {
						if (alarmMessage == null || (alarmMessage != null && alarmMessage.length() == 0))
							alarmMessage = "실시간 미팅 자동 참여 완료!";

						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification();
						notification.icon = R.drawable.icon_144;
						notification.tickerText = alarmMessage;
						notification.when = System.currentTimeMillis();

						if(isForeground == true)
						{
							Intent msgAlramIntent = new Intent(this, RealMeetingActivity.class);
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 0, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}
						else
						{
							realMeetingPending = true;
							Intent msgAlramIntent = new Intent(this, StartActivity.class);
							msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7795, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
							notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
						}

						// Id 7795 is cancelled only by launchRealMeeting.
						notificationManager.notify(7795, notification);
						playRingerOrVibrate();
						return;
					}	
				}catch (Throwable t) {
					t.printStackTrace();
				}
			} 
			catch (Throwable t) {
				t.printStackTrace();
			}
					
			// Saves the current sender so the chat notification and launchBookingScreen can
			// rebuild BookingViewActivity.targetUser later.
			PreferenceStore.setGcmMsg(appContext,"" + memberNo, dstNick, dstPhoto, "" + dstAge, dstArea);

			// If the booking room is in front and the sender is the person in it, the message is
			// added in place and no notification is posted. Codes 1 and 2 are handled in this
			// order on the main thread.
			if (BookingViewActivity.visible && topActivity.equals(BookingViewActivity.class.getName()) && memberNo == BookingViewActivity.targetUser.getUserId()) {
				// 열려 있는 예약방 화면과 채팅 목록에 반영
				uiHandler.obtainMessage(1, new Object[] { memberNo, dstNick, dstPhoto, dstAge, dstArea,
						msgType, messageContent, regDate, bookingNo }).sendToTarget();
				uiHandler.obtainMessage(2, new Object[] { bookingNo, memberNo, dstPhoto, dstNick, dstAge, dstArea, clubName }).sendToTarget();
				if (!isScreenOn3(appContext)) {
					playRingerOrVibrate();
				}
			}else{

			// Sent whether or not the message alarm is on, so the chat list always reflects the
			// new message and marks it as new.
			uiHandler.obtainMessage(3, new Object[] { bookingNo, memberNo, dstPhoto, dstNick, dstAge, dstArea, clubName }).sendToTarget();

			if (PreferenceStore.isMessageAlarm(appContext) == true) {
				if (alarmMessage == null
						|| (alarmMessage != null && alarmMessage
						.length() == 0))
					alarmMessage = "새로운 채팅이 들어왔습니다.";

				String chatBookingInfo = PreferenceStore
						.getGcmMsg(appContext);
				String[] chattemp = chatBookingInfo.split(",");
				// Setting targetUser here means a tap on the notification opens the room for this
				// sender. If another chat push arrives first, it is overwritten with the newer
				// sender.
				BookingViewActivity.targetUser = new UserInfo(
						Integer.parseInt(chattemp[0]), chattemp[1],
						chattemp[2], Integer.parseInt(chattemp[3]),
						chattemp[4]);
				if (msgType == null) {
					msgType = "1";
				}
				// Unlike uiHandler case 1, a non-numeric msg_type throws here, and the outer catch
				// ends handling before any notification is posted.
				BookingViewActivity.messageType = Integer.valueOf(msgType);
				// Set on both the foreground and the background path; bookingPending is set only
				// on the background path.
				chatPending = true;
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				notification.icon = R.drawable.icon_144;
				notification.tickerText = alarmMessage;
				notification.when = System.currentTimeMillis();
				
				if(isForeground == true)
				{
					Intent msgAlramIntent = new Intent(this, BookingViewActivity.class);
					msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 0, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
					notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
				}
				else
				{
					bookingPending = true;
					Intent msgAlramIntent = new Intent(this, StartActivity.class);
					msgAlramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pmsgAlramIntent = PendingIntent.getActivity(this, 7789, msgAlramIntent, PendingIntent.FLAG_ONE_SHOT);
					notification.setLatestEventInfo(appContext, appContext.getResources().getString(R.string.app_name),	alarmMessage,/*title*/pmsgAlramIntent);
				}
				// Id 7789 is shared by all chat notices, so a newer chat replaces the earlier one.
				notificationManager.notify(7789, notification);
				playRingerOrVibrate();
			}
				
			// Reached on both the in-room path and the notification path. With the screen off and
			// the alarm on, it sounds again and may show the off-screen alert.
			if (!isScreenOn3(appContext) && PreferenceStore.isMessageAlarm(appContext)) {
				playRingerOrVibrate();
				
				if(PreferenceStore.isMessageOffscreen(appContext) == true)
				{
					try
					{
						Intent i = new Intent(appContext, MessageAlertActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						appContext.startActivity(i);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}	
		}
		
		}
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public static void launchBookingScreen(Context ctx) {
		try
		{
			String chatBookingInfo = PreferenceStore
					.getGcmMsg(ctx);
			String[] chattemp = chatBookingInfo.split(",");
			BookingViewActivity.targetUser = new UserInfo(
					Integer.parseInt(chattemp[0]), chattemp[1],
					chattemp[2], Integer.parseInt(chattemp[3]),
					chattemp[4]);
			if (msgType == null) {
				msgType = "1";
			}
			BookingViewActivity.messageType = Integer.valueOf(msgType);
			chatPending = true;
			// Foreground opens BookingViewActivity and clears bookingPending; otherwise
			// StartActivity is opened with bookingPending set for it.
			if(isForeground == true)
			{
				bookingPending = false;
				Intent bookingIntent = new Intent(ctx, BookingViewActivity.class);
				bookingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pbookingIntent = PendingIntent.getActivity(ctx, 0, bookingIntent,
						PendingIntent.FLAG_ONE_SHOT);
				try {
					pbookingIntent.send();
				} catch(PendingIntent.CanceledException ce) {
					ce.printStackTrace();
				}
			}
			else
			{
				bookingPending = true;
				Intent bookingIntent = new Intent(ctx, StartActivity.class);
				PendingIntent pbookingIntent = PendingIntent.getActivity(ctx, 0, bookingIntent,
						PendingIntent.FLAG_ONE_SHOT);
				try {
					pbookingIntent.send();
				} catch(PendingIntent.CanceledException ce) {
					ce.printStackTrace();
				}
			}
			
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void launchTableDetail(Context ctx)
	{
		if(isForeground == true)
		{
			tableDetailPending = false;
			Intent mssgIntent = new Intent(ctx, TableDetailActivity.class);
			mssgIntent.putExtra("mem_no", memberNo);
			mssgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		else
		{
			// The background path sends mem_no to StartActivity without CLEAR_TOP, unlike the
			// foreground path.
			tableDetailPending = true;
			Intent mssgIntent = new Intent(ctx, StartActivity.class);
			mssgIntent.putExtra("mem_no", memberNo);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		NotificationManager myNotification = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotification.cancel(7800); 
	}
	
	public static void launchMyProfile(Context ctx)
	{
		if(isForeground == true)
		{
			profilePending = false;
			Intent mssgIntent = new Intent(ctx, MyProfileActivity.class);
			mssgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		else
		{
			profilePending = true;
			Intent mssgIntent = new Intent(ctx, StartActivity.class);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		NotificationManager myNotification = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotification.cancel(7790); 
		myNotification.cancel(7801);
	}
	
	public static void launchMeeting(Context ctx)
	{	
		if(isForeground == true)
		{
			meetingPending = true;
			Intent mssgIntent = new Intent(ctx, MeetingActivity.class);
			mssgIntent.putExtra("managerMetting", "");
			mssgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		else
		{
			meetingPending = true;
			Intent mssgIntent = new Intent(ctx, StartActivity.class);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		NotificationManager myNotification = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotification.cancel(7791); 
	}
	
	public static void launchWhoList(Context ctx)
	{
		if(isForeground == true)
		{
			votePending = false;
			Intent mssgIntent = new Intent(ctx, WhoListActivity.class);
			mssgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		else
		{
			votePending = true;
			Intent mssgIntent = new Intent(ctx, StartActivity.class);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		NotificationManager myNotification = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotification.cancel(7792); 
	}
	

	public static void launchRealMeeting(Context ctx)
	{
		Log.d("trace2", "showRealTimeMeeting");
		if(isForeground == true)
		{
			realMeetingPending = true;
			Log.d("trace2", "if");
			Intent mssgIntent = new Intent(ctx, RealMeetingActivity.class);
			mssgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		else
		{
			realMeetingPending = true;
			Log.d("trace2", "else");
			Intent mssgIntent = new Intent(ctx, StartActivity.class);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		NotificationManager myNotification = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotification.cancel(7793);
		myNotification.cancel(7795); 
	}
	

	public static void launchRealMeetingReply(Context ctx)
	{
		Log.d("trace2", "showRealTimeMeeting2");
		if(isForeground == true)
		{
			replyPending = true;
			Intent mssgIntent = new Intent(ctx, RealMeetingActivity.class);
			mssgIntent.putExtra("reply", true);
			Log.d("trace2", "if");
			mssgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		else
		{
			replyPending = true;
			Log.d("trace2", "else");
			Intent mssgIntent = new Intent(ctx, StartActivity.class);
			PendingIntent msssageIntent = PendingIntent.getActivity(ctx, 0,	mssgIntent, PendingIntent.FLAG_ONE_SHOT);
			try {
				msssageIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
		NotificationManager myNotification = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		myNotification.cancel(7793);
	}
	

	@SuppressWarnings("deprecation")
	public static boolean isScreenOn3(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * Returns ComponentName.toString(), a ComponentInfo{package/class} form, so it cannot be
	 * compared with Class.getName() the way getTopActivityClassName's result is.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
		return info.get(0).topActivity.toString();
	}
	
	/**
	 * Returns "" when no task is reported; otherwise it returns the class name of the top
	 * activity.
	 */
	private String getTopActivityClassName(Context c) {
		ActivityManager m = (ActivityManager) c .getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most one task. On newer Android it reports only this app's
		// own tasks, which still covers the comparisons with this app's activities.
		List<ActivityManager.RunningTaskInfo> tasks = m.getRunningTasks(1);
		if(tasks.size() > 0) {
			return tasks.get(0).topActivity.getClassName();
		} else {
			return "";
		}
	}
	
	/**
	 * Alerts according to the ringer mode: the default notification sound in normal mode, a 500 ms
	 * vibration in vibrate mode, and nothing in silent mode. Any failure is printed, so a sound
	 * problem does not interrupt message handling.
	 */
	private void playRingerOrVibrate() {
		try {
			AudioManager aManager = (AudioManager)appContext.getSystemService(AUDIO_SERVICE);

			// 1, 벨 소리 모드
			if (aManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				// The URI is null when no default notification sound is set; the null check below
				// then skips playback.
				Uri ris = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_NOTIFICATION);
				Ringtone rt = RingtoneManager.getRingtone(appContext, ris);
				if (rt != null && ris != null)
					rt.play();
				// 2. 진동 모드
			} else if (aManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

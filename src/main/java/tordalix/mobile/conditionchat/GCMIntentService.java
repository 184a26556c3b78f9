/*
 * Turns each GCM push into one of three things: an in-place refresh of the screen on top, a
 * status-bar notification, or a forced logout. onMessage hands the intent to showMessage, which
 * copies its extras into static fields and tests the extra keys in a fixed order. Screen updates
 * go through uiHandler as numbered messages, each carrying a snapshot of those fields. Tapping a
 * notification sends a broadcast, and the static show* methods open the matching screen directly
 * when isForeground is true, or open StartActivity with a *Pending flag set otherwise, then cancel
 * that notification by id. onRegistered reports the registration key to the server for a logged-in
 * user.
 */
package tordalix.mobile.conditionchat;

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

import com.google.android.gcm.GCMBaseIntentService;

import tordalix.app.ads.AdManager;
import tordalix.app.libs.LibsApplication;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.app.libs.network.HttpProtocol;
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

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Read by handler case 4 and by every show* method to choose between opening the screen
	 * directly and going through StartActivity. Nothing in this class changes it after its initial
	 * false.
	 */
	public static boolean isForeground = false;
	
	/**
	 * Set by showBookingView and showMyProfile: false when the screen was opened directly, true
	 * when StartActivity was launched instead. This class only writes these flags.
	 */
	public static boolean bookingPending = false;
	public static boolean profilePending = false;
	
	/**
	 * Unlike bookingPending and profilePending, these four are set to true on both branches of
	 * showMeeting, showWhoList, showRealTimeMeeting and showRealTimeMeetingReply.
	 */
	public static boolean meetingPending = false;
	public static boolean whoListPending = false;
	public static boolean realMeetingPending = false;
	public static boolean realMeetingReplyPending = false;
	
	/**
	 * bookingLaunchPending is set by every showBookingView call that gets past parsing.
	 * tableDetailPending follows the foreground rule in showTableDetail.
	 */
	public static boolean bookingLaunchPending = false;
	public static boolean tableDetailPending = false;

	private static final String LOG_TAG = "trace";
	/**
	 * Set on each push and on registration. alertUser and handler case 4 read it, so a push or
	 * registration must have run before either of them is used.
	 */
	private static Context appContext;

	private String registrationId;
	private boolean registered;
    /**
     * Passes the GCM sender id to the base service, which uses it when registering.
     */
    public GCMIntentService() {
       super("873727762534");
    }

    /**
     * Runs on the looper of the thread that created the service. Codes: 0 refreshes the real-time
     * meeting list, 1 appends to the open booking chat, 2 and 3 sync the chat list (3 also marks
     * it new), 4 logs out, 5 reloads table detail, 6 refreshes the profile. Cases 1 to 3 take the
     * push's values from the message, as a later push may overwrite the fields first.
     */
    private Handler uiHandler = new Handler() {
       // Every case except 4 first checks that the target screen's instance exists; if that screen
       // has closed before the message is handled, the message is dropped with no effect.
       @Override
       public void handleMessage(Message msg) {

          switch (msg.what) {
          case 0:
        	  if(RealMeetingActivity.getInstance() != null) {
        		  RealMeetingActivity.getInstance().refreshMeetingLists();
        	  }
        	  break;
          case 1:
        	  if (BookingViewActivity.getInstance() != null){
        		  // The payload order is fixed by the sender in showMessage: 0 to 4 are user id,
        		  // nick, photo, age and area; 5 is the message type; 6 is the content; 7 is the
        		  // date; 8 is the booking number. A type mismatch fails with ClassCastException.
        		  Object[] payload = (Object[]) msg.obj;
        		  BookingViewActivity.targetUser = new UserInfo((Integer) payload[0],(String) payload[1],(String) payload[2],(Integer) payload[3],(String) payload[4]);
        		  String type = (String) payload[5];
        		  
        		  // A missing type is treated as 1, and a non-numeric one also falls back to 1.
        		  // For example, "3" gives 3 and "x" gives 1.
        		  if ( type == null ){ type = "1";	}
        		  try {
                	  BookingViewActivity.messageType = Integer.valueOf(type);
                  } catch (Exception e) {
                	  BookingViewActivity.messageType = 1;
                  }
             	   BookingViewActivity.getInstance().appendMessage((String) payload[6],(String) payload[7],2
                			   ,BookingViewActivity.messageType);
        		  
        		  BookingViewActivity.getInstance().setBookingNo(String.valueOf(payload[8]));
        	  }
        	  break;
        	  
          case 2:
        	  if (ChatListActivity.getInstance() != null){
        		  Object[] payload = (Object[]) msg.obj;
        		  // The payload order here is booking number, member number, photo, nick, age,
        		  // area, club name, as built in showMessage.
        		  ChatListActivity.getInstance().syncTotalBooking((Integer) payload[0],(Integer) payload[1],(String) payload[2],(String) payload[3],(Integer) payload[4],(String) payload[5],false,(String) payload[6]);
        	  }
        	  break;
        	  
          case 3:
        	  if (ChatListActivity.getInstance() != null){
        		  Object[] payload = (Object[]) msg.obj;
        		  ChatListActivity.getInstance().syncTotalBooking((Integer) payload[0],(Integer) payload[1],(String) payload[2],(String) payload[3],(Integer) payload[4],(String) payload[5],true,(String) payload[6]);
        		  ChatListActivity.getInstance().syncNewBooking((Integer) payload[0],(Integer) payload[1],(String) payload[2],(String) payload[3],(Integer) payload[4],(String) payload[5],true,(String) payload[6]); 
        		  
        	  }
        	  break;
          case 4:
        	  // The stored user number is cleared whether or not the app is in front. From then
        	  // on, showMessage drops every push except another logout, until a new login stores a
        	  // number.
        	  PreferenceStore.setUserNo(appContext, -1);
        	  // The intro screen is launched first and MainActivity then closes the app's other
        	  // activities; this happens only when isForeground is true and a MainActivity
        	  // instance exists. In the background only the stored number is cleared.
        	  if( isForeground == true ) {
        			if(MainActivity.getInstance() != null) {
        				Intent intent = new Intent(appContext, IntroGenSelectActivity.class);
        				PendingIntent sender = PendingIntent.getActivity(appContext, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
        				try {
        					sender.send();
        				} catch (PendingIntent.CanceledException e) {
        					e.printStackTrace();
        				}
        				MainActivity.getInstance().finishAllActivities();
        			}
        		} 	  
        	  break;
          case 5:
        	  if( TableDetailActivity.getInstance() != null ) {
        		  TableDetailActivity.getInstance().reload();
        	  }
        	  break;
          case 6:
        	  if (MyProfileActivity.getInstance() != null) {
        		  MyProfileActivity.getInstance().refreshProfile();
        	  }
       	   	break; 
          }
       }
    };

    /**
     * Only the GCM receive action is handled. The ad calls are posted to the main looper, so they
     * run later on the main thread, while showMessage runs straight away on the calling thread.
     */
    @Override
    protected void onMessage(Context context, final Intent intent) {
    		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") ) {
            	Handler h = new Handler(getMainLooper());
    			h.post(new Runnable(){
    				@Override
    				public void run() {
    					AdManager.getInstance().reportDeviceStats(context, "");
    					// The market "google" gives the user key "google"; any other market gives
    					// "tstore".
    					AdManager.getInstance().setUserKey(((LibsApplication)getApplicationContext()).getAppConfig().getMarket().equals("google") ? "google" : "tstore");
    				}
    				 
    			});    
    			
    			
        		showMessage(context,intent);
        	
    		}
    }	

    @Override
    protected void onError(Context context, String errorId) {

       Log.d(LOG_TAG,"onError!! " + errorId);

    }

    /**
     * Saves the context for later alerts. Only for a logged-in user (number not -1), it sends the
     * device id, member number and new key to the server under "set.gcm", with no progress
     * display.
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	appContext = context;
    	Log.d(LOG_TAG,"onRegistered. regId : " + registrationId);
    	
    	int userNo = PreferenceStore.getUserNo(appContext);
    	if (userNo != -1) {
    		HttpProtocol http = new HttpProtocol(context);
    		http.setShowProgress(false);
    		http.addParam("device_id",DeviceInfo.getDeviceId(context));
    		http.addParam("mem_no", "" + userNo);
    		http.addParam("key", registrationId);
    		http.request("set.gcm");
    	}
    
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
       Log.d(LOG_TAG,"onUnregistered!! " + regId);

    }
    /**
     * These fields are static so that the static show* methods can read them. Each
     * push overwrites them, so they only ever describe the latest message.
     */
    private static int memberNo;
	private static String content;
	private static String regDate;
	private static int bookingNo;
	private static String msgType;
	private static String dstNick;
	private static String dstPhoto;
	private static int dstAge;
	private static String dstArea;
	private static boolean flag;
	
	private String clubName;
	
    /**
     * Dispatches one push, and the order of steps matters. Logout is honoured before the login
     * check. Next the extras are copied into the static fields, then the profile_comment and
     * my_profile checks run, each in its own try. Last comes the chain of other push kinds, where
     * the first key present wins and a push with none of them is taken for a chat message.
     */
    private void showMessage(Context context, Intent intent) {
       Log.d(LOG_TAG,"showMessage" + intent.getExtras());

		appContext = context;
		
		// Only the exact text "true" counts as a logout push.
		String userLogout = intent.getExtras().getString("user_logout");
		if(userLogout != null && userLogout.equals("true")) {
			uiHandler.sendEmptyMessage(4);
			return;
		}
		
    	
    	// With no stored user (-1), every other kind of push is dropped here.
    	if (PreferenceStore.getUserNo(context)==-1) 	return;
    	
    	// Computed once per push. The empty result returned when no task is reported matches no
    	// screen name, so every later check takes its notification path.
    	String tactName = getTopActivityClassName(context);
		
		
		
		// A missing or empty dst_no leaves memberNo holding the previous push's value, and
		// booking_no and dst_age below work the same way. These parseInt calls sit outside any
		// try, so a non-numeric value throws out of showMessage before any branch runs.
		if (intent.getExtras().getString("dst_no") == null ||
				intent.getExtras().getString("dst_no").toString().length()  <=0  ){
      	    	
		}
      	else{
      		memberNo = Integer.parseInt(intent.getExtras().getString("dst_no"));	
      	}  
      		// Unlike the numeric fields, these string fields become null when their extra is
      		// absent.
      		content= intent.getExtras().getString("content");
      		regDate = intent.getExtras().getString("reg_date");
   	
      		if (intent.getExtras().getString("booking_no") == null ||
      				intent.getExtras().getString("booking_no").toString().length()  <=0 ){
      			
      		}
      		else{
      			bookingNo = Integer.parseInt(intent.getExtras().getString("booking_no"));
      		}
   			msgType = intent.getExtras().getString("msg_type");
   			
   			dstNick = intent.getExtras().getString("dst_nick");
   			dstPhoto =  intent.getExtras().getString("dst_mphoto");
   			 
   			
   			if (intent.getExtras().getString("dst_age") == null ||
      				intent.getExtras().getString("dst_age").toString().length()  <=0 ){
   				
         	}
   			else{
   				dstAge = Integer.parseInt(intent.getExtras().getString("dst_age"));
   			}
   			
   			dstArea = intent.getExtras().getString("dst_area");
   			
   			// clubName is an instance field, unlike the static ones around it. It reaches the chat
   			// list only through the case 2 and case 3 payloads.
   			clubName =intent.getExtras().getString("club_name");
   			
   			
   	// When profile_comment is missing, equals throws and the empty catch lets control go on to the
   	// my_profile check. Any other exception in this block is also swallowed without a trace.
   	try {
        	String profileComment = intent.getExtras().getString("profile_comment");
        	boolean flag = profileComment.equals("Y");
  			  if( flag )	{
  			  	// With the message alarm off, this kind of push is silenced, not taken for a chat.
  			  	if( PreferenceStore.isMessageAlarm(context) == false ) return;
  					
  					// When the table detail screen for this same member is on top, it is reloaded
  					// in place instead of notified. The sound or vibration plays only if the
  					// screen is off.
  					if( tactName.equals(TableDetailActivity.class.getName()) ) {
  							if( TableDetailActivity.getInstance() != null && TableDetailActivity.getInstance().getMemNo() == memberNo) {
  								uiHandler.sendEmptyMessage(5);
  								if (isScreenOn2(context) == false) {
  									alertUser();
  								}
  								return;
  							}
  					}
  				
  					// Without alarm_msg, the notification shows an empty ticker.
  					String strTickerText = "";
  					if( intent.hasExtra("alarm_msg") ) {
  						strTickerText = intent.getExtras().getString("alarm_msg");
  					}

  					NotificationManager notimanager =   
  							(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
  					Notification notification = new Notification();   

  					// 상태바 아이콘지정
  					notification.icon = R.drawable.icon_144;
  					// 상태바 정보 표시
  					notification.tickerText = strTickerText;
  					notification.when = System.currentTimeMillis();

  					// Tapping sends this broadcast with request code 0. Notification id 7800 is
  					// the one that showTableDetail cancels.
  					Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.profile_comment");
  					PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
  							resultIntent, 0); 
  					notification.setLatestEventInfo(context, getResources().getString(R.string.app_name),strTickerText, resultPendingIntent);
  					notimanager.notify(7800, notification);  

  					alertUser();

  					return;
  				}

  		} catch (Throwable t) {
  		}
   			
   			
   			
   	try {
       	// Works like the profile_comment block and falls through the same way when the extra is
       	// missing. It uses its own id 7801, which showMyProfile cancels, and the in-place refresh
       	// (code 6) needs only MyProfileActivity on top, with no member check.
       	String meProfile = intent.getExtras().getString("my_profile");
       	boolean flag = meProfile.equals("Y");
    			  if( flag )	{
    			  	if( PreferenceStore.isMessageAlarm(context) == false ) return;
 	 					if( tactName.equals(MyProfileActivity.class.getName()) ) {   // 내프로필표시

							uiHandler.sendEmptyMessage(6);
							if (isScreenOn2(context) == false) {
								alertUser();
							}
						
	 							return;
	 					}
    				
	 				String strTickerText = "";
	 					if( intent.hasExtra("alarm_msg") ) {
	 						strTickerText = intent.getExtras().getString("alarm_msg");
	 					}

	 					NotificationManager notimanager =   
	 							(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	 					Notification notification = new Notification();   

	 					// 상태바 아이콘지정
	 					notification.icon = R.drawable.icon_144;
	 					// 상태바 정보 표시
	 					notification.tickerText = strTickerText;
	 					notification.when = System.currentTimeMillis();

	 					Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.myprofile");
	 					PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
	 							resultIntent, 0); 
	 					notification.setLatestEventInfo(context, getResources().getString(R.string.app_name),
	 							strTickerText, resultPendingIntent);
	 					notimanager.notify(7801, notification);  

	 					alertUser();
	 				
	 					return;
	 			}

	 		} catch (Throwable t) {
	 		} 				
   			
   			
   																			
   	// From here each push kind is tried in turn and the first key present wins. Presence alone is
   	// enough, so any value of mphoto_auth, meeting_recv or vote_good counts. Any exception in this
   	// chain is printed and the rest of the push is skipped.
   	try {
		String strPhotoAuth = intent.getExtras().getString("mphoto_auth");
		
		// 대표사진
	    if( strPhotoAuth != null ) {
	    	if( PreferenceStore.isMessageAlarm(context) == false ) return;
			String strTickerText = "";
			if( intent.hasExtra("alarm_msg") ) {
				strTickerText = intent.getExtras().getString("alarm_msg");
			} else {
				strTickerText = "대표사진 인증이 처리되었습니다.";
			}

			NotificationManager notimanager =   
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();   

			// 상태바 아이콘지정
			notification.icon = R.drawable.icon_144;
			// 상태바 정보 표시
			notification.tickerText = strTickerText;
			notification.when = System.currentTimeMillis();

			Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.photoauth");
			PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
					resultIntent, 0); 
			notification.setLatestEventInfo(context, getResources().getString(R.string.app_name) , strTickerText, resultPendingIntent);
			// showMyProfile cancels 7790 together with 7801.
			notimanager.notify(7790, notification);  

			alertUser();
	    } else 
// 연락처 묻기
		if( intent.getExtras().getString("meeting_recv") != null )	{
			if( PreferenceStore.isMessageAlarm(context) == false ) return;
			String strTickerText = "";
			if( intent.hasExtra("alarm_msg") ) {
				strTickerText = intent.getExtras().getString("alarm_msg");
			} else {
				strTickerText = "새로운 연락처 묻기가 도착했습니다.";
			}

			NotificationManager notimanager =   
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();   

			// 상태바 아이콘지정
			notification.icon = R.drawable.icon_144;
			// 상태바 정보 표시
			notification.tickerText = strTickerText;
			notification.when = System.currentTimeMillis();

			Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.meeting");
			PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
					resultIntent, 0); 
			notification.setLatestEventInfo(context, getResources().getString(R.string.app_name), strTickerText, resultPendingIntent);
			// showMeeting cancels 7791.
			notimanager.notify(7791, notification);  

			alertUser();
	    } else 
// 누군가 조아해요
		if( intent.getExtras().getString("vote_good") != null )	{
			if( PreferenceStore.isMessageAlarm(context) == false ) return;
			String strTickerText = "";
			if( intent.hasExtra("alarm_msg") ) {
				strTickerText = intent.getExtras().getString("alarm_msg");
			} else {
				strTickerText = "누군가 당신의 프로필을 좋아합니다.";
			}

			NotificationManager notimanager =   
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();   

			// 상태바 아이콘지정
			notification.icon = R.drawable.icon_144;
			// 상태바 정보 표시
			notification.tickerText = strTickerText;
			notification.when = System.currentTimeMillis();

			Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.whois");
			PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
					resultIntent, 0); 
			notification.setLatestEventInfo(context, getResources().getString(R.string.app_name), strTickerText, resultPendingIntent);
			// showWhoList cancels 7792.
			notimanager.notify(7792, notification);  

			alertUser();
	    } else
// 실시간만남 전용	    	
	    if( (intent.getExtras().getString("yn_choice_time") != null ||
	    	     intent.getExtras().getString("yn_result_time") != null ||
	    	     intent.getExtras().getString("yn_realtime_timeover") != null) )	
	    {
	    	// Any of the three realtime keys leads here. With RealMeetingActivity on top, the
	    	// lists refresh in place; otherwise the notice uses alarm_msg as its text, which may
	    	// be null.
	    	if( PreferenceStore.isMessageAlarm(context) == false ) return;
			if( tactName.equals(RealMeetingActivity.class.getName()) ) {
	  			  uiHandler.sendEmptyMessage(0);
				// 화면 On 상태인지 체크
					if (isScreenOn2(context) == false) {
						alertUser();
					}
			} else {
				NotificationManager notimanager =   
						(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();   

				// 상태바 아이콘지정
				notification.icon = R.drawable.icon_144;
				// 상태바 정보 표시
				notification.tickerText = intent.getExtras().getString("alarm_msg");
				notification.when = System.currentTimeMillis();

				Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.realtime_meeting");
				PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
						resultIntent, 0); 
				notification.setLatestEventInfo(context, getResources().getString(R.string.app_name),  intent.getExtras().getString("alarm_msg") , resultPendingIntent);
				// The reply case below posts under the same id 7793, so a later notice of either
				// kind replaces the earlier one in the status bar.
				notimanager.notify(7793, notification);  
	
				alertUser();
			}
	    } else 
	    if( intent.getExtras().getString("yn_realtime_meet_reply") != null )
	    {     
	    	if( PreferenceStore.isMessageAlarm(context) == false ) return;
			if( tactName.equals(RealMeetingActivity.class.getName()) ) {
	  			  uiHandler.sendEmptyMessage(0);
				// 화면 On 상태인지 체크
					if (isScreenOn2(context) == false) {
						alertUser();
					}
			} else {
				NotificationManager notimanager =   
						(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();   

				// 상태바 아이콘지정
				notification.icon = R.drawable.icon_144;
				// 상태바 정보 표시
				notification.tickerText = intent.getExtras().getString("alarm_msg");
				notification.when = System.currentTimeMillis();

				Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.realtime_meeting");
				resultIntent.putExtra("reply", true);

				// PendingIntents that differ only in extras count as the same one, so the reply
				// has its own request code and the other realtime_meeting notices never carry it.
				PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 1,
						resultIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
				notification.setLatestEventInfo(context, getResources().getString(R.string.app_name),  intent.getExtras().getString("alarm_msg") , resultPendingIntent);
				notimanager.notify(7793, notification);  
	
				alertUser();
			}
	    }
	    else if(intent.getStringExtra("yn_auto_join")!=null)
	    {     
				// Auto-join notices skip both the message-alarm check and alertUser, so they
				// appear without the app's own sound even with the alarm off.
				NotificationManager notimanager =   
						(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();   

				// 상태바 아이콘지정
				notification.icon = R.drawable.icon_144;	
				// 상태바 정보 표시
				
				String alarm_msg="실시간 미팅 자동 참여 완료!";
				// alarm_msg replaces the default text only when it is non-empty.
				if(intent.getExtras().getString("alarm_msg")!=null&& intent.getExtras().getString("alarm_msg").toString().length()>0 ){
					alarm_msg= intent.getExtras().getString("alarm_msg");
				}

				notification.tickerText =alarm_msg ;
				notification.when = System.currentTimeMillis();

				Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.realtime_meeting");

				PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
						resultIntent, 0); 
				
				notification.setLatestEventInfo(context, getResources().getString(R.string.app_name),   alarm_msg , resultPendingIntent);
				// showRealTimeMeeting cancels 7795 along with 7793.
				notimanager.notify(7795, notification);  
	    }
	    else {
	      	// Stores the sender for showBookingView, which later splits it on commas. A missing
	      	// dst_no or dst_age is stored as the value kept from an earlier push (0 before any).
	      	PreferenceStore.setGcmMsg(context, ""+memberNo,dstNick,dstPhoto,""+dstAge,dstArea);
	    	 
	      	// The open conversation is refreshed in place only when it is in front and with this push's sender.
	      	// Code 1 appends the message, and code 2 syncs the chat list without marking it new.
	      	if( BookingViewActivity.visible && tactName.equals(BookingViewActivity.class.getName()) 
  				  && memberNo == BookingViewActivity.targetUser.getUserId()
  			  ) {  
  			  
	      		// The two arrays put nick and photo in different orders: nick before photo here,
	      		// photo before nick in the chat-list payload. Each order must match the casts in
	      		// its handler case.
	      		uiHandler.obtainMessage(1, new Object[] { memberNo, dstNick, dstPhoto, dstAge, dstArea,
	      				msgType, content, regDate, bookingNo }).sendToTarget();
	  			uiHandler.obtainMessage(2, new Object[] { bookingNo, memberNo, dstPhoto, dstNick, dstAge, dstArea, clubName }).sendToTarget();
	 			// 화면 On 상태인지 체크
	 				if (isScreenOn2(context) == false) {
	 					alertUser();
	 				}
	 		} else  {

	 			// Otherwise the chat list is synced and marked new whatever the alarm setting;
	 			// only the notification and the sound depend on that setting.
	 			uiHandler.obtainMessage(3, new Object[] { bookingNo, memberNo, dstPhoto, dstNick, dstAge, dstArea, clubName }).sendToTarget();
	 		
	  		if( PreferenceStore.isMessageAlarm(context) ) {
	  			NotificationManager notimanager =   
	  					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	  			Notification notification = new Notification();   
	  			notification.icon = R.drawable.icon_144;		// 상태바 아이콘지정
	  			// 상태바 정보 표시
	  			notification.tickerText = "새로운 채팅이 들어왔습니다.";
	  			notification.when = System.currentTimeMillis();
	  			
	  				Intent resultIntent = new Intent( "tordalix.mobile.conditionchat.message");
	  				PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0,
	  						resultIntent, 0); 
	  				notification.setLatestEventInfo(context, getResources().getString(R.string.app_name),"새로운 채팅이 들어왔습니다.", resultPendingIntent);
	  				// Notification 7789 opens through the "message" broadcast. None of the show*
	  				// methods in this class cancels it.
	  				notimanager.notify(7789, notification);  
	  				
	  				// Marks the chat tab as selected on MainActivity when an instance exists.
	  				if (MainActivity.getInstance() != null) {
	  					MainActivity.getInstance().setChatTabSelected(true);
	  					Log.e("111", "MainActivity.getInstance()"+MainActivity.getInstance().isChatTabSelected());
	  					
	  				}
	       			alertUser();
	       		}

		 			// With the screen off and the alarm on, alertUser runs again after the call
		 			// above. If off-screen alerts are also enabled, MessageAlertActivity is
		 			// started; NEW_TASK is required to start an activity from a service context.
		 			if (isScreenOn2(context) == false) {
		 				if (PreferenceStore.isMessageAlarm(context)) {
		   				alertUser();
		   				if (PreferenceStore.isMessageOffscreen(context)) {
		   					try {
		   						Intent i = new Intent(context, MessageAlertActivity.class);
		   						context.startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		   					} catch (Exception e) {
		   						e.printStackTrace();	
		   					}
		   				}
		   			}
		   		}
	  		}
	   	}		
     	
    } catch (Throwable t) {
       t.printStackTrace();
    }
   
    }


   
    
    /**
     * Plays the default notification sound in normal ringer mode, vibrates for 500 ms in vibrate
     * mode, and does nothing when silent. It reads appContext, so showMessage must have stored a
     * context first. Any failure, including a null appContext, is printed and ignored.
     */
    private void alertUser() {
       try {
          Uri notiUri = null;
          AudioManager audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);

          switch (audioManager.getRingerMode()) {
          case AudioManager.RINGER_MODE_NORMAL:
             notiUri = RingtoneManager
                   .getActualDefaultRingtoneUri(appContext,
                         RingtoneManager.TYPE_NOTIFICATION);
             Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                   notiUri);

             // Both checks are needed: the default URI is null when no notification sound is set,
             // and getRingtone can also return null.
             if (ringtone != null&&notiUri!=null) {
                ringtone.play();
             }
             break;

          case AudioManager.RINGER_MODE_VIBRATE:
             Vibrator vibrator = (Vibrator) appContext
                   .getSystemService(Context.VIBRATOR_SERVICE);
             vibrator.vibrate(500);
             break;

          case AudioManager.RINGER_MODE_SILENT:
             break;
          }
       } catch (Throwable t) {
          t.printStackTrace();
       }
    }
    
    /**
     * Returns true while the screen is on. After an in-place refresh, callers play an alert only
     * when this returns false.
     */
    public static boolean isScreenOn2(Context context) {
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }
    

    /**
     * Returns the top activity's ComponentName in its toString form, not the bare class name that
     * getTopActivityClassName returns, so its result will not equal the class names that
     * showMessage compares against. It assumes at least one running task; with none, get(0)
     * throws.
     */
    public static String getTopActivityName(Context context) {
      @SuppressWarnings("deprecation")
    
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
      return runningTaskInfo.get(0).topActivity.toString();
    }
    

	/**
	 * Opens the chat with the sender saved by showMessage, splitting the saved text on commas into
	 * id, nick, photo, age and area. For example, "12,nick,p.jpg,25,area" gives user 12, age 25. A
	 * non-numeric id or age, fewer than five parts, or a non-numeric msgType is caught and
	 * printed, and nothing is opened.
	 */
	public static void showBookingView(Context context){
		
		try {
			String msg[] = PreferenceStore.getGcmMsg(context).split(",");
			
			BookingViewActivity.targetUser = new UserInfo(Integer.parseInt(msg[0]),msg[1],msg[2],Integer.parseInt(msg[3]),msg[4]);
			
			
			// msgType is the latest push's type, not one saved with the sender. Null becomes 1.
			if ( msgType == null ){ msgType = "1";	}
			BookingViewActivity.messageType = Integer.valueOf(msgType);
			
			// Set before the branch, so it is true whichever way the screen is opened.
			bookingLaunchPending = true;
			
			if( isForeground == true ) {
				bookingPending = false;
				Intent intent = new Intent(context, BookingViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
				try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
			}else{
				bookingPending = true;

				PendingIntent sender = PendingIntent.getActivity(context, 0,  new Intent(context, StartActivity.class), PendingIntent.FLAG_ONE_SHOT);
				try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	        
			}
			

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens table detail for memberNo, the sender of the latest push that carried dst_no. It
	 * passes that number as mem_no to whichever activity is launched, then clears notification
	 * 7800.
	 */
	public static void showTableDetail(Context context) {
		
		if( isForeground == true ) {
			tableDetailPending = false;
			Intent intent = new Intent(context, TableDetailActivity.class);
			intent.putExtra("mem_no", memberNo);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
			
		} else {
			tableDetailPending = true;
		       
	        Intent intent = new Intent(context, StartActivity.class);
	        intent.putExtra("mem_no", memberNo);
	        PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
	        try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	        
		}
		
		NotificationManager notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7800);
	}
	
	/**
	 * Clears both the photo-auth notice 7790 and the my_profile notice 7801 after opening the
	 * profile or StartActivity.
	 */
	public static void showMyProfile(Context context) {
		if( isForeground == true ) {
			profilePending = false;
			Intent intent = new Intent(context, MyProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
		} else {
			profilePending = true;

			PendingIntent sender = PendingIntent.getActivity(context, 0,  new Intent(context, StartActivity.class), PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	 
		}
		NotificationManager notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7790);
        notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7801);
	}
	
	/**
	 * Opens MeetingActivity with an empty managerMetting extra when in front, otherwise
	 * StartActivity, and then clears 7791.
	 */
	public static void showMeeting(Context context) {
		if( isForeground == true ) {
			meetingPending = true;
			Intent intent = new Intent(context, MeetingActivity.class);
			intent.putExtra("managerMetting", "");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
		} else {
			meetingPending = true;
			PendingIntent sender = PendingIntent.getActivity(context, 0,  new Intent(context, StartActivity.class), PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	 
		}
		NotificationManager notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7791);
	}

	/**
	 * Opens WhoListActivity when in front, otherwise StartActivity, and then clears the vote_good
	 * notice 7792.
	 */
	public static void showWhoList(Context context) {
		if( isForeground == true ) {
			whoListPending = true;
			Intent intent = new Intent(context, WhoListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
		} else {
			whoListPending = true;
			PendingIntent sender = PendingIntent.getActivity(context, 0,  new Intent(context, StartActivity.class), PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	 
		}
		NotificationManager notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7792);
	}
	
	/**
	 * Clears both 7793 and 7795, the realtime and auto-join notices.
	 */
	public static void showRealTimeMeeting(Context context) {
		Log.d("trace2","showRealTimeMeeting");
		if( isForeground == true ) {
			realMeetingPending = true;
			Log.d("trace2","if");
			Intent intent = new Intent(context, RealMeetingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
		} else {
			realMeetingPending = true;
			Log.d("trace2","else");
			PendingIntent sender = PendingIntent.getActivity(context, 0,  new Intent(context, StartActivity.class), PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	 
		}
		NotificationManager notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7793);
        notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7795);
	}
	/**
	 * Like showRealTimeMeeting, except that it passes reply=true to RealMeetingActivity, sets
	 * realMeetingReplyPending, and clears only 7793. The StartActivity path gets no reply extra,
	 * only the flag.
	 */
	public static void showRealTimeMeetingReply(Context context) {
		Log.d("trace2","showRealTimeMeeting2");
		if( isForeground == true ) {
			realMeetingReplyPending = true;
			Intent intent = new Intent(context, RealMeetingActivity.class);
			intent.putExtra("reply", true);
			Log.d("trace2","if");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent sender = PendingIntent.getActivity(context, 0,  intent, PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
		} else {
			realMeetingReplyPending = true;
			Log.d("trace2","else");
			PendingIntent sender = PendingIntent.getActivity(context, 0,  new Intent(context, StartActivity.class), PendingIntent.FLAG_ONE_SHOT);
			try { sender.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	 
		}
		NotificationManager notimanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notimanager.cancel(7793);
	}
	/**
	 * Returns "" when no running task is reported.
	 */
	private String getTopActivityClassName(Context context) {
		// Requests only the single top task. showMessage compares the bare class name with each
		// screen's Class.getName().
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList.size() > 0) {
			return taskList.get(0).topActivity.getClassName();
		}
		return "";
	}
}

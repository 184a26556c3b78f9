/*
 * Keeps the app's persistent settings and per-user state in the default SharedPreferences, each
 * value under a fixed string key shared by a static setter and getter. Every setter opens an
 * editor, puts its value and calls commit(), which writes synchronously; the returned success flag
 * is ignored. Each getter passes its own default, so a value that was never written reads as that
 * default. Some keys carry a suffix such as an id, room number or sequence, giving one entry per
 * suffix. The class also swaps pairs of labels and records whether the app's signing certificate
 * is the SDK debug one.
 */
package tordalix.mobile.conditionchat.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class PreferenceStore {
	public static final String gcmSenderId = "YOUR_GCM_SENDER_ID";
	public static final String serverKey = "YOUR_SERVER_KEY";
	public static final String marketGoogle = "google";
	public static final String marketTstore = "tstore";
	public static final String storeGoogle = "google";
	/**
	 * Subject of the certificate made by the Android SDK's debug keystore; saveDebugMode compares
	 * the app's first signing certificate against it.
	 */
	private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");
	/**
	 * These are plain mutable statics and are not saved to preferences, so a change lasts only
	 * until the process ends.
	 */
	public static int defaultChatType = 2;
	public static int defaultLevel = 1;

	/**
	 * commit() finishes the disk write before returning; here and in every other setter its
	 * boolean result is not checked.
	 */
	public static void setLifeMember(Context context, boolean isLifeMember) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean("isLifeMember", isLifeMember);
		edit.commit();
	}

	/**
	 * Reads false until setLifeMember has stored a value.
	 */
	public static boolean isLifeMember(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// default_alarm only holds the fallback value; several getters reuse that name for
		// unrelated flags.
		boolean default_alarm = false;
		return pref.getBoolean("isLifeMember", default_alarm);
	}

	public static void setChatNeedFam(Context context, String chatNeedFam) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("chat_need_fam", chatNeedFam);
		edit.commit();
	}

	/**
	 * Returns null if never set.
	 */
	public static String getChatNeedFam(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		return pref.getString("chat_need_fam", default_value);
	}

	/**
	 * There is one entry per room number, so room 7 uses the key createRealChatRoomTime-7; nothing
	 * in this class removes these entries.
	 */
	public static void setChatRoomTime(Context context, int roomNo, String createRealChatRoomTime) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("createRealChatRoomTime-" + roomNo, createRealChatRoomTime);
		edit.commit();
	}

	/**
	 * Null for a room with no stored time.
	 */
	public static String getChatRoomTime(Context context, int roomNo) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		return pref.getString("createRealChatRoomTime-" + roomNo, default_value);
	}

	public static void setAutoCreateRoom(Context context, boolean isAutoCreateRoom) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean("auto_create_room", isAutoCreateRoom);
		edit.commit();
	}

	/**
	 * Defaults to true until setAutoCreateRoom stores false.
	 */
	public static boolean isAutoCreateRoom(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_alarm = true;
		return pref.getBoolean("auto_create_room", default_alarm);
	}

	public static void setPhoneNum(Context context, String phoneNum) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("set_phone_num", phoneNum);
		edit.commit();
	}

	public static String getPhoneNum(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		// Null until a phone number is stored.
		return pref.getString("set_phone_num", default_value);
	}

	public static void setMessageAlarmIndex(Context context, int messageAlarmIdx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putInt("message_alarm_idx", messageAlarmIdx);
		edit.commit();
	}

	/**
	 * Reads 0 when no index was stored.
	 */
	public static int getMessageAlarmIndex(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int default_value = 0;
		return pref.getInt("message_alarm_idx", default_value);
	}

	/**
	 * The id becomes part of the key, giving one flag per id; a null id is concatenated as the
	 * text null, so all null ids share the key contact_noti_login-null.
	 */
	public static void setContactNotiLogin(Context context, String id, boolean isLogin) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean("contact_noti_login-" + id, isLogin);
		edit.commit();
	}

	public static boolean isContactNotiLogin(Context context, String id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_alarm = false;
		return pref.getBoolean("contact_noti_login-" + id, default_alarm);
	}

	/**
	 * Replaces the stored count rather than adding to it; to record one more click, read
	 * getContactNotiClickCount, for example 2, and write back 3.
	 */
	public static void setContactNotiClickCount(Context context, String id, int clickCnt) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putInt("contact_noti_click_cnt-" + id, clickCnt);
		edit.commit();
	}

	/**
	 * Reads 0 for an id with no stored count.
	 */
	public static int getContactNotiClickCount(Context context, String id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int default_value = 0;
		return pref.getInt("contact_noti_click_cnt-" + id, default_value);
	}

	public static void setContactNotiTime(Context context, String id, String time) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("contact_noti_time-" + id, time);
		edit.commit();
	}

	/**
	 * Null when no time was stored for this id.
	 */
	public static String getContactNotiTime(Context context, String id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		return pref.getString("contact_noti_time-" + id, default_value);
	}

	public static void setSendHeart(Context context, boolean isSendHeart) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean("send_heart", isSendHeart);
		edit.commit();
	}

	public static boolean isSendHeart(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_alarm = false;
		return pref.getBoolean("send_heart", default_alarm);
	}

	public static void setChoiceIdx(Context context, int choiceIdx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putInt("choice_idx", choiceIdx);
		edit.commit();
	}

	/**
	 * Reads -1 when nothing has been chosen, a value outside any array index.
	 */
	public static int getChoiceIdx(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("choice_idx", -1);
	}

	/**
	 * Keyed per sequence number, in the same way as the room and group meeting entries.
	 */
	public static void setMeetingPopupClickCount(Context context, int seq, int clickCount) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putInt("meeting_popup_click_cnt-" + seq, clickCount);
		edit.commit();
	}

	public static int getMeetingPopupClickCount(Context context, int seq) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int default_value = 0;
		return pref.getInt("meeting_popup_click_cnt-" + seq, default_value);
	}

	public static void setGroupMeetingTime(Context context, int seq, String time) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		// Sequence 12, for example, is stored under groupMeetingTime-12.
		edit.putString("groupMeetingTime-" + seq, time);
		edit.commit();
	}

	/**
	 * Null for a sequence with no stored time.
	 */
	public static String getGroupMeetingTime(Context context, int seq) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		return pref.getString("groupMeetingTime-" + seq, default_value);
	}

	public static void setUserNo(Context context, int userNo) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putInt("user_no", userNo);
		edit.commit();
	}

	/**
	 * Reads -1 when no user number was stored.
	 */
	public static int getUserNo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("user_no", -1);
	}

	public static void setUserGen(Context context, String userGen) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("user_gen", userGen);
		edit.commit();
	}

	public static String getUserGen(Context context) {
		// Returns "M" when no value has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("user_gen", "M");
	}

	public static void setUserEmail(Context context, String email) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("user_email", email);
		edit.commit();
	}

	public static String getUserEmail(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("user_email", null);
	}

	public static void setMessageAlarm(Context context, boolean flag) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = pref.edit();
        edit.putBoolean("message_alarm", flag);
        edit.commit();
    }

    /**
     * Defaults to true until setMessageAlarm stores false.
     */
    public static boolean isMessageAlarm(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean default_alarm = true;
        return pref.getBoolean("message_alarm", default_alarm);
    }

    /**
     * Both keys go through one editor and one commit, so they are written together; setLoginId and
     * setLoginPwd each change only one of them.
     */
    public static void saveLoginCredentials(Context context, String loginId, String password) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = pref.edit();
        edit.putString("loginId", loginId);
        edit.putString("loginPwd", password);
        edit.commit();
    }

    public static void setLoginPwd(Context context, String password) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor edit = pref.edit();
    	edit.putString("loginPwd", password);
    	edit.commit();
    }

    public static void setLoginId(Context context, String loginId) {
    	// Same write as the two-step form used elsewhere, chained on one line.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString("loginId", loginId).commit();
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("logged_in", loggedIn).commit();
    }

    public static void setAccessToken(Context context, String accessToken) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", accessToken).commit();
    }

    public static void setAutoSaveAccount(Context context, boolean autoSaveAccount) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor edit = pref.edit();
    	edit.putBoolean("autoSaveAccount", autoSaveAccount);
    	edit.commit();
    }

    /**
     * Defaults to true until setAutoSaveAccount stores false.
     */
    public static boolean isAutoSaveAccount(Context context) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean _default = true;
        return pref.getBoolean("autoSaveAccount", _default);
    }

	/**
	 * Always returns a two-element array, id first and then password, with null in any slot that
	 * was never stored.
	 */
	public static String[] getLoginCredentials(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String[] credentials = new String[] {
				pref.getString("loginId", null),
				pref.getString("loginPwd", null),
		};
		return credentials;
	}

	public static void setAlertReview(Context context, boolean isAlertReview) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean("alert_review", isAlertReview);
		edit.commit();
	}

	/**
	 * Reads false by default, as isAlertMeeting does.
	 */
	public static boolean isAlertReview(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_alarm = false;
		return pref.getBoolean("alert_review", default_alarm);
	}

	public static void setAlertMeeting(Context context, boolean isAlertMeeting) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean("alert_meeting", isAlertMeeting);
		edit.commit();
	}

	public static boolean isAlertMeeting(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_alarm = false;
		return pref.getBoolean("alert_meeting", default_alarm);
	}

	/**
	 * Joins the five values with commas into one string in parameter order, and a null argument
	 * appears as the text null; the parts can be split back apart only if none of them contains a
	 * comma.
	 */
	public static void setGcmMsg(Context context, String seq, String family, String gcmMsg, String gModel,
								 String category) {
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    Editor edit = pref.edit();
	    edit.putString("gcm_msg", seq + "," + family + "," + gcmMsg + "," + gModel + "," + category);
	    edit.commit();
	}

	/**
	 * Returns the comma-joined string written by setGcmMsg, or null if none was written.
	 */
	public static String getGcmMsg(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		return pref.getString("gcm_msg", default_value);
	}

	public static void setInstallByCom(Context context, String installByCom) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = pref.edit();
        edit.putString("install_by_com", installByCom);
        edit.commit();
    }

    public static String getInstallByCom(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String default_install = null;
        // Null until setInstallByCom stores a value.
        return pref.getString("install_by_com", default_install);
    }

	public static void setAutoJoin(Context context, boolean autoJoin) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = pref.edit();
        edit.putBoolean("auto_join", autoJoin);
        edit.commit();
    }

    /**
     * Defaults to true, like isMessageOffscreen below.
     */
    public static boolean isAutoJoin(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean default_join = true;
        return pref.getBoolean("auto_join", default_join);
    }

	public static void setMessageOffscreen(Context context, boolean offscreen) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = pref.edit();
        edit.putBoolean("message_offscreen", offscreen);
        edit.commit();
    }

    public static boolean isMessageOffscreen(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean default_offscreen = true;
        return pref.getBoolean("message_offscreen", default_offscreen);
    }

    /**
     * Swaps each of six labels with its partner in both directions, so applying it twice gives
     * back any of the twelve known labels. Any other label gives an empty string, and a null label
     * throws NullPointerException on the first equals call.
     */
    public static String reverseLabel(String label) {
		if(label.equals("매스")) return "낯선사람";
		else
		if(label.equals("에이블")) return "이웃사람";
		else
		if(label.equals("NB")) return "솔로탈출";
		else
		if(label.equals("밤과음악사이")) return "심쿵남녀";
		else
		if(label.equals("팬텀")) return "썸남썸녀";
		else
		if(label.equals("명화")) return "연결고리";
		else
		if(label.equals("낯선사람")) return "매스";
		else
		if(label.equals("이웃사람")) return "에이블";
		else
		if(label.equals("솔로탈출")) return "NB";
		else
		if(label.equals("심쿵남녀")) return "밤과음악사이";
		else
		if(label.equals("썸남썸녀")) return "팬텀";
		else
		if(label.equals("연결고리")) return "명화";

		return "";
	}

	/**
	 * Reads the app's signing certificate through the package manager, parses it as X.509 and
	 * stores whether its subject equals debugCertPrincipal.
	 */
	public static void saveDebugMode(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			int flags = PackageManager.GET_SIGNATURES;
			// GET_SIGNATURES is what makes packageInfo.signatures filled; a package name the
			// manager does not know raises NameNotFoundException.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
			Signature[] signatures = packageInfo.signatures;
			// Only the first signature is checked.
			byte[] cert = signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = null;
			cf = CertificateFactory.getInstance("X.509");
			X509Certificate c = null;
			c = (X509Certificate) cf.generateCertificate(input);
			boolean isDebug = c.getSubjectX500Principal().equals(debugCertPrincipal);
			edit.putBoolean("debug_mode", isDebug);
		} catch (NameNotFoundException e) {
			// On either caught failure no value is put, so the commit below keeps the earlier
			// debug_mode value.
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		edit.commit();
	}

	/**
	 * Reads false until saveDebugMode has stored a result.
	 */
	public static boolean isDebugMode(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_debug = false;
		return pref.getBoolean("debug_mode", default_debug);
	}

	/**
	 * Stores the current local time as year,month,day,hour,minute,second with no zero padding;
	 * Calendar.MONTH is zero-based, so March is written as 2 and five minutes as 5.
	 */
	public static void saveJoinDate(Context context) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("join_date", year+","+month+","+day+","+hour+","+minute+","+second);
		edit.commit();
	}

	public static String getJoinDate(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		// Null if the join date was never saved.
		return pref.getString("join_date", default_value);
	}

	/**
	 * Uses the same format as saveJoinDate, under its own key.
	 */
	public static void saveMmarketFullBannerDate(Context context) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString("mmarket_full_banner_date", year+","+month+","+day+","+hour+","+minute+","+second);
		edit.commit();
	}

	public static String getMmarketFullBannerDate(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = null;
		return pref.getString("mmarket_full_banner_date", default_value);
	}

	public static void setClearWhatAboutMe(Context context, boolean isClearWhatAboutMe) {
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    Editor edit = pref.edit();
	    // The key ends in a question mark, and isClearWhatAboutMe reads exactly the same text.
	    edit.putBoolean("clear_what_about_me?", isClearWhatAboutMe);
	    edit.commit();
	}

	public static boolean isClearWhatAboutMe(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_alarm = false;
		return pref.getBoolean("clear_what_about_me?", default_alarm);
	}

	public static void setLastWhatAboutMeRun(Context context, String lastWhatAboutMeRun) {
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    Editor edit = pref.edit();
	    edit.putString("last_what_about_me_run", lastWhatAboutMeRun);
	    edit.commit();
	}

	/**
	 * Defaults to the string "0" rather than null, so a value that was never set still parses as a
	 * number.
	 */
	public static String getLastWhatAboutMeRun(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String default_value = "0";
		return pref.getString("last_what_about_me_run", default_value);
	}

	public static void setRealtimeAlarmSet(Context context, boolean isRealtimeAlarmSet) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean("realtime_alarm_set", isRealtimeAlarmSet);
		edit.commit();
	}

	/**
	 * Reads false until setRealtimeAlarmSet stores a value.
	 */
	public static boolean isRealtimeAlarmSet(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean default_alarm = false;
		return pref.getBoolean("realtime_alarm_set", default_alarm);
	}
}

/*
 * Static helpers for the ad screens: an input filter and a comparator, a timestamp and a date
 * comparison based on the current time, package lookups through PackageManager, and foreground and
 * top-activity checks through ActivityManager. Apart from the two static fields, nothing is kept
 * between calls, and each call queries the system or the clock again.
 */
package tordalix.app.ads.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.text.Spanned;

import tordalix.app.ads.recommend.RecommendApp;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {
	public static InputFilter nameFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// If any inserted character is outside ASCII letters, digits, Hangul jamo and
			// syllables, or '.', the whole inserted chunk is dropped by returning ""; returning
			// null keeps the input as typed.
			Pattern ps = Pattern.compile("^[a-zA-Z0-9ㄱ-ㅣ가-힣.]*$");
			if (!ps.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};
	
	/**
	 * Orders apps by server id using the default-locale Collator, so ids "N" and "Y" sort with "N"
	 * first.
	 */
	public static final Comparator<RecommendApp> nameComparator = new Comparator() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(Object object1, Object object2) {
			return collator.compare(((RecommendApp) object1).getServerId(), ((RecommendApp) object2).getServerId());
		}
	};
	
	/**
	 * 현재 시각을 yyyyMMddHHmm 형식으로 반환한다.
	 */
	public static String getTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		java.util.Date date = new java.util.Date();
		
		return format.format(date);
	}
	
	/**
	 * Matches by substring, not by equality: with "com.lguplus.appstore", a package named
	 * "com.lguplus.appstore.beta" also counts. The loop stops at the first match, and an empty
	 * package list gives false.
	 */
	public static boolean containsInstalledPackage(Context context, String containString) {
		PackageManager dataPack = context.getPackageManager();
		List<ApplicationInfo> appinfos = dataPack.getInstalledApplications(0);
		
		boolean result = false;
		int numapp = appinfos.size();
		for (int i = 0; i < numapp; i++) {
			String str = appinfos.get(i).packageName;
			
			int i2 = str.indexOf(containString);
			
			if (i2 != -1) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public static boolean isTodayOrLater(int year, int month, int day) {
		String c_year = getTimestamp().substring(0, 4);
		String c_month = getTimestamp().substring(4, 6);
		String c_day = getTimestamp().substring(6, 8);
		String c_hour = getTimestamp().substring(8, 10);
		String c_min = getTimestamp().substring(10, 12);
		
		// Only the current year, month and day are set, and each calendar keeps its own creation
		// time of day. cal2 is created after cal, so for today's date its millis are not smaller
		// and the result is true. The month argument is 1-based.
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.valueOf(c_year), Integer.valueOf(c_month) - 1, Integer.valueOf(c_day));
		
		Calendar cal2 = Calendar.getInstance();
		cal2.set(year, month - 1, day);
		
		if (cal.getTimeInMillis() <= cal2.getTimeInMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same lookup as the adapter's isInstalled: only NameNotFoundException gives false.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getPackageName(Context context) {
		PackageManager pm = context.getPackageManager();
		// Returns the given context's own package name, not the name of another installed app.
		return context.getPackageName();
	}
	
	/**
	 * Drops one leading zero: "07" gives 7 and "12" gives 12. With a leading zero, only the second
	 * character is read, so "012" gives 1; an empty string throws from substring.
	 */
	public static int parseNumber(String number) {
		if (number.substring(0, 1).equals("0")) {
			return Integer.valueOf(number.substring(1, 2));
		} else {
			return Integer.valueOf(number);
		}
	}

	public static boolean isProcessForeground(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lstAppInfo = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo ai : lstAppInfo) {
			// 100 is the value of RunningAppProcessInfo.IMPORTANCE_FOREGROUND, and the process
			// name must match exactly.
			if (ai.processName.equals(processName) && ai.importance == 100) {
				return true;
			}
		}
		
		return false;
	}

	public static boolean isTopActivity(Context context, Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first running task's top activity is checked, and its full class name is
		// compared with clazz.getName().
		List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo ar = rt.get(0);
		
		ComponentName name = ar.topActivity;
		
		if(clazz.getName().equals(name.getClassName())) {
			return true;
		}
		
		return false;
	}
}

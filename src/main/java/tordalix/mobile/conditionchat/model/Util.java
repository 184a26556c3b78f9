package tordalix.mobile.conditionchat.model;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import tordalix.app.libs.LibsApplication;

/**
 * Input checks for IDs, passwords and mail domains, number parsing, the terms page address and
 * the digest that identifies a picked photo.
 */
public class Util {
	/** Letters, digits and the printable ASCII symbols, nothing else (no spaces). */
	public static boolean isSymbolAlphanumeric(Context context, String text) {
		return text != null && text.matches("[\\x21-\\x7e]+");
	}

	/** Only letters and digits. */
	public static boolean isAlphanumeric(Context context, String text) {
		return text != null && text.matches("[A-Za-z0-9]+");
	}

	/** Only letters and dots, as in a mail domain. */
	public static boolean isLettersAndDots(Context context, String text) {
		return text != null && text.matches("[A-Za-z.]+");
	}

	/** The number in the text; 0 for null, "", "null" or anything that is not a number. */
	public static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The address of one terms document (util.TermsKeys: term_clause, term_personal, term_sms) on
	 * the app's server; the terms of use for any other or no type.
	 */
	public static String getTermsUrl(Context context, String type) {
		String page = "agree_01.txt";
		if ("term_personal".equals(type)) page = "agree_privacy.txt";
		else if ("term_sms".equals(type)) page = "agree_sms.txt";
		return "http://" + ((LibsApplication) context.getApplicationContext()).getAppConfig().getHost() + "/__include/" + page;
	}

	/** The MD5 of the photo file's bytes, in hex; null when the file cannot be read. */
	public static String getPhotoMetadataDigest(String path) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) md5.update(buffer, 0, n);
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Supplies one shared RSA service and the app's public key, each built on first request and cached
 * in a static field. getPublicKey loads the key's PEM text from a raw resource named by the
 * application's config and parses it through getService, so the provider is registered before any
 * parsing.
 */
package tordalix.mobile.conditionchat.crypto;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tordalix.app.libs.LibsApplication;

/** 암호화를 위한 서비스를 가진다 */
public class CryptoHelper {
	private static CryptoService service = null;
	private static CryptoKey publicKey = null;

	public static CryptoService getService() {
		if (service == null) {
			// RsaCryptoService requests provider "BC" and parses PEM with Bouncy Castle, so
			// registration has to come first.
			Security.addProvider(new BouncyCastleProvider());
			service = new RsaCryptoService();
		}
		return service;
	}

	public static CryptoKey getPublicKey(Context context) {
		if (publicKey == null) {
			try {
				LibsApplication libsApp = (LibsApplication) context.getApplicationContext();
				String b64Key = readRawResource(context, libsApp.getAppConfig().getPublicKeyResId());
				// On any failure publicKey stays null and the next call tries again.
				publicKey = getService().readPublicKeyFromString(b64Key);
			} catch (Exception e) {}
		}
		return publicKey;
	}

	private static String readRawResource(Context context, int rawResourceId) {
		try {
			InputStream rawResource = context.getResources().openRawResource(rawResourceId);
			if (rawResource != null) {
				InputStreamReader inputreader = new InputStreamReader(rawResource);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				StringBuilder text = new StringBuilder("");

				while ((line = buffreader.readLine()) != null) {
					// readLine drops line endings; restoring them keeps the PEM lines apart.
					text.append(line + "\n");
				}
				rawResource.close();
				return text.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

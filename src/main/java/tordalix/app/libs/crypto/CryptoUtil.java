package tordalix.app.libs.crypto;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;

import org.bouncycastle.openssl.PEMReader;

import tordalix.app.libs.LibsApplication;

/**
 * The cipher and the server's public key (the PEM in the raw resource that AppConfig names).
 */
public class CryptoUtil {
    private static Cipher2 cipher;
    private static Key key;

    public static Cipher2 getCipher() {
        if (cipher == null) cipher = new Cipher2();
        return cipher;
    }

    public static Cipher2 getInstance() {
        return getCipher();
    }

    /**
     * Null when the key can't be read; the caller's encrypt then fails and the request goes without
     * otp_key.
     */
    public static Key getKey(Context context) {
        if (key == null) {
            try {
                int resId = ((LibsApplication) context.getApplicationContext()).getAppConfig().getPublicKeyResId();
                InputStream in = context.getResources().openRawResource(resId);
                PEMReader reader = new PEMReader(new InputStreamReader(in));
                key = (Key) reader.readObject();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return key;
    }
}

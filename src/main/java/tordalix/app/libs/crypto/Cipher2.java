/*
 * Encrypts one block with RSA and PKCS#1 padding under the given key.
 */
package tordalix.app.libs.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA with PKCS#1 padding, as the server expects for otp_key.
 */
public class Cipher2 {
    public byte[] encrypt(byte[] data, Key key) throws IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // A new Cipher on each call means calls share no state. doFinal throws
        // IllegalBlockSizeException for data longer than the key size minus 11 bytes, for example
        // 245 bytes under a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
        return cipher.doFinal(data);
    }
}

/*
 * Wraps a java.security Key so it can travel as the opaque CryptoKey.
 */
package tordalix.mobile.conditionchat.crypto;

import java.security.Key;

/** 암호화를 위한 RSA키 클래스 */
public class RsaKey implements CryptoKey {
	private Key key;

	public RsaKey(Key paramKey) {
		key = paramKey;
	}

	public Key getKey() {
		return key;
	}
}

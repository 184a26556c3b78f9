/*
 * Declares key-file, encryption and signature operations reached through CryptoHelper.getService,
 * passing keys as the opaque CryptoKey so callers never touch the concrete key class.
 * RsaCryptoService, the RSA implementation, casts each key back to RsaKey.
 */
package tordalix.mobile.conditionchat.crypto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** 암호화를 위한 추상 서비스 인터페이스 */
public interface CryptoService {
	
	
	/**
	 * Reverses encrypt with the other key of the pair; input that cannot be decrypted surfaces as
	 * the declared BadPaddingException or IllegalBlockSizeException.
	 */
	public byte[] decrypt(byte[] paramAry, CryptoKey paramKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
	      NoSuchAlgorithmException, NoSuchPaddingException;

	/** 키쌍을 생성해 공개키와 키쌍을 각 파일에 저장 */
	public void generateKeyPair(File paramFile1, File paramFile2) throws FileNotFoundException, IOException, NoSuchAlgorithmException,
	      InvalidKeySpecException, NoSuchProviderException;
	
	/** 암호화 */
	public byte[] encrypt(byte[] paramAry, CryptoKey paramKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
	      NoSuchAlgorithmException, NoSuchPaddingException;

	/** 파일에서 키 읽기 */
	public CryptoKey readPublicKey(File paramFile) throws FileNotFoundException, IOException, ClassNotFoundException, InvalidKeySpecException,
	      NoSuchAlgorithmException;

	/** 문자열에서 키 읽기 */
	public CryptoKey readPublicKeyFromString(String paramString) throws IOException, ClassNotFoundException, InvalidKeySpecException,
	      NoSuchAlgorithmException;

	/**
	 * Reads a private key from a file; RsaCryptoService expects the key-pair file written by
	 * generateKeyPair.
	 */
	public CryptoKey readPrivateKey(File paramFile) throws FileNotFoundException, IOException, ClassNotFoundException, NoSuchAlgorithmException,
	      InvalidKeySpecException;
	
	/**
	 * Returns a signature over the bytes made with a private key.
	 */
	public byte[] sign(byte[] paramAry, CryptoKey paramKey) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException;

	/**
	 * Checks the second array as a signature of the first against a public key.
	 */
	public boolean verifySignature(byte[] paramAry1, byte[] paramAry2, CryptoKey paramKey) throws SignatureException, InvalidKeyException,
	      NoSuchAlgorithmException;
}

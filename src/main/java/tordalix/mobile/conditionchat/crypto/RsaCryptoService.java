/*
 * Implements CryptoService with 2048-bit RSA keys kept as PEM text through Bouncy Castle's PEM
 * reader and writer. Each key it returns is wrapped in RsaKey, and encrypt, decrypt, sign and
 * verifySignature cast the CryptoKey back to RsaKey, so keys must come from this class. Encryption
 * is single-block PKCS#1 v1.5 and signatures are SHA-1 with RSA.
 */
package tordalix.mobile.conditionchat.crypto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;

public class RsaCryptoService implements CryptoService {
	@Override
	public void generateKeyPair(File paramFile1, File paramFile2) throws FileNotFoundException, IOException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchProviderException {
		SecureRandom localSecureRandom = new SecureRandom();
		// Names the "BC" provider, which CryptoHelper.getService registers first; if it is not
		// registered, this throws NoSuchProviderException.
		KeyPairGenerator localKeyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
		localKeyPairGenerator.initialize(2048, localSecureRandom);
		KeyPair localKeyPair = localKeyPairGenerator.generateKeyPair();
		PublicKey localPublicKey = localKeyPair.getPublic();
		// The first file gets only the public key, the second the whole pair, which is the form
		// readPrivateKey expects.
		PEMWriter localPEMWriter1 = new PEMWriter(new FileWriter(paramFile1));
		localPEMWriter1.writeObject(localPublicKey);
		localPEMWriter1.close();
		PEMWriter localPEMWriter2 = new PEMWriter(new FileWriter(paramFile2));
		localPEMWriter2.writeObject(localKeyPair);
		localPEMWriter2.close();
	}

	@Override
	public CryptoKey readPublicKey(File paramFile) throws FileNotFoundException, IOException, ClassNotFoundException, InvalidKeySpecException,
			NoSuchAlgorithmException {
		FileReader localFileReader = new FileReader(paramFile);
		PEMReader localPEMReader = new PEMReader(localFileReader);
		// Requires the PEM block to parse as a key; a key-pair file throws ClassCastException
		// here.
		Key localKey = (Key) localPEMReader.readObject();
		localPEMReader.close();
		return new RsaKey(localKey);
	}

	@Override
	public CryptoKey readPublicKeyFromString(String paramString) throws IOException, ClassNotFoundException, InvalidKeySpecException,
			NoSuchAlgorithmException {
		StringReader localStringReader = new StringReader(paramString);
		PEMReader localPEMReader = new PEMReader(localStringReader);
		Key localKey = (Key) localPEMReader.readObject();
		localPEMReader.close();
		return new RsaKey(localKey);
	}

	@Override
	public CryptoKey readPrivateKey(File paramFile) throws FileNotFoundException, IOException, ClassNotFoundException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		FileReader localFileReader = new FileReader(paramFile);
		PEMReader localPEMReader = new PEMReader(localFileReader);
		// Expects a key-pair PEM, such as the second file written by generateKeyPair.
		PrivateKey localPrivateKey = ((KeyPair) localPEMReader.readObject()).getPrivate();
		localPEMReader.close();
		return new RsaKey(localPrivateKey);
	}

	@Override
	public byte[] encrypt(byte[] dataAry, CryptoKey paramKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		// One RSA block per call: a 2048-bit key gives 256 bytes of output and PKCS#1 padding
		// takes 11, so at most 245 bytes of input fit before doFinal fails.
		Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Mode 1 is Cipher.ENCRYPT_MODE; the SecureRandom feeds the random padding, so equal
		// inputs encrypt to different outputs.
		localCipher.init(1, ((RsaKey) paramKey).getKey(), new SecureRandom());
		return localCipher.doFinal(dataAry);
	}

	@Override
	public byte[] decrypt(byte[] dataAry, CryptoKey paramKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Mode 2 is Cipher.DECRYPT_MODE, using the other key of the pair.
		localCipher.init(2, ((RsaKey) paramKey).getKey());
		return localCipher.doFinal(dataAry);
	}

	@Override
	public byte[] sign(byte[] dataAry, CryptoKey paramKey) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		Signature localSignature = Signature.getInstance("SHA1withRSA");
		// The RsaKey must wrap a PrivateKey, as readPrivateKey returns, or the cast throws.
		localSignature.initSign((PrivateKey) ((RsaKey) paramKey).getKey(), new SecureRandom());
		localSignature.update(dataAry);
		return localSignature.sign();
	}

	@Override
	public boolean verifySignature(byte[] dataAry, byte[] paramArrayOfByte2, CryptoKey paramKey) throws SignatureException, InvalidKeyException,
			NoSuchAlgorithmException {
		Signature localSignature = Signature.getInstance("SHA1withRSA");
		// Needs a wrapped PublicKey; a signature that does not match the data yields false.
		localSignature.initVerify((PublicKey) ((RsaKey) paramKey).getKey());
		localSignature.update(dataAry);
		return localSignature.verify(paramArrayOfByte2);
	}
}

package tordalix.mobile.conditionchat.crypto;

/** 암호화를 위한 키 인터페이스 */
public interface CryptoKey {}

package tordalix.mobile.conditionchat;

public final class AppConfig {
    /** application ID (gradle applicationId) */
    public static final String APPLICATION_ID = "tordalix.mobile.conditionchat";    
    /** 빌드 유형 (gradle buildType) */
    public static final String BUILD_TYPE = "release";    
    /** flavor (gradle productFlavor) */
    public static final String FLAVOR = "google";    
    /** 버전 코드 (gradle versionCode) */
    public static final int VERSION_CODE = 6;    
    /** 버전 이름 (gradle versionName) */
    public static final String VERSION_NAME = "1.0.4";    
    /** 디버깅 여부, true일 경우 디버깅 중이라는 뜻입니다. */
    public static final boolean DEBUG = false;

}

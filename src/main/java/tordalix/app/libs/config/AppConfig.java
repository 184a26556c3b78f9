package tordalix.app.libs.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The application's settings, put on the Application subclass and read by LibsApplication.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppConfig {
    /** "google" or "tstore". */
    String getMarket();

    /** Host (and port) of the app's server, without a trailing "/". */
    String getHost();

    /** Path of the API page on the host. */
    String getPath();

    /** Host of the push-token API. */
    String getDomain();

    /** Server address; a first part holding "dev" marks a development server. */
    String getServerUrl();

    /** Path of the photo upload API. */
    String getUploadUrl();

    String getAppKey();

    String getAuthKey();

    String getSecretKey();

    /** Raw resource holding the server's PEM public key. */
    int getPublicKeyResId();

    String getAppKind();

    String getUseModifyHttpPost() default "false";

    String getAppId() default "";

    String getBuildType() default "release";

    String getPublicKey() default "";

    String[] getSkuList() default {};
}

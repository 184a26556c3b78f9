/*
 * Holds the ad settings that an Application subclass declares as an annotation. RUNTIME retention
 * lets them be read by reflection while the app runs, and the TYPE target allows them only on a
 * class. getHost has no default, so every use must give it.
 */
package tordalix.app.ads.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ad settings, put on the Application subclass and read by AdApplication: the host of the ad
 * server and the ad networks' codes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdConfig {
    /** Host (and port) of the ad server, without a trailing "/". */
    String getHost();

    /**
     * Each element from here on defaults to the empty string, so an application names only the
     * values it uses and leaves out the others.
     */
    String getAdmobAppId() default "";

    String getAdmobBannerIdGoogle() default "";

    String getAdmobBannerIdOther() default "";

    String getAdmobInterstitialIdGoogle() default "";

    String getAdmobInterstitialIdOther() default "";

    String getCaulyAppCodeGoogle() default "";

    String getCaulyAppCodeOther() default "";

    String getElbeLorClientId() default "";

    String getElbeLorSecret() default "";

    String getGoogleMediaCode() default "";

    String getGooglePublisherCode() default "";

    String getGoogleSectionCode() default "";

    String getInMobiAccountId() default "";

    String getInMobiBannerIdGoogle() default "";

    String getInMobiBannerIdOther() default "";

    String getInMobiInterstitialIdGoogle() default "";

    String getInMobiInterstitialIdOther() default "";

    String getMediaCode() default "";

    String getMezzo3DSectionGoogle() default "";

    String getMezzo3DSectionOther() default "";

    String getMezzoBannerSectionGoogle() default "";

    String getMezzoBannerSectionOther() default "";

    String getMezzoInterstitialSectionGoogle() default "";

    String getMezzoInterstitialSectionOther() default "";

    /**
     * Many values come as a pair with the suffixes Google and Other, one value for each of two
     * variants; the annotation itself never picks between them.
     */
    String getMezzoMediaGoogle() default "";

    String getMezzoMediaOther() default "";

    String getMezzoPublisherGoogle() default "";

    String getMezzoPublisherOther() default "";

    String getPublisherCode() default "";

    String getSectionCode() default "";

    String getSyrupBannerIdGoogle() default "";

    String getSyrupBannerIdOther() default "";

    String getSyrupInterstitialIdGoogle() default "";

    String getSyrupInterstitialIdOther() default "";
}

/*
 * Application base that reads the AdConfig annotation from its runtime subclass at creation, so ad
 * code can get the server host.
 */
package tordalix.app.ads;

import tordalix.app.ads.config.AdConfig;
import tordalix.app.libs.LibsApplication;

public class AdApplication extends LibsApplication {

    private AdConfig adConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        this.adConfig = this.getClass().getAnnotation(AdConfig.class);
    }

    public AdConfig getAdConfig() {
        return this.adConfig;
    }

}

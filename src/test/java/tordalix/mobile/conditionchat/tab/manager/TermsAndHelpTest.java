/*
 * Checks that the settings hub's menu opens help and that help opens. It then checks that the
 * terms screen, given the term_personal type, shows its title and loads in its web view the URL
 * that Util.getTermsUrl builds, and that this URL serves a page containing the same title.
 */
package tordalix.mobile.conditionchat.tab.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tordalix.mobile.conditionchat.R;
import tordalix.mobile.conditionchat.model.Util;
import tordalix.mobile.conditionchat.tab.ManagerActivity;

public class TermsAndHelpTest extends ManagerTest {
    @Test
    public void helpOpensFromTheHubAndTermsShowTheServedPage() throws Exception {
        signIn(1001, "M");
        ManagerActivity hub = open(ManagerActivity.class);
        tap(hub.findViewById(R.id.menu13));
        assertEquals(HelpActivity.class, next(hub));
        open(HelpActivity.class);

        TermsInformationActivity terms = open(TermsInformationActivity.class,
                new Intent(app(), TermsInformationActivity.class).putExtra("TYPE_INTENT_TERMS_INFO_TYPE", "term_personal"));
        assertEquals("개인정보 취급방침", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
        // The URL the web view loaded last must equal the one Util builds for the same type.
        String url = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(Util.getTermsUrl(terms, "term_personal"), url);
        // The page is fetched over HTTP; a 200 status and the title in the UTF-8 body show that
        // the served page is the expected one.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("개인정보 취급방침"));
        }
    }
}

/*
 * Checks AdManager after the boot that AdTest runs against the test server. On the success path
 * the singleton must be ready and hold the server's app number, token, type-1 ad ids, records,
 * items and keywords. An empty app list on the server must instead end in onAdFailed.
 */
package tordalix.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class AdManagerTest extends AdTest {
    @Test
    public void bootFillsTheManagerFromTheServer() {
        boot();

        assertTrue(ready[0]);
        // boot sent set.stats.device once, so the server recorded exactly one device.
        assertEquals(1, server.state().ads.devices.size());
        AdManager ads = AdManager.getInstance();
        assertEquals(7, ads.appNo);
        assertEquals("컨디션채팅", ads.token);
        assertEquals(Arrays.asList(1, 2, 3, 5, 6, 8, 9, 9999), ads.type1AdIds);
        assertEquals(1, ads.currentType1Id);
        assertEquals("101", ads.adCapRecords.get(0).getTitle());
        assertEquals("201", ads.adStatusRecords.get(0).getTitle());
        assertEquals("tordalix.mobile.memo", ads.adItems.get(1).getExtra());
        assertTrue(ads.containsKeyword("TableListActivity"));
        assertEquals(2, ads.getImpressionCount());
    }

    @Test
    public void refusedInfoGivesAdFailed() {
        // With no apps registered the info request is refused, and boot reports that through
        // failed, not ready.
        server.state().ads.apps.clear();
        boot();

        assertTrue(failed[0]);
        assertFalse(ready[0]);
    }
}

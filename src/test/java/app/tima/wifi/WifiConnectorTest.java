/*
 * Robolectric tests of WifiConnector's helpers and DeviceBrandMatcher. They check the security
 * type read from scan capabilities, adding and removing SSID quotes, how keys are written for each
 * security type, and brand keyword matching.
 */
package app.tima.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {

    /**
     * Only capabilities is set, so the result depends on that string alone.
     */
    private static int security(String capabilities) {
        ScanResult result = new ScanResult();
        result.capabilities = capabilities;
        return WifiConnector.getSecurityType(result);
    }

    @Test
    public void securityTypeFromCapabilities() {
        // Expected codes: 2 for a PSK string, 1 for WEP, 3 for EAP and 0 when none of these
        // appear.
        assertEquals(2, security("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(1, security("[WEP][PSK]"));
        assertEquals(3, security("[WPA2-EAP-CCMP]"));
        assertEquals(0, security("[ESS]"));
    }

    @Test
    public void quotingKeepsOnePairOfQuotes() {
        assertEquals("\"abc\"", WifiConnector.quoteSsid("abc"));
        assertEquals("\"abc\"", WifiConnector.quoteSsid("\"abc\""));
        // A lone quote is not a quoted pair, so it gets wrapped. null gives an empty string.
        assertEquals("\"\"\"", WifiConnector.quoteSsid("\""));
        assertEquals("", WifiConnector.quoteSsid(null));
        assertEquals("abc", WifiConnector.unquoteSsid("\"abc\""));
        assertEquals("\"", WifiConnector.unquoteSsid("\""));
    }

    @Test
    public void keysAreRawOnlyWhenHexOfTheRightLength() {
        WifiConfiguration config = new WifiConfiguration();
        // Ten hex digits are kept raw as a WEP key, while other text is quoted.
        WifiConnector.applySecurity(config, "0123456789", 1);
        assertEquals("0123456789", config.wepKeys[0]);
        WifiConnector.applySecurity(config, "secret", 1);
        assertEquals("\"secret\"", config.wepKeys[0]);

        String hex64 = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        // 64 hex digits are kept raw as the PSK, and key management index 1, KeyMgmt.WPA_PSK, must
        // be set.
        WifiConnector.applySecurity(config, hex64, 2);
        assertEquals(hex64, config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(1));
        WifiConnector.applySecurity(config, "password", 2);
        assertEquals("\"password\"", config.preSharedKey);

        // Type 3 must leave key management empty, even though the earlier call set a bit in it.
        WifiConnector.applySecurity(config, "x", 3);
        assertTrue(config.allowedKeyManagement.isEmpty());
    }

    @Test
    public void brandKeywordsMatchAnywhereIgnoringCase() {
        // Matching ignores case and position in the name, and null is never a match.
        assertTrue(DeviceBrandMatcher.containsBrandKeyword("CarDV-1234"));
        assertTrue(DeviceBrandMatcher.containsBrandKeyword("MyMINI"));
        assertFalse(DeviceBrandMatcher.containsBrandKeyword("HomeNet"));
        assertFalse(DeviceBrandMatcher.containsBrandKeyword(null));
    }
}

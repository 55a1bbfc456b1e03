/*
 * Static helpers over the legacy WifiManager and WifiConfiguration API. Connecting to a scan
 * result first reuses a saved configuration that matches its SSID, BSSID and security code;
 * otherwise it builds, adds and enables a new one. Security is reduced to the codes 0 to 3 for
 * both scan results and saved configurations, so the two can be compared. Below Android M, the
 * chosen network's priority is raised above every saved network, and all priorities are renumbered
 * when the next value would pass 99999.
 */
package app.tima.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiConnector {

    /**
     * tmpKey is used only when no saved configuration matches; an existing match is enabled with
     * its stored credentials.
     */
    public static boolean connectToScanResult(WifiManager manager, ScanResult result, String tmpKey) {
        WifiConfiguration config = findMatchingNetwork(manager, result);
        int security = getSecurityType(result);

        if (config != null) {
            return enableConfiguredNetwork(manager, config, true, security);
        }

        return addAndConnectNetwork(manager, result, tmpKey);
    }

    /**
     * The scan result is ignored, and whatever network is currently connected is dropped.
     */
    public static boolean disconnectWifi(WifiManager manager, final ScanResult result) {
        return manager.disconnect();
    }

    /**
     * The new configuration is pinned to the scan result's BSSID. A failed addNetwork, whether it
     * returns -1 or throws, returns false.
     */
    public static boolean addAndConnectNetwork(WifiManager manager, ScanResult result, String key) {
        int security = getSecurityType(result);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(result.SSID);
        config.BSSID = result.BSSID;
        applySecurity(config, key, security);

        int netId = -1;
        try {
            netId = manager.addNetwork(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (netId == -1) {
            return false;
        }

        // The stored copy is looked up again by SSID, BSSID and security, so the networkId that is
        // enabled is the one the system saved.
        WifiConfiguration configured = findExistingNetwork(manager, config, security);
        return configured != null && enableConfiguredNetwork(manager, configured, true, security);
    }

    /**
     * A configuration whose text form contains the fixed marker is accepted without further
     * checks. Any other configuration is tested by writing it back through updateNetwork.
     */
    public static boolean checkPermissionNew(WifiManager manager, WifiConfiguration config) {
        if (config.toString().contains("cname=com.quarero.dr.novatek.bs.en")) {
            Log.d("Connector", "checkPermissionNew: true");
            return true;
        } else {
            Log.d("Connector", "checkPermissionNew: false");
            return checkPermissionByUpdate(manager, config);
        }
    }

    /**
     * updateNetwork returns -1 when the update is refused, and that is taken as no permission. On
     * success the configuration has actually been written back.
     */
    public static boolean checkPermissionByUpdate(WifiManager manager, WifiConfiguration config) {
        if (manager.updateNetwork(config) == -1) {
            Log.d("Connector", "checkPermissionByUpdate: false");
            return false;
        } else {
            Log.d("Connector", "checkPermissionByUpdate: true");
            return true;
        }
    }

    /**
     * From Android M on, this only enables the network with disableOthers set, and security and
     * priority are not used. Below M, it raises the priority, saves the configuration, enables it,
     * enables it again as the only network, and finally reassociates or reconnects.
     */
    public static boolean enableConfiguredNetwork(WifiManager manager, WifiConfiguration config, boolean reassociate, int security) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return enableNetworkOnly(manager, config, reassociate);
        }

        int oldPriority = config.priority;
        int newPriority = getMaxPriority(manager) + 1;
        // For example, a maximum of 99999 gives 100000, so the priorities are renumbered. With 12
        // saved networks they become 0 to 11 and the new priority is 12. The configuration is
        // fetched again because renumbering rewrote the stored copies.
        if (newPriority > 99999) {
            newPriority = reorderPriorities(manager);
            config = findExistingNetwork(manager, config, security);
            if (config == null) {
                return false;
            }
        }

        config.priority = newPriority;
        int networkId = manager.updateNetwork(config);
        if (networkId == -1) {
            return false;
        }
        if (!manager.enableNetwork(networkId, false)) {
            // Only the local field is restored. The stored priority was already changed by
            // updateNetwork.
            config.priority = oldPriority;
            return false;
        }
        WifiConfiguration existing = findExistingNetwork(manager, config, security);
        if (existing == null) {
            return false;
        }
        if (!manager.enableNetwork(existing.networkId, true)) {
            return false;
        }
        return reassociate ? manager.reassociate() : manager.reconnect();
    }

    /**
     * reassociate is ignored; enableNetwork with true also disables the other saved networks.
     */
    public static boolean enableNetworkOnly(WifiManager manager, WifiConfiguration config, boolean reassociate) {
        return manager.enableNetwork(config.networkId, true);
    }

    /**
     * Acts only on the saved configuration that findMatchingNetwork returns; false when there is
     * none.
     */
    public static boolean disableSavedNetwork(WifiManager manager, ScanResult result) {
        WifiConfiguration config = findMatchingNetwork(manager, result);
        if (config != null) {
            return manager.disableNetwork(config.networkId);
        }
        return false;
    }

    public static boolean removeSavedNetwork(WifiManager manager, ScanResult result) {
        WifiConfiguration config = findMatchingNetwork(manager, result);
        if (config != null) {
            return manager.removeNetwork(config.networkId);
        }
        return false;
    }

    /**
     * Uses the same codes as getSecurityType. Without WPA key management, a configuration counts
     * as WEP (1) only if it has a key at wepKeys[0], otherwise as open (0).
     */
    public static int getConfigSecurityType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return config.wepKeys[0] != null ? 1 : 0;
    }

    // 0: 开放, 1: WEP, 2: PSK, 3: EAP
    public static int getSecurityType(ScanResult result) {
        // The order of the checks decides ties. "[WPA2-PSK-CCMP][ESS]" gives 2, "[WPA2-EAP-CCMP]"
        // gives 3, and "[ESS]" gives 0.
        if (result.capabilities.toUpperCase().contains("WEP")) {
            return 1;
        }
        if (result.capabilities.toUpperCase().contains("PSK")) {
            return 2;
        }
        if (result.capabilities.toUpperCase().contains("EAP")) {
            return 3;
        }
        return 0;
    }

    /**
     * Null or empty gives "". MyCam becomes "MyCam" in quotes, and an already quoted value is
     * returned unchanged. A lone quote character has lastIndex 0, so it gets wrapped too.
     */
    public static String quoteSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }

        int lastIndex = ssid.length() - 1;
        if (lastIndex <= 0 || !(ssid.charAt(0) == '"' && ssid.charAt(lastIndex) == '"')) {
            return "\"" + ssid + "\"";
        }

        return ssid;
    }

    /**
     * The inverse of quoteSsid: a quoted "MyCam" becomes MyCam. Strings shorter than two
     * characters or without quotes at both ends come back unchanged.
     */
    public static String unquoteSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }

        int lastIndex = ssid.length() - 1;
        return lastIndex > 0 && ssid.charAt(0) == '"' && ssid.charAt(lastIndex) == '"' ?
                ssid.substring(0, lastIndex).substring(1) :
                ssid;
    }

    /**
     * Compares saved SSIDs with the quoted scan SSID. A saved BSSID that is null or "any" matches
     * any access point, and the first entry with an equal security code wins. Returns null for an
     * empty SSID, a null BSSID or an unreadable network list.
     */
    public static WifiConfiguration findMatchingNetwork(WifiManager manager, ScanResult result) {
        String ssid = WifiConnector.quoteSsid(result.SSID);
        if (ssid.length() == 0) {
            return null;
        }

        String bssid = result.BSSID;
        if (bssid == null) {
            return null;
        }

        int security = getSecurityType(result);
        List<WifiConfiguration> configs = null;
        try {
            configs = manager.getConfiguredNetworks();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (configs == null) {
            return null;
        }

        for (WifiConfiguration config : configs) {
            if (config.SSID == null || !ssid.equals(config.SSID)) {
                continue;
            }
            if (config.BSSID != null && !"any".equals(config.BSSID) && !bssid.equals(config.BSSID)) {
                continue;
            }
            if (security == WifiConnector.getConfigSecurityType(config)) {
                return config;
            }
        }
        return null;
    }

    /**
     * config.SSID must not be null, since length() is called on it. A null BSSID on the search
     * side matches any saved BSSID. A null network list throws inside the try block and ends up as
     * null.
     */
    public static WifiConfiguration findExistingNetwork(WifiManager manager, WifiConfiguration config, int security) {
        String ssid = config.SSID;
        if (ssid.length() == 0) {
            return null;
        }

        String bssid = config.BSSID;
        try {
            List<WifiConfiguration> configs = manager.getConfiguredNetworks();
            for (WifiConfiguration existing : configs) {
                if (existing.SSID == null || !ssid.equals(existing.SSID)) {
                    continue;
                }
                if (existing.BSSID != null && !"any".equals(existing.BSSID) && bssid != null && !bssid.equals(existing.BSSID)) {
                    continue;
                }
                if (security == getConfigSecurityType(existing)) {
                    return existing;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void sortByPriority(List<WifiConfiguration> configs) {
        Collections.sort(configs, new Comparator<WifiConfiguration>() {
            @Override // java.util.Comparator
            public int compare(WifiConfiguration config1, WifiConfiguration config2) {
                // Ascending order, so the lowest priority comes first.
                return config1.priority - config2.priority;
            }
        });
    }

    /**
     * Keeps the relative order but renumbers priorities to 0 through size-1. It returns size,
     * which is one above the new highest value and serves as the next free priority.
     */
    public static int reorderPriorities(WifiManager manager) {
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        sortByPriority(configs);

        int size = configs.size();
        for (int i = 0; i < size; i++) {
            WifiConfiguration config = configs.get(i);
            config.priority = i;
            manager.updateNetwork(config);
        }

        return size;
    }

    /**
     * Starts at 0, so an empty list or only negative priorities gives 0.
     */
    public static int getMaxPriority(WifiManager manager) {
        int maxPriority = 0;
        for (WifiConfiguration config : manager.getConfiguredNetworks()) {
            if (config.priority > maxPriority) {
                maxPriority = config.priority;
            }
        }
        return maxPriority;
    }

    /**
     * The raw ssid is compared with each saved SSID after unquoting, so ssid must not be null. A
     * null or "any" BSSID on either side matches. Only the first matching configuration is checked
     * for permission.
     */
    public static boolean isPermittedSavedNetwork(WifiManager manager, String ssid, String bssid) {
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();

        for (WifiConfiguration config : configs) {
            if (config.SSID != null && ssid.equals(unquoteSsid(config.SSID)) &&
                    (config.BSSID == null || "any".equals(config.BSSID) || bssid == null || bssid.equals(config.BSSID))) {
                return checkPermissionNew(manager, config);
            }
        }
        return false;
    }

    /**
     * Clears all five bit sets first so that earlier settings on a reused configuration do not
     * carry over. Code 3 and any other unknown code return with key management left empty.
     */
    public static void applySecurity(WifiConfiguration config, String key, int security) {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // A null key counts as length 0, so no key is stored.
        int keyLength = key == null ? 0 : key.length();
        if (security == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            if (keyLength != 0) {
                // 10, 26 or 58 hex digits are stored raw as a hex key. Anything else, such as
                // 12345, is quoted and stored as ASCII.
                if ((keyLength == 10 || keyLength == 26 || keyLength == 58) && key.matches("[0-9A-Fa-f]*")) {
                    config.wepKeys[0] = key;
                } else {
                    config.wepKeys[0] = "\"" + key + "\"";
                }
            }
        } else {
            if (security != 2) {
                return;
            }
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            if (keyLength != 0) {
                // Exactly 64 hex digits are stored raw as the key. Any other key is quoted and
                // stored as a passphrase.
                if (key.matches("[0-9A-Fa-f]{64}")) {
                    config.preSharedKey = key;
                } else {
                    config.preSharedKey = "\"" + key + "\"";
                }
            }
        }
    }
}

/*
 * Gives one process-wide wrapper, made lazily from the application, over the Wi-Fi manager and the
 * connectivity manager. Its queries read the current link (connected state, network id, SSID,
 * gateway) and the saved network configurations. Its actions enable, disable or drop a network, or
 * bind the process to the Wi-Fi network. It holds no state beyond the two managers, so each call
 * reads the system afresh.
 */
package app.dvr.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.tima.wifi.WifiConnector;
import app.util.AppHolder;

import java.util.List;

/**
 * The phone's Wi-Fi as the connection needs it, over WifiManager and ConnectivityManager.
 */
public class WifiController {
    public static WifiController instance;

    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized WifiController getInstance() {
        // synchronized keeps two first callers from making two instances; the Application from
        // AppHolder outlives any screen.
        if (instance == null) instance = new WifiController(AppHolder.getApplication());
        return instance;
    }

    public boolean isWifiConnected() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The legacy per-type lookup returns null on a device without the Wi-Fi type, which counts
        // as not connected.
        return info != null && info.isConnected();
    }

    public int getCurrentNetworkId() {
        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        // -1 stands for no network, as WifiInfo itself reports while disconnected, and is the id
        // hasNetwork rejects.
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * The SSID of the connected Wi-Fi without quotes, or "" when there is none.
     */
    public String getCurrentSsid() {
        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        // The platform reports UNKNOWN_SSID when no network is connected or the SSID can't be
        // read; that case and null both give the empty string.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) return "";
        return WifiConnector.unquoteSsid(info.getSSID());
    }

    public String getNetworkSsid(int networkId) {
        WifiConfiguration config = findNetwork(networkId);
        // An id not among the saved configurations also gives the empty string.
        return config == null ? "" : WifiConnector.unquoteSsid(config.SSID);
    }

    /**
     * The gateway of the connected Wi-Fi as dotted text, or null when there is none.
     */
    public String getGatewayIp() {
        android.net.DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) return null;
        int ip = dhcp.gateway;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public boolean hasNetwork(int networkId) {
        // The -1 check skips the saved-network scan for the no-network id.
        return networkId != -1 && findNetwork(networkId) != null;
    }

    public WifiConfiguration findNetwork(int networkId) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // A null list is treated as no saved networks.
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == networkId) return config;
            }
        }
        return null;
    }

    public boolean enableNetwork(int networkId) {
        // true asks the system to connect to this network now, disabling the others.
        return wifiManager.enableNetwork(networkId, true);
    }

    public boolean disableNetwork(int networkId) {
        return wifiManager.disableNetwork(networkId);
    }

    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    /**
     * The connected Wi-Fi network, or null.
     */
    public Network getWifiNetwork() {
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // The first Wi-Fi network in the system's order is taken, and a network without
            // capabilities is skipped.
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return network;
        }
        return null;
    }

    /**
     * Runs the task with the process bound to the Wi-Fi network, so its requests go to the
     * dashcam even while the Wi-Fi has no internet.
     */
    public void runOnNetwork(Runnable task) {
        Network network = getWifiNetwork();
        // The binding stays after the task returns, so later sockets of the whole process also use
        // this network; with no Wi-Fi the task still runs, on whatever binding is current.
        if (network != null) connectivityManager.bindProcessToNetwork(network);
        // The task runs on the calling thread, before this method returns.
        task.run();
    }

    public void beginAction(String name) {
        Log.d("WifiController", "begin " + name);
    }

    public void endAction(String name) {
        Log.d("WifiController", "end " + name);
    }
}

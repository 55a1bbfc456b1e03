/*
 * One shared receiver, registered on the application between start and stop, turns the system's
 * network-state and Wi-Fi-state broadcasts into calls on a single listener. register replaces any
 * earlier listener, and broadcasts that arrive while none is set are dropped.
 */
package app.dvr.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.util.AppHolder;

/**
 * Hands the system's Wi-Fi broadcasts to its listener: connected, disconnected, enabled and
 * disabled.
 */
public class WifiMonitor extends BroadcastReceiver {
    public static WifiMonitor instance;

    public Listener listener;
    public boolean started;

    public static synchronized WifiMonitor getInstance() {
        if (instance == null) instance = new WifiMonitor();
        return instance;
    }

    public void register(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // started keeps a second start from registering the receiver twice, and stop from
        // unregistering one that isn't registered, which the platform rejects with an exception.
        if (started) return;
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        AppHolder.getApplication().registerReceiver(this, filter);
        started = true;
    }

    public synchronized void stop() {
        if (!started) return;
        AppHolder.getApplication().unregisterReceiver(this);
        started = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) return;
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) return;
            // Only the connected and DISCONNECTED states are passed on, and connecting and other
            // in-between states are ignored; a repeated broadcast of the same state calls the
            // listener again.
            if (info.isConnected()) listener.onWifiConnected();
            else if (info.getState() == NetworkInfo.State.DISCONNECTED) listener.onWifiDisconnected();
        } else {
            // The only other action registered is the Wi-Fi state change; a missing extra reads as
            // UNKNOWN, which, like ENABLING and DISABLING, calls nothing.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) listener.onWifiEnabled();
            else if (state == WifiManager.WIFI_STATE_DISABLED) listener.onWifiDisabled();
        }
    }

    public interface Listener {
        void onWifiConnected();

        void onWifiDisconnected();

        void onWifiEnabled();

        void onWifiDisabled();
    }
}

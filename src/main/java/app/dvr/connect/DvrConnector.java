/*
 * Drives a dashcam's Wi-Fi connection through a state machine kept in static fields. connect sets
 * CONNECTING and starts a WifiMonitor. It then either probes the network already joined or
 * re-enables the network id saved in preferences under a 20-second timeout. Every Wi-Fi change
 * goes through handleWifiChange, which starts probing, cancels a pending delayed disconnect, or
 * tears down. The probe runs on one worker thread: it reads the device's id, credentials and
 * settings, then either selects a stream protocol, saves the network id, sets CONNECTED and starts
 * the heartbeat, or disconnects. initHandler must run first because every timeout is posted to its
 * Handler.
 */
package app.dvr.connect;

import static dashcam.common.app.core.session.AppSettings.addLog;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.app.common.setting.config.ItemWrapper;
import com.quarero.dr.novatek.bs.en.R;

import app.dvr.core.base.net.api.client.DvrErrorReporter;
import app.dvr.core.base.net.api.client.Heartbeat;
import app.dvr.core.base.net.api.client.ResultCallback;
import app.dvr.core.base.net.api.client.model.ApiResponse;
import app.dvr.core.base.net.api.client.model.DeviceConfig;
import app.dvr.core.base.net.api.client.model.DeviceIdResponse;
import app.dvr.core.base.net.api.client.model.RecordSettings;
import app.dvr.core.base.net.api.client.model.VideoSettings;
import app.dvr.core.base.net.api.client.model.WifiInfo;
import dashcam.common.app.core.session.AppSettings;
import app.dvr.core.base.prefs.PrefNames;
import app.dvr.core.device.config.DvrDefaults;
import app.util.AppHolder;
import app.dvr.common.util.WifiController;
import app.dvr.common.util.WifiMonitor;
import app.core.dvr.device.session.ActiveDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.List;

/**
 * DVR connection handling: IDLE / CONNECTING / CONNECTED / DISCONNECTING / DISCONNECTED.
 */
public class DvrConnector {
    /**
     * Only setState writes this field, and setState also notifies AppSettings. The is* queries
     * below compare against it.
     */
    public static AppSettings.DvrState connectionState = AppSettings.DvrState.IDLE;

    /** Handler for delayed tasks */
    public static Handler handler;

    /** Current network id saved for reconnecting */
    public static int savedNetworkId = -1;

    /** DVR api interface address */
    public static String dvrIp = DvrDefaults.DEFAULT_IP;

    /** Device check thread */
    public static Thread checkThread;

    // Task for check connect timeout (20 seconds)
    public static Runnable connectTimeoutTask;

    /** DVR basic settings and config */
    public static String autoRecord;
    /**
     * These fields, together with autoRecord above, are filled only by loadDeviceInfo from
     * deviceConfig.settingsMap. They stay null until a probe's config query succeeds, and they
     * keep their last values after a disconnect.
     */
    public static String videoResolution;
    public static String loopingVideo;
    public static String photoResolution;
    public static String moviePark;
    public static String wdr;
    public static String timestamp;
    public static String gsensor;
    public static String soundIndicator;
    public static String guardFps;
    public static String guardDuration;
    public static String parkGsensor;
    public static String parkGuard;
    public static String motionDetect;

    /**
     * Set from the check-device reply code during a probe, and set to 1 by startRecord once the
     * device accepts. hasRecording treats any positive value as recording.
     */
    public static int recordStatus;
    /**
     * Holds the code returned by the SD card check at the end of a successful probe. In this class
     * only isStreamMode1 reads it.
     */
    public static int streamMode;
    /**
     * Starts at -1, so none of the isLinkType checks is true until it is set.
     */
    public static int linkType = -1;
    /**
     * True when the device id reply has a second '@'-separated part containing czs_wifi.
     */
    public static boolean czsWifi;
    /**
     * Holds the part of the device id reply before the first '@'. If splitting throws, it keeps
     * the raw reply value.
     */
    public static String deviceId;
    /**
     * Replaced on each probe. Its settingsList is then swapped for the list from the
     * record-settings query.
     */
    public static DeviceConfig deviceConfig;

    /** Dvr network connection config */
    public static String dvrSsid;
    /**
     * Both this and dvrSsid are read from the device during a probe, and saveCredentials persists
     * them.
     */
    public static String dvrPassword;
    /**
     * initHeartbeat creates it after a successful check, and stopHeartbeat clears it on every
     * disconnect, so a reconnect starts a new one.
     */
    public static Heartbeat heartbeat;

    /** WiFi state monitor */
    public static WifiMonitor wifiMonitor;

    /** DVR settings loading status */
    public static AppSettings.SettingsStatus settingsStatus = AppSettings.SettingsStatus.SETTINGS_STATUS_ING;

    /** Task for disconnect in a delay of X seconds */
    public static Runnable delayDisconnectTask;

    /**
     * Index into rotatingLabels, advanced by nextLabel. It starts at 0, so the first call returns
     * "1".
     */
    public static int rotateIndex = 0;

    /** The array for rotating label */
    public static String[] rotatingLabels = {"0", "1", "2", "3", "4", "5"};

    public static boolean isConnected() {
        return connectionState == AppSettings.DvrState.CONNECTED;
    }

    public static boolean isConnecting() {
        return connectionState == AppSettings.DvrState.CONNECTING;
    }

    public static boolean isDisconnecting() {
        return connectionState == AppSettings.DvrState.DISCONNECTING;
    }

    public static boolean isDisconnected() {
        return connectionState == AppSettings.DvrState.DISCONNECTED;
    }

    /**
     * Binds the Handler to the calling thread's Looper. This must run before any delayed
     * disconnect or connect timeout is posted, because those use handler without a null check.
     */
    public static void initHandler() {
        handler = new Handler();
    }

    /**
     * CONNECTING is set first so that any failure path reaching disconnect moves the state to
     * DISCONNECTED. disconnect changes the state only from CONNECTED or CONNECTING.
     */
    public static void connect() {
        setState(AppSettings.DvrState.CONNECTING);
        startWifiMonitor();
        connectCurrentWifi();
    }

    /**
     * Tears down in a fixed order: stop the app's Wi-Fi use and the heartbeat, stop the monitor so
     * no further Wi-Fi callbacks arrive, drop any pending connect timeout, then disable the saved
     * network. On a repeated call the heartbeat, monitor and timeout are already null. IDLE and
     * DISCONNECTING are left as they are.
     */
    public static void disconnect() {
        addLog(getText(R.string.disconnecting_dvr));
        WifiController.getInstance().beginAction("disConnect");
        AppSettings.getInstance().stopWifi();
        stopHeartbeat();
        new RuntimeException("disConnect trace").printStackTrace();
        stopWifiMonitor();
        cancelConnectTimeout();
        disableSavedWifi();
        if (isConnected() || isConnecting()) {
            setState(AppSettings.DvrState.DISCONNECTED);
        }
        WifiController.getInstance().endAction("disConnect");
    }

    public static void handleWifiChange() {
        if (WifiController.getInstance().isWifiConnected()) {
            addLog(getText(R.string.wifi_changed_connected));

            // Whether this is the same network is judged by network id against savedNetworkId, not
            // by SSID.
            boolean isSameWiFi = savedNetworkId == WifiController.getInstance().getCurrentNetworkId();
            // While connected, moving to another network disconnects at once. Coming back to the
            // same network cancels the 10-second delayed disconnect that started when Wi-Fi
            // dropped.
            if (isConnected()) {
                if (!isSameWiFi) {
                    Log.d("DeviceKit", "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    DvrConnector.disconnect();
                    return;
                }
                Log.d("DeviceKit", "Wifi is connect NOW, try remove delay disable action");
                cancelDelayDisconnect();
                return;
            }

            // When not connected, a pending timeout means connectSavedWifi is waiting for the
            // saved network. Reaching that network cancels the timeout and starts probing. Any
            // other combination does nothing here.
            boolean connectPending = hasConnectTimeout();
            addLog(getFormattedString(R.string.wifi_changed_connected_ext, isSameWiFi, connectPending));
            if (isSameWiFi && connectPending) {
                cancelConnectTimeout();
                refreshDvrIp();
            }
        } else {
            addLog(getText(R.string.wifi_changed_disconnected));
            // Wi-Fi was lost. With no connect timeout pending, a live connection gets 10 seconds
            // to come back before disconnect, and any other state disconnects now. While a timeout
            // is pending, the drop is left to that timeout.
            if (!hasConnectTimeout()) {
                Log.d("DeviceKit", "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (DvrConnector.isConnected()) {
                    startDelayDisconnect(10000L);
                    return;
                }
                disconnect();
            }
        }
    }

    /** 获取 DVR 的 HTTP 地址 */
    public static String getHttpUrl() {
        // Port 8192 on the current dvrIp. This is also the stream address whenever RTSP is not
        // selected.
        return "http://" + dvrIp + ":8192";
    }

    /** 获取 DVR 的 rtsp 地址 */
    public static String getRtspUrl() {
        return "rtsp://" + dvrIp + "/xxxx.mov";
    }

    /** 获取实时视频流播放地址（根据当前是否设为 rtsp 来，获取对应地址） */
    public static String getStreamUrl() {
        // Chosen by the is_rtsp_stream preference, which defaults to true and is rewritten by
        // detectStreamProtocol after each successful check.
        return isRtspStream() ? getRtspUrl() : getHttpUrl();
    }

    /**
     * 设备检查通过后的回调
     */
    public static void onConnectSucceeded() {
        // Runs on the checkDevice worker thread, not on the handler's thread.
        onCheckApiSucceeded();
    }

    /**
     * 设备检查失败后的回调
     */
    public static void onConnectFailed() {
        onCheckApiFailed();
    }

    /**
     * 确定当前已连接到可连接的 DVR
     */
    public static void onCheckApiSucceeded() {
        addLog(getText(R.string.connecting_dvr_succeed));
        Log.d("DeviceKit", "onCheckAPISucceeded");
        // Blocks on up to two network probes, each with a 5-second connect limit, before CONNECTED
        // is set.
        detectStreamProtocol(); // detect stream protocol
        // The network joined now becomes the one connectSavedWifi re-enables next time and the one
        // handleWifiChange compares against.
        refreshSavedNetworkId();
        setState(AppSettings.DvrState.CONNECTED);

        AppSettings.getInstance().startWifi();
        // initHeartbeat does nothing if a heartbeat already exists.
        initHeartbeat();

        SharedPreferences netBridgePrefs = AppHolder.getApplication().getSharedPreferences("net_bridge_" + DvrDefaults.NET_BRIDGE_SUFFIX, Context.MODE_PRIVATE);
        boolean flagNetBridge = netBridgePrefs.getBoolean("enable_net_bridge", DvrDefaults.NET_BRIDGE_ENABLED);
        if (flagNetBridge) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000L);
        }
    }

    ///////////////////////////////////////////////////////////////
    /// Wifi Reconnect ///////////////////////////////////
    ///////////////////////////////////////////////////////////////

    public static synchronized void startDelayDisconnect(long millis) {
        // Cancelling first keeps only one delayed disconnect queued, so a repeated Wi-Fi drop
        // restarts the countdown instead of adding a second one.
        cancelDelayDisconnect();
        Log.d("DeviceKit", "startDelayDisConnect");
        delayDisconnectTask = new Runnable() {
            public void run() {
                Log.d("DeviceKit", "startDelayDisConnect timeout, Now disconnect");
                disconnect();
            }
        };
        // The delay counts from this call; handleWifiChange passes 10000, giving 10 seconds.
        handler.postDelayed(delayDisconnectTask, millis);
    }

    ///////////////////////////////////////////////////////////////
    /// Check Connect Timeout /////////////////////////////////////
    ///////////////////////////////////////////////////////////////

    public static synchronized void startConnectTimeout() {
        // As with the delayed disconnect, at most one connect timeout is queued at a time.
        cancelConnectTimeout();
        // Fires if the saved network has not come up within 20 seconds. It logs, shows an
        // out-of-range error and disconnects.
        connectTimeoutTask = new Runnable() {
            public void run() {
                addLog(getText(R.string.auto_connect_wifi_timeout));
                AppSettings.showError(getText(R.string.wifi_outof_range));
                disconnect();
            }
        };
        handler.postDelayed(connectTimeoutTask, 20000L);
    }

    public static synchronized void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            // Clearing the field is what tells hasConnectTimeout, and through it handleWifiChange,
            // that no saved-network connect is pending.
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    public static synchronized boolean hasConnectTimeout() {
        return connectTimeoutTask != null;
    }

    public static synchronized void cancelDelayDisconnect() {
        if (delayDisconnectTask != null) {
            Log.d("DeviceKit", "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    public static void refreshDvrIp() {
        // AppSettings is reset to DEFAULT_IP whatever gateway is found below.
        AppSettings.setDvrIp(DvrDefaults.DEFAULT_IP);
        // The DVR is taken to be the Wi-Fi gateway, and a null gateway falls back to DEFAULT_IP. A
        // gateway that differs from DEFAULT_IP is only logged; probing still uses it.
        dvrIp = WifiController.getInstance().getGatewayIp();
        if (dvrIp == null) {
            dvrIp = DvrDefaults.DEFAULT_IP;
        }
        addLog(getText(R.string.dvr_current_ip) + dvrIp);
        if (!dvrIp.equals(DvrDefaults.DEFAULT_IP)) {
            addLog(getText(R.string.ip_not_mtched));
        }
        WifiController.getInstance().runOnNetwork(new Runnable() {
            public void run() {
                startCheckDevice();
            }
        });
    }

    public static void startCheckDevice() {
        checkDevice();
    }

    public static synchronized void checkDevice() {
        // The null check runs under the class lock, so only one probe thread exists. A call made
        // while one runs is dropped.
        if (checkThread != null) {
            return;
        }

        addLog(getText(R.string.checking_device));

        checkThread = new Thread() {
            @Override
            public void run() {
                // Each DvrApi call here returns its response directly, so the steps below run one
                // after another on this thread.
                ApiResponse resp = DvrApi.checkDevice(ResultCallback.newSync());
                addLog(getText(R.string.connect_wifi_is_dvr) + getText((resp.isDvr()) ? R.string.is_dvr_yes : R.string.is_dvr_no));
                addLog(getText(R.string.checking_command_result) + resp.message);

                // Both conditions must hold: the reply marks the device as a DVR and reports
                // success. On a non-DVR network the failure path also shows an error.
                if (resp.isDvr() && resp.isSuccess()) {

                    addLog(getText(R.string.checking_command_ok));

                    DeviceIdResponse deviceIdResp = DvrApi.query(ResultCallback.forType(DeviceIdResponse.class));
                    deviceId = deviceIdResp.value;

                    try {
                        // Example: a reply of "ABC@czs_wifi" gives deviceId "ABC" and czsWifi
                        // true, while "ABC" alone gives "ABC" and false. A null value makes split
                        // throw, which leaves deviceId null from the line above.
                        String[] ids = deviceIdResp.value.split("@");
                        czsWifi = (ids.length > 1 && ids[1].contains("czs_wifi"));
                        deviceId = ids[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ActiveDevice.deviceKey = deviceId;
                    DvrApi.syncTime(ResultCallback.newSync());
                    DvrApi.syncDate(ResultCallback.newSync());

                    // The SSID the phone reports wins, and the device's own SSID is used only when
                    // that one is empty. The password always comes from the device.
                    dvrSsid = WifiController.getInstance().getCurrentSsid();
                    WifiInfo wifiInfo = DvrApi.queryWifi(ResultCallback.forType(WifiInfo.class));
                    dvrSsid = TextUtils.isEmpty(dvrSsid) ? wifiInfo.ssid : dvrSsid;
                    dvrPassword = wifiInfo.password;

                    // Marked as loading before the config query, so readers see it in progress
                    // until DONE or ERROR is set below.
                    settingsStatus = AppSettings.SettingsStatus.SETTINGS_STATUS_ING;
                    deviceConfig = DvrApi.queryDeviceConfig(ResultCallback.forType(DeviceConfig.class));
                    if (deviceConfig.isSuccess()) {

                        onDeviceInfoLoaded();

                        RecordSettings recordSettings = DvrApi.queryRecordSettings(ResultCallback.forType(RecordSettings.class));
                        addLog(getText(R.string.command_3031_result) + recordSettings.isSuccess());
                        // The video resolution items below are set on this list, so it must be
                        // assigned first.
                        deviceConfig.settingsList = recordSettings.settingsList;

                        VideoSettings videoSettings = DvrApi.queryVideoSettings(ResultCallback.forType(VideoSettings.class));
                        addLog(getText(R.string.command_3030_result) + videoSettings.isSuccess());

                        // Items are built from the parallel ids, values and texts under the key
                        // video_resolution. A null or empty texts list leaves the list as
                        // returned.
                        if (videoSettings.texts != null && videoSettings.texts.size() > 0) {
                            List<ItemWrapper> itemWrappers = ItemWrapper.fromIdsAndTexts(videoSettings.ids, "video_resolution", videoSettings.values, videoSettings.texts);
                            deviceConfig.settingsList.setItems(itemWrappers);
                        }

                        settingsStatus = AppSettings.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        settingsStatus = AppSettings.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }

                    // Taken from the first check-device reply code, whatever the later queries
                    // returned.
                    recordStatus = resp.code;
                    // Stream mode 1 is the SD card status of a ready card; the settings screen shows
                    // the card's figures only then.
                    streamMode = DvrApi.checkSdCard(ResultCallback.newSync()).code;

                    onConnectSucceeded();
                } else {
                    addLog(formatText(R.string.connect_error, new Object[]{resp.message}));
                    if (!resp.isDvr()) {
                        AppSettings.showError(getText(R.string.not_dvr_wifi));
                    }
                    onConnectFailed();
                }

                // Cleared only after the success or failure callback has run, so the next
                // checkDevice call can start a new probe.
                checkThread = null;
            }
        };

        checkThread.start();
    }

    /**
     * Each call registers a new listener on the WifiMonitor instance and starts it. Disconnect and
     * connect events both go to handleWifiChange, which reads the current Wi-Fi state itself.
     * Wi-Fi being switched off disconnects at once.
     */
    public static void startWifiMonitor() {
        wifiMonitor = WifiMonitor.getInstance();
        WifiMonitor.Listener wifiListener = new WifiMonitor.Listener() {
            @Override
            public void onWifiDisconnected() {
                Log.d("DeviceKit", "onWiFiDisconnected");
                onWifiStateChanged();
            }

            @Override
            public void onWifiDisabled() {
                Log.d("DeviceKit", "onWiFiDisable");
                disconnect();
            }

            @Override
            public void onWifiEnabled() {
                Log.d("DeviceKit", "onWifiEnable");
            }

            @Override
            public void onWifiConnected() {
                Log.d("DeviceKit", "onWiFiConnected");
                onWifiStateChanged();
            }
        };
        wifiMonitor.register(wifiListener);
        wifiMonitor.start();
    }

    public static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            // Dropping the reference lets the next connect register and start the monitor again.
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * Invoked when WiFi connects or disconnects
     */
    public static void onWifiStateChanged() {
        handleWifiChange();
    }

    /**
     * Tries the preferred protocol first, then the other, and stores whichever answers as the new
     * preference. Example: with is_rtsp_stream true and port 554 closed but HTTP answering, it
     * stores false and returns true. If neither answers, the preference stays unchanged and it
     * returns false.
     */
    public static boolean detectStreamProtocol() {
        SharedPreferences prefs = AppHolder.getApplication().getSharedPreferences(PrefNames.prefsFileName(), Context.MODE_PRIVATE);
        boolean rtsp = prefs.getBoolean("is_rtsp_stream", true);

        if (rtsp) {
            if (isPortReachable()) {
                prefs.edit().putBoolean("is_rtsp_stream", true).apply();
                return true;
            }

            if (isHttpReachable()) {
                prefs.edit().putBoolean("is_rtsp_stream", false).apply();
                return true;
            }
        } else {
            if (isHttpReachable()) {
                prefs.edit().putBoolean("is_rtsp_stream", false).apply();
                return true;
            }

            if (isPortReachable()) {
                prefs.edit().putBoolean("is_rtsp_stream", true).apply();
                return true;
            }
        }

        return false;
    }

    /**
     * Connect to the current WiFi, or to the saved one if WiFi is not connected
     */
    public static void connectCurrentWifi() {
        // Each attempt starts with an empty connection log.
        AppSettings.clearLog();
        addLog(getText(R.string.checking_wifi));

        // A network that is already joined is probed directly, without checking that it is the
        // saved one. Otherwise the saved network is re-enabled.
        if (WifiController.getInstance().isWifiConnected()) {
            addLog(getText(R.string.wifi_status_connected));
            refreshDvrIp();
        } else {
            addLog(getText(R.string.wifi_status_disconnected));
            connectSavedWifi();
        }
    }

    /**
     * Connect to the saved WiFi by its network id
     */
    public static void connectSavedWifi() {
        addLog(getText(R.string.try_connecting_saved_wifi));

        AppSettings.isAdvancedConnect();

        Log.d("DeviceKit", "connectSavedWifi");
        cancelConnectTimeout();

        // loadSavedNetworkId returns -1 and clears the stored id when that network is no longer
        // configured, so a stale id takes the no-saved-Wi-Fi branch.
        savedNetworkId = loadSavedNetworkId();
        if (savedNetworkId >= 0) {
            addLog(getText(R.string.saved_wifi_ssid) + WifiController.getInstance().getNetworkSsid(savedNetworkId));
            // Drops the current network and pauses 100 ms on the calling thread before the timeout
            // starts.
            WifiController.getInstance().disconnect();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is started before enableNetwork so that, when the saved network comes
            // up, handleWifiChange sees a pending connect and begins probing.
            startConnectTimeout();
            if (WifiController.getInstance().enableNetwork(savedNetworkId)) {
                addLog(getText(R.string.connecting_to_saved_wifi_start));
            } else {
                addLog(getText(R.string.connecting_to_saved_wifi_failed));
                disconnect();
            }
        } else {
            addLog(getText(R.string.no_saved_wifi));
            AppSettings.showError(getText(R.string.connect_dvr_wifi_first));
            disconnect();
        }
    }

    public static void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.stop();
            heartbeat = null;
        }
    }

    /**
     * Disable saved Wifi
     */
    public static void disableSavedWifi() {
        // The saved network is disabled on teardown only when advanced connect is on. A failure to
        // disable is announced by a local broadcast rather than an error dialog.
        if (!AppSettings.isAdvancedConnect()) {
            Log.d("DeviceKit", "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int networkId = loadSavedNetworkId();
        if (networkId >= 0) {
            WifiController.getInstance().disconnect();
            if (!WifiController.getInstance().disableNetwork(networkId)) {

                LocalBroadcastManager.getInstance(AppHolder.getApplication()).sendBroadcast(new Intent("com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    public static boolean isHttpReachable() {
        try {
            // Any HTTP status counts as reachable, because only an IOException leads to false. The
            // connect step is limited to 5 seconds.
            HttpURLConnection connection = (HttpURLConnection) new URL(getHttpUrl()).openConnection();
            connection.setConnectTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isPortReachable() {
        try {
            Socket socket = new Socket();
            // A plain TCP connect to port 554 on dvrIp within 5 seconds; nothing is sent before
            // the socket closes.
            SocketAddress address = new InetSocketAddress(dvrIp, 554);
            socket.connect(address, 5000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void loadDeviceInfo() {
        if (deviceConfig != null) {
            // Each field takes the settingsMap value stored under a fixed key. With no config
            // loaded, the fields keep their previous values.
            videoResolution = deviceConfig.settingsMap.get(2007);
            autoRecord = deviceConfig.settingsMap.get(2012);
            loopingVideo = deviceConfig.settingsMap.get(2002);
            photoResolution = deviceConfig.settingsMap.get(1002);
            wdr = deviceConfig.settingsMap.get(2004);
            timestamp = deviceConfig.settingsMap.get(2008);
            gsensor = deviceConfig.settingsMap.get(2011);
            moviePark = deviceConfig.settingsMap.get(2003);
            soundIndicator = deviceConfig.settingsMap.get(3038);
            guardFps = deviceConfig.settingsMap.get(3040);
            guardDuration = deviceConfig.settingsMap.get(3041);
            parkGsensor = deviceConfig.settingsMap.get(8006);
            parkGuard = deviceConfig.settingsMap.get(8005);
            motionDetect = deviceConfig.settingsMap.get(2006);
        }
    }

    public static String nextLabel() {
        // Wraps after the last label: from index 5, (5 + 1) % 6 gives 0, so the call returns "0".
        rotateIndex = (rotateIndex + 1) % rotatingLabels.length;
        return rotatingLabels[rotateIndex];
    }

    // 获取上次成功连接的热点 Network Id
    public static int loadSavedNetworkId() {
        Application app = AppHolder.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int networkId = prefs.getInt("SP_NETWORK_ID", -1);
        // An id is returned only while WifiController still has that network. Otherwise the stored
        // value is reset to -1, so the stale id is not tried again.
        if (WifiController.getInstance().hasNetwork(networkId)) return networkId;
        saveNetworkId(-1);
        return -1;
    }

    public static void refreshSavedNetworkId() {
        // Records whichever network is current when a check succeeds, both in memory and in
        // preferences.
        savedNetworkId = WifiController.getInstance().getCurrentNetworkId();
        saveNetworkId(savedNetworkId);
    }

    public static void saveNetworkId(int networkId) {
        Application app = AppHolder.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        prefs.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    public static void saveCredentials() {
        AppSettings.putCredentials(PrefNames.prefsFileName(), dvrSsid, dvrPassword);
    }

    public static String getString(int resId) {
        return AppHolder.getApplication().getString(resId);
    }


    public static String getText(int resId) {
        return getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return AppHolder.getApplication().getString(resId, args);
    }

    public static String formatText(int resId, Object[] args) {
        // The array is passed on as the varargs of getFormattedString, so its elements become the
        // format arguments.
        return getFormattedString(resId, args);
    }


    public static void onCheckApiFailed() {
        // Failure path of a probe: it runs on the check thread and tears the connection down
        // through disconnect.
        addLog(getText(R.string.connecting_dvr_failed));
        Log.d("DeviceKit", "onCheckAPIFailed");
        disconnect();
    }

    public static void onDeviceInfoLoaded() {
        loadDeviceInfo();
    }

    public static synchronized void setState(AppSettings.DvrState state) {
        // Called under the class lock, so state changes from the check thread and from the
        // handler's thread are applied and announced one at a time.
        Log.d("DeviceKit", "setState:" + state);
        connectionState = state;
        AppSettings.notifyState(state);
    }

    public static boolean isRtspStream() {
        Application app = AppHolder.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(PrefNames.prefsFileName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("is_rtsp_stream", true);
    }

    public static boolean isStreamMode1() {
        return streamMode == 1;
    }

    public static boolean isLinkType0() {
        return linkType == 0;
    }

    public static boolean isLinkType1() {
        return linkType == 1;
    }

    public static boolean isLinkType2() {
        return linkType == 2;
    }

    public static boolean hasRecording() {
        return recordStatus > 0;
    }

    public static boolean setRecordStatus(int status) {
        // Returns whether the new status counts as recording: 1 gives true, and 0 or -1 gives
        // false.
        recordStatus = status;
        return hasRecording();
    }

    public static void initHeartbeat() {
        // Only one heartbeat runs at a time, and each code it delivers is passed to
        // DvrErrorReporter.
        if (heartbeat == null) {
            heartbeat = new Heartbeat(new Heartbeat.Listener() {
                @Override
                public void onHeartbeat(int code) {
                    DvrErrorReporter.report(code);
                }
            });
            heartbeat.start();
        }
    }

    /**
     * Checks the SD card before starting. A positive status code starts recording and sets
     * recordStatus to 1 once the start succeeds. Zero or a negative code reports -100 and fails
     * the callback with -2001 without starting. If the SD card query itself errors, the start is
     * still attempted with the caller's callback, so recordStatus is not updated on that path.
     */
    public static void startRecord(final ResultCallback<ApiResponse> callback) {
        DvrApi.checkSdCard(new ResultCallback<ApiResponse>() {
            public void onResult(ApiResponse status) {
                if (status.code > 0) {
                    DvrApi.startRecord(new ResultCallback<ApiResponse>() {
                        public void onError(int code, String message) {
                            callback.onError(code, message);
                        }

                        public void onResult(ApiResponse result) {
                            setRecordStatus(1);
                            callback.onResult(result);
                        }
                    });
                } else {
                    DvrErrorReporter.report(-100);
                    callback.onError(-2001, "Start Record Failed");
                }
            }

            public void onError(int code, String message) {
                DvrApi.startRecord(callback);
                Log.d("DeviceKit", "GetSdCardStatus Failed:" + message);
            }
        });
    }
}

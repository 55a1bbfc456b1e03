package dashcam.common.app.core.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quarero.app.common.medialist.MediaListActivity;
import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.app.common.setting.config.ItemWrapper;
import com.quarero.app.novatek_mxsx.eyes.setting.activity.SettingsActivity;
import com.quarero.dr.novatek.bs.en.R;

import app.dvr.common.util.WifiController;
import app.dvr.connect.DvrApi;
import app.dvr.connect.DvrConnector;
import app.dvr.core.base.net.api.client.ResultCallback;
import app.dvr.core.base.net.api.client.model.DeviceConfig;
import app.dvr.core.base.net.api.client.model.RecordSettings;
import app.dvr.core.base.net.api.client.model.VideoSettings;
import app.media.data.MediaDataAccess;
import app.media.data.MediaListCallback;
import app.media.model.MediaConfig;
import app.util.AppHolder;
import app.util.AppUtils;
import app.util.MediaUtils;
import app.util.SpUtils;
import dashcam.common.base.util.WifiBindSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session facade: the dashcam connection's state, log and errors, and what the screens ask of
 * the connected dashcam.
 */
public class AppSettings {
    public enum DvrState {
        IDLE, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    public enum SettingsStatus {
        SETTINGS_STATUS_ING, SETTINGS_STATUS_DONE, SETTINGS_STATUS_ERROR
    }

    public interface StateListener {
        void onStateChanged(DvrState state);
    }

    /**
     * Hears back from a dashcam action, off the UI thread.
     */
    public interface AutoDownloadListener {
        void onSuccess();

        void onFailure(String message);
    }

    public static AppSettings instance;
    public static final StringBuilder log = new StringBuilder();
    public static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static String dvrIp;
    public static boolean advancedConnect;

    public ConnectivityManager.NetworkCallback wifiCallback;
    public boolean previewing;
    /** While the media list is paused, the dashcam's status is not refreshed. */
    public boolean refreshBlocked;

    public static synchronized AppSettings getInstance() {
        if (instance == null) instance = new AppSettings();
        return instance;
    }

    /**
     * Adds a timed line to the connection log.
     */
    public static synchronized void addLog(String line) {
        Log.d("DvrLog", line);
        log.append(AppUtils.getTimeString()).append(line).append('\n');
    }

    public static synchronized void clearLog() {
        log.setLength(0);
    }

    public static synchronized String getLog() {
        return log.toString();
    }

    /**
     * Shows the message to the user on the main thread, from any thread.
     */
    public static void showError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppHolder.getApplication(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Tells the listeners; a connect that ends disconnected ends the advanced connect too.
     */
    public static void notifyState(DvrState state) {
        if (state == DvrState.DISCONNECTED) advancedConnect = false;
        for (StateListener listener : stateListeners) listener.onStateChanged(state);
    }

    public static void setDvrIp(String ip) {
        dvrIp = ip;
    }

    /**
     * True while a connect started from the Wi-Fi connect screen runs.
     */
    public static boolean isAdvancedConnect() {
        return advancedConnect;
    }

    public static void setAdvancedConnect(boolean advanced) {
        advancedConnect = advanced;
    }

    public static void putCredentials(String prefsName, String ssid, String password) {
        AppHolder.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString("dvr_ssid", ssid).putString("dvr_password", password).apply();
    }

    /**
     * Binds the app's traffic to the dashcam's Wi-Fi: to the connected Wi-Fi network, or in compat
     * mode to the Wi-Fi network a request brings.
     */
    public void startWifi() {
        final ConnectivityManager connectivity = WifiController.getInstance().connectivityManager;
        if (WifiBindSettings.isCompatMode()) {
            stopWifi();
            wifiCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivity.bindProcessToNetwork(network);
                }
            };
            connectivity.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), wifiCallback);
        } else {
            Network network = WifiController.getInstance().getWifiNetwork();
            if (network != null) connectivity.bindProcessToNetwork(network);
        }
    }

    public void stopWifi() {
        ConnectivityManager connectivity = WifiController.getInstance().connectivityManager;
        if (wifiCallback != null) {
            connectivity.unregisterNetworkCallback(wifiCallback);
            wifiCallback = null;
        }
        connectivity.bindProcessToNetwork(null);
    }

    public boolean isConnected() {
        return DvrConnector.isConnected();
    }

    public boolean isConnecting() {
        return DvrConnector.isConnecting();
    }

    public void disconnect() {
        DvrConnector.disconnect();
    }

    /**
     * True while the live view plays the dashcam's stream.
     */
    public boolean isStreaming() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * Lets go of the session's hold on the network when the home screen closes.
     */
    public void release() {
        stopWifi();
    }

    /**
     * The dashcam's list page size; 0 or less lists everything at once.
     */
    public int getPageSize() {
        return SpUtils.getDefault().getInt("page_size", 20);
    }

    public void setRefreshBlocked(boolean blocked) {
        refreshBlocked = blocked;
    }

    /**
     * The dashcam takes batch commands, so several of its items may be checked at once.
     */
    public boolean isRemoteSelectable() {
        return true;
    }

    /**
     * Opens a media session on the dashcam's lists or the phone's.
     */
    public static void openMediaSession(boolean local) {
        MediaConfig.instance = new MediaConfig(local);
        MediaDataAccess.instance = new MediaDataAccess();
    }

    /**
     * Opens the dashcam's media session for the urgent-video download, if connected.
     */
    public void prepareAutoDownload(AutoDownloadListener listener) {
        if (!isConnected()) {
            listener.onFailure(AppHolder.getApplication().getString(R.string.connect_dvr_wifi_first));
            return;
        }
        openMediaSession(false);
        listener.onSuccess();
    }

    /**
     * The dashcam's urgent videos that are not yet on the phone.
     */
    public void loadRemoteMediaList(final MediaListCallback callback) {
        MediaDataAccess.getInstance().loadRemote(1, new MediaListCallback(callback.handler) {
            @Override
            public void onLoaded(List<MediaItem> items) {
                List<MediaItem> missing = new ArrayList<>();
                for (MediaItem item : items) {
                    if (!MediaUtils.isDownloaded(item, MediaConfig.getInstance().getVideoKey())) missing.add(item);
                }
                callback.onLoaded(missing);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        });
    }

    /**
     * Tells the listener once the dashcam's settings are loaded: at once when they are, otherwise
     * after querying them again off the UI thread.
     */
    public void loadSettings(final AutoDownloadListener listener) {
        if (DvrConnector.settingsStatus == SettingsStatus.SETTINGS_STATUS_DONE) {
            listener.onSuccess();
            return;
        }
        DvrApi.executor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceConfig config = DvrApi.queryDeviceConfig(ResultCallback.forType(DeviceConfig.class));
                if (!config.isSuccess()) {
                    listener.onFailure(config.message);
                    return;
                }
                config.settingsList = DvrApi.queryRecordSettings(ResultCallback.forType(RecordSettings.class)).settingsList;
                VideoSettings video = DvrApi.queryVideoSettings(ResultCallback.forType(VideoSettings.class));
                config.settingsList.setItems(ItemWrapper.fromIdsAndTexts(video.ids, "video_resolution", video.values, video.texts));
                DvrConnector.deviceConfig = config;
                DvrConnector.onDeviceInfoLoaded();
                DvrConnector.settingsStatus = SettingsStatus.SETTINGS_STATUS_DONE;
                listener.onSuccess();
            }
        });
    }

    /**
     * Opens the dashcam's settings screen.
     */
    public void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /**
     * What the player opens for a video that plays from the phone: the file itself, as no caching
     * proxy runs in the app.
     */
    public String getProxyUrl(String url) {
        return url;
    }

    /**
     * Whether videos play through a caching proxy; none runs in the app.
     */
    public boolean isCacheEnabled() {
        return false;
    }

    /**
     * The app preference: finish a screen when the home key pauses it. Off by default.
     */
    public boolean isAutoFinish() {
        return SpUtils.getDefault().getBoolean("auto_finish", false);
    }

    /**
     * Opens the phone's media lists (from the home screen).
     */
    public void openMedia(Activity activity) {
        openMediaSession(true);
        activity.startActivity(new Intent(activity, MediaListActivity.class));
    }

    /**
     * Opens the phone's media lists from the live view.
     */
    public void openLocalGallery(Activity activity) {
        openMedia(activity);
    }

    /**
     * Opens the dashcam's media session for its lists, if connected; the listener hears which.
     */
    public void loadMediaList(AutoDownloadListener listener) {
        prepareAutoDownload(listener);
    }

    /**
     * Opens the dashcam's media lists.
     */
    public void openMediaList(Activity activity) {
        openMediaSession(false);
        activity.startActivity(new Intent(activity, MediaListActivity.class));
    }
}

/*
 * A process-wide singleton holding the session's static state: the connection log, state
 * listeners, dvrIp and the advanced-connect flag. Most methods hand off to DvrConnector, DvrApi
 * and MediaDataAccess. Results reach screens through AutoDownloadListener. Live-view commands run
 * on DvrApi.executor through runTask and are tracked in tasks, so stopTasks can cancel them.
 * openMediaSession replaces the MediaConfig and MediaDataAccess singletons, so it has to run
 * before MediaListActivity opens for the chosen source.
 */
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

import app.core.lib.player.LivePlayer;
import app.dvr.common.util.WifiController;
import app.dvr.connect.DvrApi;
import app.dvr.connect.DvrConnector;
import app.dvr.core.base.net.api.client.ResultCallback;
import app.dvr.core.base.net.api.client.model.ApiResponse;
import app.dvr.core.base.net.api.client.model.DeviceConfig;
import app.dvr.core.base.net.api.client.model.DeviceStatus;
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
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * The session facade: the dashcam connection's state, log and errors, and what the screens ask of
 * the connected dashcam.
 */
public class AppSettings {
    /**
     * Passed to notifyState; only DISCONNECTED gets extra handling here.
     */
    public enum DvrState {
        IDLE, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    /**
     * loadSettings treats DONE as "already loaded" and sets it once the queries finish.
     */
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

        /** Before a capture: the live stream is let go. */
        default void onBeforeAction() {
        }

        /** After a capture, before its result. */
        default void onAfterAction() {
        }
    }

    /**
     * Created lazily by getInstance.
     */
    public static AppSettings instance;
    /**
     * Shared across threads; only the synchronized static methods below touch it. It grows until
     * clearLog.
     */
    public static final StringBuilder log = new StringBuilder();
    /**
     * Copy-on-write lets a listener add or remove listeners while notifyState is looping, without
     * a ConcurrentModificationException.
     */
    public static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so showError can post from any thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static String dvrIp;
    /**
     * Cleared whenever notifyState sees DISCONNECTED.
     */
    public static boolean advancedConnect;

    /**
     * Held so stopWifi can unregister it; it is only non-null in compat mode.
     */
    public ConnectivityManager.NetworkCallback wifiCallback;
    public boolean previewing;
    /** While the media list is paused, the dashcam's status is not refreshed. */
    public boolean refreshBlocked;

    /**
     * Synchronized, so two threads arriving first cannot create two instances.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) instance = new AppSettings();
        return instance;
    }

    /**
     * Adds a timed line to the connection log.
     */
    public static synchronized void addLog(String line) {
        Log.d("DvrLog", line);
        // The time string is prepended with no separator added here.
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
                // The application context lets the toast outlive the screen that asked for it.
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
        // Cleared before the listeners run, so a listener that checks isAdvancedConnect already
        // sees false. Listeners run on the caller's thread.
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
        // Stores the values under dvr_ssid and dvr_password in the named preferences file; apply
        // writes in the background.
        AppHolder.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString("dvr_ssid", ssid).putString("dvr_password", password).apply();
    }

    /**
     * Binds the app's traffic to the dashcam's Wi-Fi: to the connected Wi-Fi network, or in compat
     * mode to the Wi-Fi network a request brings.
     */
    public void startWifi() {
        final ConnectivityManager connectivity = WifiController.getInstance().connectivityManager;
        // In compat mode the old callback and binding are dropped first, and the bind waits until
        // the requested Wi-Fi network becomes available. Otherwise the bind is immediate, and
        // nothing changes when no Wi-Fi network is found.
        if (WifiBindSettings.isCompatMode()) {
            stopWifi();
            wifiCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Runs each time a matching network becomes available, so the process follows
                    // the latest one.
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
        // null clears the process binding, so traffic returns to the default network.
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
        // Only reports the flag set through setPreviewing; the player itself is not checked.
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * Lets go of the session's hold on the network when the home screen closes.
     */
    public void release() {
        // Only the network binding is dropped; DvrConnector's connection is left as it is.
        stopWifi();
    }

    /**
     * The dashcam's list page size; 0 or less lists everything at once.
     */
    public int getPageSize() {
        // 20 when the preference was never set.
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
        // true selects the phone's lists. Lists held by the previous MediaDataAccess are dropped
        // with it.
        MediaConfig.instance = new MediaConfig(local);
        MediaDataAccess.instance = new MediaDataAccess();
    }

    /**
     * Opens the dashcam's media session for the urgent-video download, if connected.
     */
    public void prepareAutoDownload(AutoDownloadListener listener) {
        // Reports the failure synchronously on the caller's thread; on success the listener is
        // also called at once.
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
        // The wrapper takes over callback.handler, so results are delivered the way the caller's
        // callback expects.
        MediaDataAccess.getInstance().loadRemote(1, new MediaListCallback(callback.handler) {
            @Override
            public void onLoaded(List<MediaItem> items) {
                List<MediaItem> missing = new ArrayList<>();
                for (MediaItem item : items) {
                    // For example, 5 listed items with 3 already on the phone under the video key
                    // pass on 2. Failures are passed on unchanged.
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
        // Fast path: the listener runs synchronously on the caller's thread.
        if (DvrConnector.settingsStatus == SettingsStatus.SETTINGS_STATUS_DONE) {
            listener.onSuccess();
            return;
        }
        DvrApi.executor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceConfig config = DvrApi.queryDeviceConfig(ResultCallback.forType(DeviceConfig.class));
                // A failed device query stops before anything else, leaving deviceConfig and the
                // status untouched. The record and video queries that follow are not checked.
                if (!config.isSuccess()) {
                    listener.onFailure(config.message);
                    return;
                }
                config.settingsList = DvrApi.queryRecordSettings(ResultCallback.forType(RecordSettings.class)).settingsList;
                VideoSettings video = DvrApi.queryVideoSettings(ResultCallback.forType(VideoSettings.class));
                // The video answer's parallel lists become resolution options under the attr
                // "video_resolution".
                config.settingsList.setItems(ItemWrapper.fromIdsAndTexts(video.ids, "video_resolution", video.values, video.texts));
                // The config is stored and announced before the status turns DONE, so a later
                // loadSettings that takes the fast path finds deviceConfig set.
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
     * Shows the connection log.
     */
    public void showDebugPanel() {
        Toast.makeText(AppHolder.getApplication(), getLog(), Toast.LENGTH_LONG).show();
    }

    /**
     * What the player opens for a video that plays from the phone: the file itself, as no caching
     * proxy runs in the app.
     */
    public String getProxyUrl(String url) {
        // Identity, so a local path is opened directly.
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
        // false when never set.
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
        // Unlike loadMediaList, no connection check comes first.
        openMediaSession(false);
        activity.startActivity(new Intent(activity, MediaListActivity.class));
    }

    // ---- The live view (PlayActivity) ----

    public Boolean audioState;
    /**
     * Boxed so null can mean "unknown". Written from executor threads by syncStatus, stopRecord
     * and startEventRecord.
     */
    public Boolean eventRecordState;
    /** The live view's commands; stopTasks cancels those still running. */
    public final List<Future<?>> tasks = new CopyOnWriteArrayList<>();

    public boolean isRecording() {
        return DvrConnector.hasRecording();
    }

    /** Whether the dashcam records sound; null until its status is known. */
    public Boolean getAudioState() {
        return audioState;
    }

    /** Whether the dashcam records an event clip; null until its status is known. */
    public Boolean getEventRecordState() {
        return eventRecordState;
    }

    public SettingsStatus getSettingsStatus() {
        return DvrConnector.settingsStatus;
    }

    public String getLiveUrl() {
        return DvrConnector.getStreamUrl();
    }

    /** The app's setting: the live view opens with the stream on. */
    public boolean isLivePreviewOn() {
        return SpUtils.getDefault().getBoolean("live_preview", true);
    }

    /** The dashcam's auto-record setting (id 2012) once loaded, else the app's. */
    public boolean isAutoRecordEnabled() {
        DeviceConfig config = DvrConnector.deviceConfig;
        // Here "1" means on. The dashcam's value wins over the app preference "auto_record", which
        // defaults to false.
        if (config != null && config.settingsMap.containsKey(2012)) return "1".equals(config.settingsMap.get(2012));
        return SpUtils.getDefault().getBoolean("auto_record", false);
    }

    /** True when the dashcam reports the ability (an Attr of its config), else the app's setting of that name. */
    public boolean supports(String name, boolean byDefault) {
        DeviceConfig config = DvrConnector.deviceConfig;
        // A capability the dashcam reports always gives true. If the dashcam does not report it,
        // the preference decides; for example, supports("emmc", false) with no config and no
        // preference gives false.
        if (config != null && config.capabilities.supports(name)) return true;
        return SpUtils.getDefault().getBoolean(name, byDefault);
    }

    public boolean isCameraSwitchSupported() {
        return supports("camera_switch", false);
    }

    /** An eMMC beside the SD card. */
    public boolean hasMultipleStorages() {
        return supports("emmc", false);
    }

    public boolean isEventRecordSupported() {
        return supports("event_record", false);
    }

    /** The dashcam streams only while it records. */
    public boolean isRecordingRequiredForPreview() {
        return supports("record_for_preview", false);
    }

    /** The stream is stopped while a record command runs. */
    public boolean needsPreviewPause() {
        return supports("preview_pause", false);
    }

    /** The stream is opened again after a camera switch. */
    public boolean needsPreviewRestart() {
        return supports("preview_restart", false);
    }

    /** The dashcam's menu opens only while it is not recording. */
    public boolean canOpenSettings() {
        // Both gates depend only on DvrConnector.hasRecording.
        return !isRecording();
    }

    /** The dashcam's files are listed only while it is not recording. */
    public boolean canOpenMediaList() {
        return !isRecording();
    }

    public LivePlayer.Config getPlayerConfig() {
        // A fresh default config on each call.
        return new LivePlayer.Config();
    }

    /** Starts recording the way DvrConnector does, checking the SD card first. */
    public void startRecord(final AutoDownloadListener listener) {
        // Not routed through runTask, so it is not in tasks and stopTasks cannot cancel it.
        DvrConnector.startRecord(new ResultCallback<ApiResponse>() {
            @Override
            public void onResult(ApiResponse result) {
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                listener.onFailure(message);
            }
        });
    }

    public void stopRecord(AutoDownloadListener listener) {
        runTask(listener, () -> {
            // A synchronous call on the executor thread. The record status is set to 0 only when
            // the dashcam accepts.
            ApiResponse reply = DvrApi.stopRecord(ResultCallback.<ApiResponse>newSync());
            if (reply.isSuccess()) {
                DvrConnector.setRecordStatus(0);
                // The dashcam ends an event clip with the recording.
                eventRecordState = false;
            }
            return reply;
        });
    }

    public void takePhoto(final AutoDownloadListener listener) {
        runTask(listener, () -> {
            // Both hooks run on the executor thread around the capture, and onAfterAction comes
            // before onSuccess or onFailure. If takePhoto throws, onAfterAction and the result are
            // skipped, and the exception stays in the Future.
            listener.onBeforeAction();
            ApiResponse reply = DvrApi.takePhoto(ResultCallback.<ApiResponse>newSync());
            listener.onAfterAction();
            return reply;
        });
    }

    public void startEventRecord(AutoDownloadListener listener) {
        runTask(listener, () -> {
            ApiResponse reply = DvrApi.startEventRecord(ResultCallback.<ApiResponse>newSync());
            if (reply.isSuccess()) eventRecordState = true;
            return reply;
        });
    }

    public void switchCamera(AutoDownloadListener listener) {
        // The reply is passed on as it is.
        runTask(listener, () -> DvrApi.switchCamera(ResultCallback.<ApiResponse>newSync()));
    }

    /** Chooses the storage the dashcam's lists show: 0 the SD card, 1 eMMC. */
    public void switchStorage(final int index, AutoDownloadListener listener) {
        runTask(listener, () -> {
            ApiResponse reply = DvrApi.switchStorage(index, ResultCallback.<ApiResponse>newSync());
            // A refusal without a text is told by its status.
            if (!reply.isSuccess() && reply.message == null) reply.message = "status " + reply.code;
            return reply;
        });
    }

    /** Reads the dashcam's recording, sound and event states. */
    public void syncStatus(AutoDownloadListener listener) {
        runTask(listener, () -> {
            DeviceStatus status = DvrApi.queryStatus(ResultCallback.forType(DeviceStatus.class));
            if (status.isSuccess()) {
                // Applied only on success; after a failure the previous values stay.
                DvrConnector.setRecordStatus(status.recording ? 1 : 0);
                audioState = status.audio;
                eventRecordState = status.event;
            }
            return status;
        });
    }

    /**
     * Sends a command off the UI thread as one of the live view's tasks; the listener hears its
     * result there, unless stopTasks cancelled it meanwhile.
     */
    public void runTask(final AutoDownloadListener listener, final Callable<ApiResponse> command) {
        // Finished futures are dropped first, so the list holds only pending and running tasks.
        tasks.removeIf(Future::isDone);
        tasks.add(DvrApi.executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ApiResponse reply = command.call();
                // stopTasks interrupts the thread, and this check after the command keeps the
                // listener from hearing a cancelled task. A task cancelled before it starts never
                // runs, and a command that throws leaves its exception in the Future with no
                // listener called.
                if (Thread.currentThread().isInterrupted()) return null;
                if (reply.isSuccess()) listener.onSuccess();
                else listener.onFailure(reply.message);
                return null;
            }
        }));
    }

    /** The live view pauses: its running commands are cancelled and their listeners not called. */
    public void stopTasks() {
        // cancel(true) interrupts those still running, and clearing the list leaves runTask
        // starting from empty.
        for (Future<?> task : tasks) task.cancel(true);
        tasks.clear();
    }

    /** The app goes to the background from the live view: the dashcam records on if auto record is on. */
    public void onHostPause() {
        // Starts only when auto-record is on and the dashcam is not recording already; the empty
        // listener ignores the result.
        if (isAutoRecordEnabled() && !isRecording()) {
            startRecord(new AutoDownloadListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
    }
}

/*
 * Lets the user view and change a connected dash camera's settings, with one row per setting. A
 * tap goes to onClick, which opens a choice, input or confirm dialog. A chosen value is sent
 * through the single SettingsController with a callback, and the loading indicator stays up until
 * that callback posts its outcome to the UI thread. On success each setting callback copies the
 * value into a static DvrConnector field, and refreshDisplay then rebuilds the row labels from
 * those fields and the device config. SD card free space is fetched on its own and cached in
 * sdCardInfo, while the card's total is kept per device in SharedPreferences.
 */
package com.quarero.app.novatek_mxsx.eyes.setting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dashcam.common.base.dialog.AppDialogs;
import app.util.AppUtils;
import app.util.StorageUtil;
import app.dvr.core.base.net.api.client.ResultCallback;
import app.dvr.core.base.net.api.client.model.ApiResponse;
import app.dvr.core.base.net.api.client.model.DeviceConfig;
import app.dvr.core.base.net.api.client.model.StorageInfo;
import dashcam.common.app.core.session.BaseActivity;
import app.dvr.connect.DvrConnector;
import app.core.dvr.device.session.ActiveDevice;
import app.core.dvr.device.setting.remote.control.SettingsController;
import com.quarero.dr.novatek.bs.en.R;

import java.util.List;

/**
 * Each choice row follows one pattern: a ChoiceListener subclass sends the picked value, and an
 * ActionCallback subclass records it once the device accepts. The wdr and timestamp pairs keep the
 * value string instead of a list and index.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Hides the loading indicator and refreshes the screen when a setting request finishes,
     * optionally showing a result toast.
     */
    public class ActionCallback extends ResultCallback<ApiResponse> {
        /**
         * Read only when a runnable runs, so it can still change after construction. False
         * suppresses the set_success and set_fail toasts, but the hooks and the refresh still run.
         */
        public boolean showToast;

        public ActionCallback() {
            this.showToast = true;
        }

        public ActionCallback(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void onError(int code, String message) {
            // Every error takes the same path whatever its code, and the code and message are
            // dropped. The work is posted to the UI thread because the runnable touches views.
            runOnUiThread(failureRunnable);
        }

        @Override
        public void onResult(ApiResponse apiResponse) {
            // The response body is not inspected, so any delivered ApiResponse counts as success
            // and lets the subclass hook store the chosen value.
            runOnUiThread(successRunnable);
        }

        /**
         * Hook for subclasses. It runs on the UI thread before refreshDisplay, so a static field
         * written here is already visible when the rows are rebuilt.
         */
        public void onSuccess() {
        }

        /**
         * Hook for subclasses. The DvrConnector fields are left as they were, so the refresh that
         * follows puts each row back to its previous label.
         */
        public void onFailure() {
        }

        /**
         * Built once per callback instance. The order hideLoading, onSuccess, refreshDisplay,
         * toast matters: refreshDisplay must see what onSuccess wrote, and a hook that opens a
         * dialog, as the Wi-Fi and reset callbacks do, does so before the toast is requested.
         */
        public Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.hideLoading();
                ActionCallback.this.onSuccess();
                SettingsActivity.this.refreshDisplay();
                if (ActionCallback.this.showToast) {
                    SettingsActivity.this.showToast(SettingsActivity.this.getString(R.string.set_success));
                }
            }
        };

        /**
         * Mirrors successRunnable, so the loading indicator is removed even when the request
         * fails.
         */
        public Runnable failureRunnable = new Runnable() {
            @Override
            public void run() {
                SettingsActivity.this.hideLoading();
                ActionCallback.this.onFailure();
                SettingsActivity.this.refreshDisplay();
                if (ActionCallback.this.showToast) {
                    SettingsActivity.this.showToast(SettingsActivity.this.getString(R.string.set_fail));
                }
            }
        };
    }

    /**
     * After the device confirms the change, stores the chosen auto_record value in
     * DvrConnector.autoRecord. refreshDisplay reads the row's label back from that field.
     */
    public class AutoRecordCallback extends ActionCallback {
        /**
         * The same list the listener indexed into, kept so that onSuccess stores exactly the value
         * that was sent.
         */
        private final List autoRecordItems;
        private final int selectedIndex;

        public AutoRecordCallback(List list, int i) {
            this.autoRecordItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Runs only after the device answered. For a value list such as ["off","on"] and index
            // 1 it stores "on", which refreshDisplay then passes to getOptionLabel for the row
            // text.
            DvrConnector.autoRecord = (String) this.autoRecordItems.get(this.selectedIndex);
        }
    }

    /**
     * Handles a pick in the auto_record dialog. The index i refers to the labels that
     * showAutoRecordDialog listed and is used unchanged on the value list, so getOptionLabels and
     * getOptionValues must give the same options in the same order.
     */
    public class AutoRecordListener extends ChoiceListener {
        public AutoRecordListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("auto_record");
            // Without a value list no request is sent and no loading indicator appears, but the
            // dialog is still dismissed below.
            if (values != null) {
                // Shown before the request because only the callback's runnables hide it again.
                showLoading();
                controller.setAutoRecord((String) values.get(i), new AutoRecordCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed gsensor value in DvrConnector.gsensor, which is the field
     * refreshDisplay reads for the gsensor row.
     */
    public class GsensorCallback extends ActionCallback {
        private final List gsensorItems;
        private final int selectedIndex;

        public GsensorCallback(List list, int i) {
            this.gsensorItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // A failed request skips this line, so gsensor keeps its old value.
            DvrConnector.gsensor = (String) this.gsensorItems.get(this.selectedIndex);
        }
    }

    public class GsensorListener extends ChoiceListener {
        public GsensorListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            // Same flow as AutoRecordListener, keyed by "gsensor" for both the value list and the
            // stored field.
            List values = getOptionValues("gsensor");
            if (values != null) {
                showLoading();
                controller.setGsensor((String) values.get(i), new GsensorCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed guard_duration value in DvrConnector.guardDuration, read back for the guard
     * duration row.
     */
    public class GuardDurationCallback extends ActionCallback {
        private final List guardDurationItems;
        private final int selectedIndex;

        public GuardDurationCallback(List list, int i) {
            this.guardDurationItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Written on the UI thread inside successRunnable, just before the rows are redrawn.
            DvrConnector.guardDuration = (String) this.guardDurationItems.get(this.selectedIndex);
        }
    }

    public class GuardDurationListener extends ChoiceListener {
        public GuardDurationListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            // The list is fetched again at pick time rather than reused from the dialog, so it
            // reflects the options after the most recent refreshDisplay.
            List values = getOptionValues("guard_duration");
            if (values != null) {
                showLoading();
                controller.setGuardDuration((String) values.get(i), new GuardDurationCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed guard_fps value in DvrConnector.guardFps, read back for the guard fps
     * row.
     */
    public class GuardFpsCallback extends ActionCallback {
        private final List guardFpsItems;
        private final int selectedIndex;

        public GuardFpsCallback(List list, int i) {
            this.guardFpsItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Stores the value sent, not a value read back from the device.
            DvrConnector.guardFps = (String) this.guardFpsItems.get(this.selectedIndex);
        }
    }

    public class GuardFpsListener extends ChoiceListener {
        public GuardFpsListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("guard_fps");
            // A null list means no guard_fps values are known, and the pick is discarded.
            if (values != null) {
                showLoading();
                controller.setGuardFps((String) values.get(i), new GuardFpsCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed looping_video value in DvrConnector.loopingVideo, read back for the loop
     * recording row.
     */
    public class LoopingVideoCallback extends ActionCallback {
        private final List loopingVideoItems;
        private final int selectedIndex;

        public LoopingVideoCallback(List list, int i) {
            this.loopingVideoItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // The loop recording row reads this field through getOptionLabel("looping_video",
            // ...).
            DvrConnector.loopingVideo = (String) this.loopingVideoItems.get(this.selectedIndex);
        }
    }

    public class LoopingVideoListener extends ChoiceListener {
        public LoopingVideoListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("looping_video");
            if (values != null) {
                showLoading();
                // The callback gets the list and index instead of the value, and it resolves the
                // value again in onSuccess from that same list.
                controller.setLoopingVideo((String) values.get(i), new LoopingVideoCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed motion_detect value in DvrConnector.motionDetect, read back for the
     * motion detect row.
     */
    public class MotionDetectCallback extends ActionCallback {
        private final List motionDetectItems;
        private final int selectedIndex;

        public MotionDetectCallback(List list, int i) {
            this.motionDetectItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Feeds the motion detect row, whose ids are rl_move_observe and tv_move_observe.
            DvrConnector.motionDetect = (String) this.motionDetectItems.get(this.selectedIndex);
        }
    }

    public class MotionDetectListener extends ChoiceListener {
        public MotionDetectListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("motion_detect");
            if (values != null) {
                showLoading();
                // The request key motion_detect differs from the row ids; the two are linked only
                // through the onClick and bindViews mappings.
                controller.setMotionDetect((String) values.get(i), new MotionDetectCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed movie_park value in DvrConnector.moviePark, read back for the movie
     * park row.
     */
    public class MovieParkCallback extends ActionCallback {
        private final List movieParkItems;
        private final int selectedIndex;

        public MovieParkCallback(List list, int i) {
            this.movieParkItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Updated only on success; the movie park row is hidden when the device lacks
            // movie_park.
            DvrConnector.moviePark = (String) this.movieParkItems.get(this.selectedIndex);
        }
    }

    public class MovieParkListener extends ChoiceListener {
        public MovieParkListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("movie_park");
            if (values != null) {
                showLoading();
                controller.setMoviePark((String) values.get(i), new MovieParkCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed park_gsensor value in DvrConnector.parkGsensor, read back for the park
     * gsensor row.
     */
    public class ParkGsensorCallback extends ActionCallback {
        private final List parkGsensorItems;
        private final int selectedIndex;

        public ParkGsensorCallback(List list, int i) {
            this.parkGsensorItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // The park gsensor row is visible only while DvrConnector.czsWifi is true, so this
            // runs only from that state.
            DvrConnector.parkGsensor = (String) this.parkGsensorItems.get(this.selectedIndex);
        }
    }

    public class ParkGsensorListener extends ChoiceListener {
        public ParkGsensorListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("park_gsensor");
            if (values != null) {
                showLoading();
                // Same flow as the other choice listeners, keyed by "park_gsensor".
                controller.setParkGsensor((String) values.get(i), new ParkGsensorCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed park_guard value in DvrConnector.parkGuard, read back for the park
     * guard row.
     */
    public class ParkGuardCallback extends ActionCallback {
        private final List parkGuardItems;
        private final int selectedIndex;

        public ParkGuardCallback(List list, int i) {
            this.parkGuardItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Backs the park guard row, which follows the same czsWifi rule as park gsensor.
            DvrConnector.parkGuard = (String) this.parkGuardItems.get(this.selectedIndex);
        }
    }

    public class ParkGuardListener extends ChoiceListener {
        public ParkGuardListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("park_guard");
            if (values != null) {
                showLoading();
                controller.setParkGuard((String) values.get(i), new ParkGuardCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed photo_resolution value in DvrConnector.photoResolution, read back for the
     * photo resolution row.
     */
    public class PhotoResolutionCallback extends ActionCallback {
        private final List photoResolutionItems;
        private final int selectedIndex;

        public PhotoResolutionCallback(List list, int i) {
            this.photoResolutionItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Read back by refreshDisplay for the photo resolution row.
            DvrConnector.photoResolution = (String) this.photoResolutionItems.get(this.selectedIndex);
        }
    }

    public class PhotoResolutionListener extends ChoiceListener {
        public PhotoResolutionListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("photo_resolution");
            if (values != null) {
                showLoading();
                // showLoading above pairs with the hideLoading that runs in whichever runnable the
                // callback posts.
                controller.setPhotoResolution((String) values.get(i), new PhotoResolutionCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed sound_indicator value in DvrConnector.soundIndicator, read back for the
     * sound indicator row.
     */
    public class SoundIndicatorCallback extends ActionCallback {
        private final List soundIndicatorItems;
        private final int selectedIndex;

        public SoundIndicatorCallback(List list, int i) {
            this.soundIndicatorItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Unlike most rows, the sound indicator row is never hidden by hideUnsupportedRows.
            DvrConnector.soundIndicator = (String) this.soundIndicatorItems.get(this.selectedIndex);
        }
    }

    public class SoundIndicatorListener extends ChoiceListener {
        public SoundIndicatorListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("sound_indicator");
            if (values != null) {
                showLoading();
                // The dialog that leads here can open even with an empty label list, since
                // showSoundIndicatorDialog checks only for null.
                controller.setSoundIndicator((String) values.get(i), new SoundIndicatorCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Keeps the value string itself rather than a list and index. On success it is stored in
     * DvrConnector.timestamp, which the timestamp row reads.
     */
    public class TimeWatermarkCallback extends ActionCallback {
        private final String timeWatermarkValue;

        public TimeWatermarkCallback(String value) {
            this.timeWatermarkValue = value;
        }

        @Override
        public void onSuccess() {
            DvrConnector.timestamp = this.timeWatermarkValue;
        }
    }

    public class TimeWatermarkListener extends ChoiceListener {
        public TimeWatermarkListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("timestamp");
            if (values != null) {
                showLoading();
                // The value is taken out once, so the request and the stored field use the same
                // string.
                String value = (String) values.get(i);
                controller.setTimestamp(value, new TimeWatermarkCallback(value));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Stores the confirmed video_resolution value in DvrConnector.videoResolution, read back for the
     * video resolution row.
     */
    public class VideoResolutionCallback extends ActionCallback {
        private final List videoResolutionItems;
        private final int selectedIndex;

        public VideoResolutionCallback(List list, int i) {
            this.videoResolutionItems = list;
            this.selectedIndex = i;
        }

        @Override
        public void onSuccess() {
            // Read back by refreshDisplay for the video resolution row.
            DvrConnector.videoResolution = (String) this.videoResolutionItems.get(this.selectedIndex);
        }
    }

    public class VideoResolutionListener extends ChoiceListener {
        public VideoResolutionListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("video_resolution");
            if (values != null) {
                showLoading();
                // Same list-and-index pattern as the other choice listeners, keyed by
                // "video_resolution".
                controller.setVideoResolution((String) values.get(i), new VideoResolutionCallback(values, i));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Keeps the value string itself. On success it is stored in DvrConnector.wdr, which the
     * wdr row reads.
     */
    public class WdrCallback extends ActionCallback {
        private final String wdrValue;

        public WdrCallback(String value) {
            this.wdrValue = value;
        }

        @Override
        public void onSuccess() {
            DvrConnector.wdr = this.wdrValue;
        }
    }

    public class WdrListener extends ChoiceListener {
        public WdrListener() {
        }

        @Override
        public void onItemChosen(DialogInterface dialogInterface, int i) {
            List values = getOptionValues("wdr");
            if (values != null) {
                showLoading();
                // Like TimeWatermarkListener, the string is resolved here and handed to the
                // callback, so onSuccess needs no list.
                String value = (String) values.get(i);
                controller.setWdr(value, new WdrCallback(value));
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * One controller serves every request from this screen, including Wi-Fi restart, storage
     * queries and formatting.
     */
    public SettingsController controller = new SettingsController();
    /**
     * The TextViews below are bound in bindViews, written only by refreshDisplay, and read by the
     * dialog methods to find the current choice.
     */
    public TextView gsensorText;
    public TextView guardDurationText;
    public TextView guardFpsText;
    public TextView motionDetectText;
    public TextView movieParkText;
    public TextView parkGsensorText;
    public TextView parkGuardText;
    public TextView photoResolutionText;
    public TextView loopingVideoText;
    public TextView soundIndicatorText;
    public TextView timeWatermarkText;
    public TextView autoRecordText;
    public TextView wifiSsidText;
    public TextView videoResolutionText;
    public TextView wdrText;

    /**
     * Text for the storage row. onCreate sets it to the loading string and loadSdInfo replaces it,
     * but it reaches the screen only when refreshDisplay runs.
     */
    public String sdCardInfo;
    public TextView storageInfoText;
    /**
     * Opened in onCreate under a name built from ActiveDevice.deviceKey, so each device keeps its
     * own saved total_space.
     */
    public SharedPreferences preferences;
    public TextView versionText;


    /**
     * Must run after setContentView, since findViewById on an Activity finds nothing before a
     * layout is set.
     */
    public final void bindViews() {
        // Every row passed here is dispatched by id in onClick, so a new row needs both an entry
        // here and a branch there.
        setClickListeners(findViewById(R.id.rl_switch_device),
                findViewById(R.id.rl_sync_time),
                findViewById(R.id.rl_wifi_ssid),
                findViewById(R.id.rl_wifi_pwd),
                findViewById(R.id.rl_video_Resolution),
                findViewById(R.id.rl_photo_Resolution),
                findViewById(R.id.rl_gsensor),
                findViewById(R.id.rl_record_loop),
                findViewById(R.id.rl_sound_indicator),
                findViewById(R.id.rl_wdr),
                findViewById(R.id.rl_auto_record),
                findViewById(R.id.rl_guard_fps),
                findViewById(R.id.rl_guard_duration),
                findViewById(R.id.rl_movie_park),
                findViewById(R.id.rl_park_gsensor),
                findViewById(R.id.rl_park_guard),
                findViewById(R.id.rl_move_observe),
                findViewById(R.id.rl_time_watermark),
                findViewById(R.id.rl_storage_info),
                findViewById(R.id.rl_format),
                findViewById(R.id.rl_factory_reset));
        // The rl_ ids are the tappable rows and the tv_ ids their value labels. Most pair by name,
        // but motion detect uses rl_move_observe and tv_move_observe.
        wifiSsidText = findViewById(R.id.tv_wifi_ssid_now);
        videoResolutionText = findViewById(R.id.tv_video_Resolution);
        photoResolutionText = findViewById(R.id.tv_photo_Resolution);
        loopingVideoText = findViewById(R.id.tv_record_loop);
        gsensorText = findViewById(R.id.tv_gsensor);
        soundIndicatorText = findViewById(R.id.tv_sound_indicator);
        wdrText = findViewById(R.id.tv_wdr);
        autoRecordText = findViewById(R.id.tv_auto_record);
        guardFpsText = findViewById(R.id.tv_guard_fps);
        guardDurationText = findViewById(R.id.tv_guard_duration);
        parkGsensorText = findViewById(R.id.tv_park_gsensor);
        parkGuardText = findViewById(R.id.tv_park_guard);
        movieParkText = findViewById(R.id.tv_movie_park);
        motionDetectText = findViewById(R.id.tv_move_observe);
        timeWatermarkText = findViewById(R.id.tv_time_watermark);
        storageInfoText = findViewById(R.id.tv_storage_info);
        versionText = findViewById(R.id.tv_version);
    }

    public final void saveTotalSpace(String totalSpace) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getTotalSpace call right after already sees the new value.
        preferences.edit().putString("total_space", totalSpace).apply();
    }

    /**
     * afterReset picks the message: true after a factory reset, false after a Wi-Fi name or
     * password change. The dialog cannot be cancelled, so OK is the only way out.
     */
    public final void showReconnectDialog(boolean afterReset) {
        AppDialogs.AppDialogBuilder appDialogBuilder = new AppDialogs.AppDialogBuilder(this);
        appDialogBuilder.setMessage(afterReset ? R.string.setting_reset_reconnect_notice : R.string.setting_wifi_reconnect_notice);
        appDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The notice is dismissed before the restart, so only the loading indicator
                // remains while the device answers.
                dialogInterface.dismiss();
                SettingsActivity.this.showLoading();
                // The connection is dropped on both result and error, so the app ends up
                // disconnected whether or not the device confirmed the restart.
                SettingsActivity.this.controller.restartWifi(new ResultCallback<ApiResponse>() {
                    @Override
                    public void onResult(ApiResponse apiResponse) {
                        DvrConnector.disconnect();
                        SettingsActivity.this.hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        DvrConnector.disconnect();
                        SettingsActivity.this.hideLoading();
                    }
                });
            }
        });
        Dialog dialog = appDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * When saveAsTotal is true, the freshly read free space is also saved as the total. The text
     * then reads "free/total", for example "7.2 GB/7.2 GB" right after a format. When it is false,
     * the total comes from earlier saved preferences.
     */
    public final void loadSdInfo(final boolean saveAsTotal) {
        controller.getStorageInfo(new ResultCallback<StorageInfo>() {
            @Override
            public void onResult(StorageInfo storageInfo) {
                // Free space arrives as a string and is parsed and formatted for display. The
                // total comes only from preferences, not from this response.
                String formatBytes = StorageUtil.formatBytes(StorageUtil.parseDoubleSafe(storageInfo.freeSpace));
                // Only the two format paths pass true. The start-up call passes false, so no total
                // is saved until a format succeeds.
                if (saveAsTotal) {
                    SettingsActivity.this.saveTotalSpace(formatBytes);
                }
                // When DvrConnector.isStreamMode1() is false the row shows the no-card-or-error
                // text, even if a total was saved. With free text F and nothing saved, the row
                // reads F, then "/", then the unknown string.
                SettingsActivity.this.sdCardInfo = DvrConnector.isStreamMode1() ? formatBytes + "/" + SettingsActivity.this.getTotalSpace() : SettingsActivity.this.getString(R.string.no_sdcard_or_error);
                // The refresh is posted to the UI thread because it writes views. It is skipped
                // when the screen is closing.
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!SettingsActivity.this.isFinishing()) {
                            SettingsActivity.this.refreshDisplay();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * The rows only change while a device config is present. If DvrConnector.deviceConfig is null,
     * every row keeps its previous text.
     */
    @Override
    public void refreshDisplay() {
        // Guards the runnables posted by callbacks that arrive after the user has left the screen.
        if (!isFinishing()) {
            DeviceConfig deviceConfig = DvrConnector.deviceConfig;
            if (deviceConfig != null) {
                // The options are updated from the current capabilities before any label lookup
                // below.
                settingOptions.update(deviceConfig.capabilities);
                // Runs on every refresh. A capability row hidden once stays hidden for the life of
                // this screen, while the park rows follow czsWifi each time.
                hideUnsupportedRows();
                // Each getOptionLabel call below reads the same DvrConnector field that the
                // matching *Callback.onSuccess writes, for example "auto_record" with autoRecord.
                // Both sides must be changed together or the row will show another setting's
                // value.
                wifiSsidText.setText(DvrConnector.dvrSsid);
                videoResolutionText.setText(getOptionLabel("video_resolution", DvrConnector.videoResolution));
                photoResolutionText.setText(getOptionLabel("photo_resolution", DvrConnector.photoResolution));
                gsensorText.setText(getOptionLabel("gsensor", DvrConnector.gsensor));
                loopingVideoText.setText(getOptionLabel("looping_video", DvrConnector.loopingVideo));
                soundIndicatorText.setText(getOptionLabel("sound_indicator", DvrConnector.soundIndicator));
                wdrText.setText(getOptionLabel("wdr", DvrConnector.wdr));
                autoRecordText.setText(getOptionLabel("auto_record", DvrConnector.autoRecord));
                guardFpsText.setText(getOptionLabel("guard_fps", DvrConnector.guardFps));
                guardDurationText.setText(getOptionLabel("guard_duration", DvrConnector.guardDuration));
                parkGsensorText.setText(getOptionLabel("park_gsensor", DvrConnector.parkGsensor));
                parkGuardText.setText(getOptionLabel("park_guard", DvrConnector.parkGuard));
                movieParkText.setText(getOptionLabel("movie_park", DvrConnector.moviePark));
                motionDetectText.setText(getOptionLabel("motion_detect", DvrConnector.motionDetect));
                timeWatermarkText.setText(getOptionLabel("timestamp", DvrConnector.timestamp));
                // Shows whatever loadSdInfo last stored; this method does not query storage
                // itself.
                storageInfoText.setText(sdCardInfo);
                // The version row shows DvrConnector.deviceId.
                versionText.setText(DvrConnector.deviceId);
            }
        }
    }

    /**
     * Only ever hides a row; it never shows it again if support appears later. It expects
     * DvrConnector.deviceConfig to be non-null, which refreshDisplay checks before calling.
     */
    public final void hideRowIfUnsupported(int viewId, String attr) {
        if (!DvrConnector.deviceConfig.capabilities.supports(attr)) {
            findViewById(viewId).setVisibility(View.GONE);
        }
    }

    public final void hideUnsupportedRows() {
        // Eight rows are checked against capabilities. The sound indicator, wdr, auto record, time
        // watermark, Wi-Fi and maintenance rows are never hidden here.
        hideRowIfUnsupported(R.id.rl_video_Resolution, "video_resolution");
        hideRowIfUnsupported(R.id.rl_photo_Resolution, "photo_resolution");
        hideRowIfUnsupported(R.id.rl_gsensor, "gsensor");
        hideRowIfUnsupported(R.id.rl_record_loop, "looping_video");
        hideRowIfUnsupported(R.id.rl_move_observe, "motion_detect");
        hideRowIfUnsupported(R.id.rl_guard_fps, "guard_fps");
        hideRowIfUnsupported(R.id.rl_guard_duration, "guard_duration");
        hideRowIfUnsupported(R.id.rl_movie_park, "movie_park");
        // The two park rows follow DvrConnector.czsWifi instead of capabilities, and unlike the
        // rows above they are made visible again when the flag is true.
        if (DvrConnector.czsWifi) {
            findViewById(R.id.rl_park_gsensor).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_park_guard).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.rl_park_gsensor).setVisibility(View.GONE);
        findViewById(R.id.rl_park_guard).setVisibility(View.GONE);
    }

    /**
     * Falls back to the "unknown" string until a format with saveAsTotal set has saved a total for
     * this device.
     */
    public final String getTotalSpace() {
        return preferences.getString("total_space", getString(R.string.unknown));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Public with a single View parameter, the shape that Android's android:onClick layout
     * attribute requires; it simply goes back.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Taps that AppUtils.isRapidRepeat reports as repeats are dropped, so a double tap does
        // not open two dialogs or send a request twice.
        if (!AppUtils.isRapidRepeat()) {
            int id = view.getId();
            if (id == R.id.rl_switch_device) {
                switchDevice();
            } else if (id == R.id.rl_sync_time) {
                syncTime();
            } else if (id == R.id.rl_wifi_ssid) {
                showWifiSsidDialog();
            } else if (id == R.id.rl_wifi_pwd) {
                showWifiPwdDialog();
            } else if (id == R.id.rl_video_Resolution) {
                showVideoResolutionDialog();
            } else if (id == R.id.rl_photo_Resolution) {
                showPhotoResolutionDialog();
            } else if (id == R.id.rl_gsensor) {
                showGsensorDialog();
            } else if (id == R.id.rl_record_loop) {
                showLoopingVideoDialog();
            } else if (id == R.id.rl_sound_indicator) {
                showSoundIndicatorDialog();
            } else if (id == R.id.rl_wdr) {
                showWdrDialog();
            } else if (id == R.id.rl_auto_record) {
                showAutoRecordDialog();
            } else if (id == R.id.rl_guard_fps) {
                showGuardFpsDialog();
            } else if (id == R.id.rl_guard_duration) {
                showGuardDurationDialog();
            } else if (id == R.id.rl_park_gsensor) {
                showParkGsensorDialog();
            } else if (id == R.id.rl_park_guard) {
                showParkGuardDialog();
            } else if (id == R.id.rl_movie_park) {
                showMovieParkDialog();
            } else if (id == R.id.rl_move_observe) {
                showMotionDetectDialog();
            } else if (id == R.id.rl_time_watermark) {
                showTimeWatermarkDialog();
            } else if (id == R.id.rl_storage_info) {
                // The storage row leads to the format confirm that has its own failure toast,
                // while rl_format below uses the plain format confirm.
                showFormatSdCardDialog();
            } else if (id == R.id.rl_format) {
                showFormatDialog();
            } else if (id == R.id.rl_factory_reset) {
                showFactoryResetDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything can call refreshDisplay, so the storage row shows the loading text
        // until loadSdInfo answers.
        sdCardInfo = getString(R.string.sdcard_info_loading);
        setContentView(R.layout.settings_novatek_mxsx_activity);
        // Must be opened before loadSdInfo, because its callback reads getTotalSpace.
        preferences = getSharedPreferences("sd_space_" + ActiveDevice.deviceKey, Context.MODE_PRIVATE);
        bindViews();
        // False keeps any saved total; only a successful format replaces it.
        loadSdInfo(false);
        super.onCreate(savedInstanceState);
    }

    public final void showVideoResolutionDialog() {
        // The dialog lists labels, not values. With no labels, no dialog opens.
        List labels = getOptionLabels("video_resolution");
        if (labels.size() != 0) {
            // The current choice is found by matching the row's shown text against the labels. If
            // refreshDisplay has not written a label from this list, indexOf gives -1, and that is
            // passed on as the checked index.
            int indexOf = labels.indexOf(videoResolutionText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_video), labels, indexOf, new VideoResolutionListener());
        }
    }

    public final void showPhotoResolutionDialog() {
        List labels = getOptionLabels("photo_resolution");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(photoResolutionText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_photo_novatek), labels, indexOf, new PhotoResolutionListener());
        }
    }

    public final void showGsensorDialog() {
        List labels = getOptionLabels("gsensor");
        if (labels.size() != 0) {
            // Same matching rule as the video dialog: the checked item depends on gsensorText
            // holding a label from this list.
            int indexOf = labels.indexOf(gsensorText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_gsensor_novatek), labels, indexOf, new GsensorListener());
        }
    }

    public final void showLoopingVideoDialog() {
        List labels = getOptionLabels("looping_video");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(loopingVideoText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_record_loop_novatek), labels, indexOf, new LoopingVideoListener());
        }
    }

    public final void showSoundIndicatorDialog() {
        List labels = getOptionLabels("sound_indicator");
        // An empty list passes this check and is handed to showSingleChoiceDialog, unlike in the
        // other choice dialogs.
        if (labels != null) {
            int indexOf = labels.indexOf(soundIndicatorText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_sound_indicator), labels, indexOf, new SoundIndicatorListener());
        }
    }

    public final void showWdrDialog() {
        List labels = getOptionLabels("wdr");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(wdrText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_wdr), labels, indexOf, new WdrListener());
        }
    }

    public final void showAutoRecordDialog() {
        List labels = getOptionLabels("auto_record");
        if (labels.size() != 0) {
            // The auto_record labels come from getOptionLabels, and AutoRecordListener later
            // indexes getOptionValues with the picked position.
            int indexOf = labels.indexOf(autoRecordText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_auto_record), labels, indexOf, new AutoRecordListener());
        }
    }

    public final void showGuardFpsDialog() {
        List labels = getOptionLabels("guard_fps");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(guardFpsText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_guard_fps), labels, indexOf, new GuardFpsListener());
        }
    }

    public final void showGuardDurationDialog() {
        List labels = getOptionLabels("guard_duration");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(guardDurationText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_guard_duration), labels, indexOf, new GuardDurationListener());
        }
    }

    public final void showParkGsensorDialog() {
        List labels = getOptionLabels("park_gsensor");
        if (labels.size() != 0) {
            // Reachable only while hideUnsupportedRows keeps the park rows visible, that is while
            // DvrConnector.czsWifi is true.
            int indexOf = labels.indexOf(parkGsensorText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_park_gsensor_novatek), labels, indexOf, new ParkGsensorListener());
        }
    }

    public final void showParkGuardDialog() {
        List labels = getOptionLabels("park_guard");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(parkGuardText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_park_guard_novatek), labels, indexOf, new ParkGuardListener());
        }
    }

    public final void showMovieParkDialog() {
        List labels = getOptionLabels("movie_park");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(movieParkText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_movie_park), labels, indexOf, new MovieParkListener());
        }
    }

    public final void showMotionDetectDialog() {
        List labels = getOptionLabels("motion_detect");
        if (labels.size() != 0) {
            int indexOf = labels.indexOf(motionDetectText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_motion_detect), labels, indexOf, new MotionDetectListener());
        }
    }

    public final void showTimeWatermarkDialog() {
        List labels = getOptionLabels("timestamp");
        if (labels.size() != 0) {
            // The option key is "timestamp" while the row ids say time_watermark; both name the
            // same setting here.
            int indexOf = labels.indexOf(timeWatermarkText.getText().toString());
            showSingleChoiceDialog(getString(R.string.setting_time_watermark), labels, indexOf, new TimeWatermarkListener());
        }
    }

    public final void showWifiSsidDialog() {
        // The input is prefilled with the SSID the row currently shows.
        showTextInputDialog(getString(R.string.setting_wifi_ssid_novatek), wifiSsidText.getText().toString(), getString(R.string.setting_wifi_ssid_hit), new InputListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onInput(DialogInterface dialogInterface, String input) {
                dialogInterface.dismiss();
                SettingsActivity.this.showLoading();
                // On success the default callback opens the Wi-Fi reconnect notice, then refreshes
                // and shows set_success. The SSID row still reads DvrConnector.dvrSsid, which this
                // screen does not change.
                SettingsActivity.this.controller.setWifiSsid(input, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        SettingsActivity.this.showReconnectDialog(false);
                    }
                });
            }
        });
    }

    public final void showWifiPwdDialog() {
        showPasswordInputDialog(getString(R.string.setting_wifi_pwd_novatek), getString(R.string.setting_input_new_pwd), new InputListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onInput(DialogInterface dialogInterface, String input) {
                dialogInterface.dismiss();
                SettingsActivity.this.showLoading();
                // The typed password goes straight to setWifiPassword. Success leads to the same
                // Wi-Fi reconnect notice as an SSID change.
                SettingsActivity.this.controller.setWifiPassword(input, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        SettingsActivity.this.showReconnectDialog(false);
                    }
                });
            }
        });
    }

    public final void showFactoryResetDialog() {
        AppDialogs.AppDialogBuilder appDialogBuilder = new AppDialogs.AppDialogBuilder(this);
        appDialogBuilder.setMessage(R.string.setting_reset_message);
        appDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        appDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsActivity.this.showLoading();
                // False suppresses the toasts, so success goes straight to the reset reconnect
                // notice, and a failure only hides the loading indicator and refreshes the rows.
                SettingsActivity.this.controller.factoryReset(new ActionCallback(false) {
                    @Override
                    public void onSuccess() {
                        SettingsActivity.this.showReconnectDialog(true);
                    }
                });
                dialog.dismiss();
            }
        });
        appDialogBuilder.create().show();
    }

    public final void showFormatDialog() {
        AppDialogs.AppDialogBuilder appDialogBuilder = new AppDialogs.AppDialogBuilder(this);
        appDialogBuilder.setMessage(R.string.setting_format_message);
        appDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // This default-callback path shows set_success or set_fail as well as reloading the
        // storage row on success.
        appDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                SettingsActivity.this.showLoading();
                // On success the storage info is reloaded with saveAsTotal true, so the new free space is
                // also saved as the total.
                SettingsActivity.this.controller.formatSdCard(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        SettingsActivity.this.loadSdInfo(true);
                    }
                });
            }
        });
        appDialogBuilder.create().show();
    }

    public final void showFormatSdCardDialog() {
        AppDialogs.AppDialogBuilder dlgBuilder = new AppDialogs.AppDialogBuilder(this);
        dlgBuilder.setMessage(R.string.calibration_storage_will_foramt_sdcard);
        // Cancel is given no listener; only the positive button starts a format.
        dlgBuilder.setNegativeButton(R.string.dialog_cancel, null);
        dlgBuilder.setPositiveButton(R.string.formate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SettingsActivity.this.showLoading();
                dialogInterface.dismiss();
                // False suppresses set_success and set_fail. Success therefore shows no toast,
                // only the reloaded storage row, and format_failed from onFailure is the only
                // failure message.
                SettingsActivity.this.controller.formatSdCard(new ActionCallback(false) {
                    @Override
                    public void onSuccess() {
                        SettingsActivity.this.loadSdInfo(true);
                    }

                    @Override
                    public void onFailure() {
                        SettingsActivity.this.showToast(SettingsActivity.this.getString(R.string.format_failed));
                    }
                });
            }
        });
        dlgBuilder.show();
    }

    public final void syncTime() {
        // The ActionCallback hides the loading indicator and shows set_success or set_fail. No
        // DvrConnector field changes, so the refresh only redraws the current values.
        showLoading();
        controller.syncTime(new ActionCallback());
    }
}

/*
 * Runs a live-preview screen for a connected recording device: it plays the device's stream, sends
 * record, event-record, photo and camera-switch commands, and opens the device's media list, the
 * phone gallery and the settings. Device state and commands go through the AppSettings singleton,
 * while the placeholder's visibility records whether the user wants the stream on. Most commands
 * follow one path: show the loading dialog, pause the stream if the device needs it, send the
 * command with a listener, then refresh the icons, restart the stream and close the dialog after a
 * short delay. Lifecycle order matters: onCreate binds views, attaches the screen helper, creates
 * the player and registers two local receivers; onResume syncs device state and restarts the
 * stream; onPause stops it; onDestroy unregisters and releases everything.
 */
package com.quarero.app.common.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.dr.novatek.bs.en.R;
import com.quarero.lib.ijkplayer.IjkVideoView;
import com.quarero.lib.views.aspectration.AspectRatioLayout;

import dashcam.common.app.core.session.AppSettings;
import dashcam.common.app.core.session.BaseActivity;
import app.core.common.ui.controller.LiveController;
import app.shared.common.analytics.AnalyticsEvent;
import app.shared.common.analytics.tracker.Analytics;
import dashcam.common.base.dialog.ActivityDialog;
import dashcam.common.base.dialog.AppDialogs;
import app.core.lib.player.LivePlayer;
import app.util.AppUtils;
import app.core.lib.util.ScreenHelper;
import app.util.ToastUtils;

/**
 * 视频预览界面
 */
@SuppressLint("SourceLockedOrientationActivity")
public class PlayActivity extends BaseActivity implements View.OnClickListener {

    // region -- view variables --
    public Button recordButton = null; // 录像 竖屏下
    public ImageButton recordButtonLand = null; // 录像 横屏下
    public ImageButton finishButton = null; // 返回
    public ImageButton settingsButton = null; // 设置 竖屏下
    public ImageButton galleryButtonLand = null; // 行车记录仪相册 横屏下
    public ImageView recordFlag = null; // 录像 flag 竖屏下
    public ImageView audioFlag = null; // 声音 flag 竖屏下
    public ImageView eventFlag = null; // 事件 flag 竖屏下

    public ImageView recordFlagLand = null; // 录像 flag 横屏下
    public ImageView audioFlagLand = null; // 声音 flag 横屏下
    public ImageView eventFlagLand = null; // 事件 flag 横屏下

    public Button eventRecordButton = null; // 录制事件 竖屏下
    public ImageButton eventRecordButtonLand = null; // 录制事件 横屏下


    /**
     * Its layout params are switched between width-filling and height-filling in
     * onConfigurationChanged.
     */
    public AspectRatioLayout aspectLayout; // player预览view父容器，可以限制宽高比例
    public IjkVideoView videoView; // player预览view
    /**
     * Visible means the stream is off; hidden means the stream is meant to run, so the restart
     * paths read its visibility as a flag.
     */
    public View previewPlaceholder; // 预览壁纸，与预览view相同位置

    public View titleBar = null; // 标题栏 竖屏下
    public View liveControllerPanel = null; // player控制面板

    public View liveControllerPanelLand = null; // player控制面板
    public View controllerButtonsLand = null; // player控制面板横屏按钮

    /**
     * Created in onCreate and shared by every command, so a second show while it is already up
     * does nothing.
     */
    public ActivityDialog loadingDialog; // 加载框

    /**
     * Null whenever no receiver is registered; the register and unregister methods test this so
     * repeated calls do nothing.
     */
    public BroadcastReceiver notifyReceiver; // 接收一些通知，在DrHelper里用到
    public BroadcastReceiver pauseByHomeReceiver; // 监听home键暂停事件

    public ToastUtils toast; // 显示toast用的
    //onResume后置为true
    public boolean resumed = false;
    //上次通知内容 默认空
    public String lastNotifyMessage;

    /**
     * Set by a long press on the video and cleared only by tapping the placeholder; onResume and
     * restartPreviewIfNeeded keep the stream off while it is true.
     */
    public boolean previewSuspended = false; // 预览挂起，例如挂起后就不显示player了
    /**
     * Holds at most one sound player; playSound replaces it and onDestroy releases it.
     */
    public MediaPlayer soundPlayer = null; // 播放拍照和录像音效
    // endregion

    public ScreenHelper screenHelper; // 屏幕显示辅助

    /**
     * Created together with livePlayer in initLivePlayer and cleared with it in releaseLivePlayer.
     */
    public LiveController liveController = null; // 预览控制面板
    public LivePlayer livePlayer = null; // 实时流播放器实时预览view
    /**
     * 绑定各种控件
     */
    public final void bindViews() {

            // 预览view父容器，可以限制宽高比例
            aspectLayout = findViewById(R.id.player_area);
            // 预览view
            videoView = findViewById(R.id.video_view);

            // 设置预览view长按事件，挂起预览
            videoView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The stream stays suspended until the placeholder is tapped, because onResume
                    // also checks this flag. Returning false leaves the long press unconsumed.
                    previewSuspended = true;
                    showPlaceholder();
                    showToast(R.string.live_preview_stoped);
                    return false;
                }

            });

            // The placeholder is also a click target below; tapping it restarts the stream with no
            // delay.
            previewPlaceholder = findViewById(R.id.img_pre_live);

            finishButton = findViewById(R.id.app_video_finish);
            settingsButton = findViewById(R.id.settings_icon);
            galleryButtonLand = findViewById(R.id.btn_dr_gallery_land);

            recordButton = findViewById(R.id.btn_record_trigger);
            recordButtonLand = findViewById(R.id.im_record_trigger_land);
            eventRecordButton = findViewById(R.id.btn_record_trigger_event);
            eventRecordButtonLand = findViewById(R.id.btn_record_trigger_event_land);
            recordFlag = findViewById(R.id.iv_record_flag);
            audioFlag = findViewById(R.id.iv_audio_flag);
            eventFlag = findViewById(R.id.iv_event_flag);
            recordFlagLand = findViewById(R.id.iv_record_flag_land);
            audioFlagLand = findViewById(R.id.iv_audio_flag_land);
            eventFlagLand = findViewById(R.id.iv_event_flag_land);

            titleBar = findViewById(R.id.main_title_bar);

            liveControllerPanel = findViewById(R.id.live_controller);
            liveControllerPanelLand = findViewById(R.id.live_controller_land);
            controllerButtonsLand = findViewById(R.id.live_controller_buttons_land);

            // 绑定控制面板上各种按钮，加上点击事件监听，在onClick方法里处理，这里有一些非控制面板的button也加上监听
            setClickListeners(
                    findViewById(R.id.btn_record_trigger), // 录像_竖屏下
                    findViewById(R.id.im_record_trigger_land), // 录像_横屏下
                    findViewById(R.id.btn_record_trigger_event), // 录制事件_竖屏下
                    findViewById(R.id.btn_record_trigger_event_land), // 录制事件_横屏下
                    findViewById(R.id.app_video_finish), // 返回
                    findViewById(R.id.btn_take_photo), // 拍照_竖屏下
                    findViewById(R.id.im_take_photo_land), // 拍照_横屏下
                    findViewById(R.id.im_camera_switch), // 切换摄像头_竖屏下
                    findViewById(R.id.im_camera_switch_land), // 切换摄像头_横屏下
                    findViewById(R.id.im_orientation_switch), // 方向切换
                    findViewById(R.id.btn_local_gallery), // 本地相册
                    findViewById(R.id.btn_dr_gallery), // 行车记录仪相册_竖屏下
                    findViewById(R.id.btn_dr_gallery_land), // 行车记录仪相册_横屏下
                    findViewById(R.id.img_pre_live) // 实时预览壁纸
            );

            // INVISIBLE rather than GONE keeps the buttons' space in the layout, so neighbouring
            // buttons do not shift when switching is unsupported.
            boolean cameraSwitchSupported = AppSettings.getInstance().isCameraSwitchSupported();
            findViewById(R.id.im_camera_switch).setVisibility(cameraSwitchSupported ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.im_camera_switch_land).setVisibility(cameraSwitchSupported ? View.VISIBLE : View.INVISIBLE);

    }

    //当前是否打开声音 ON/OFF
    public final Boolean getAudioEnabled() {
        // May be null; updateIcons reads null as unknown and hides both audio flags.
        return AppSettings.getInstance().getAudioState();
    }

    //事件录像状态，可能为null
    public final Boolean getEventFlagState() {
        // Null is treated like false by updateIcons, which then hides the event flags.
        return AppSettings.getInstance().getEventRecordState();
    }

    /**
     * 预览壁纸是否隐藏了
     */
    public final boolean isPlaceholderHidden() {
        // True when the placeholder is not visible, which means the live view is meant to be on.
        // stopLivePreview does not change this, so it also marks a stopped stream that should be
        // resumed.
        return previewPlaceholder.getVisibility() != View.VISIBLE;
    }

    //当前是否正在录像
    public final boolean isRecording() {
        return AppSettings.getInstance().isRecording();
    }

    /**
     * 选择存储器弹窗（sd、emmc）
     */
    public final void showStorageChooser() {
        // The event is logged before the recording check, so refused taps are counted too.
        Analytics.logEvent(AnalyticsEvent.WIFI_TACHOGRAPH_VIDEO_LIST);
        if(!AppSettings.getInstance().canOpenMediaList()){
            showToast(R.string.stop_record_first);
            // 停止录像后才可进入行车记录仪列表
            return;
        }
        // Cleared before leaving for another screen, so the onPause that follows skips
        // AppSettings.onHostPause.
        resumed = false;

        // With more than one storage the user picks one first; the index passed on is the position
        // in stores, 0 for the SD card and 1 for the internal memory.
        if(AppSettings.getInstance().hasMultipleStorages()) {
            final String[] stores = {getString(R.string.sd_card), getString(R.string.emmc)};
            new AlertDialog.Builder(this).setTitle(R.string.choose_stroage_to_view)
                    .setItems(stores, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showLoadingOnUi();
                            AppSettings.getInstance().switchStorage(which, new AppSettings.AutoDownloadListener() {
                                @Override
                                public void onFailure(String msg) {
                                    // Not wrapped in runOnUiThread because showToastMessage and
                                    // dismissLoadingLater post to the main thread themselves.
                                    showToastMessage(getString(R.string.switch_stroage_failed_, msg));
                                    dismissLoadingLater();
                                }

                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // openDrMediaList stops the stream and shows the
                                            // loading dialog again, so its own callbacks close it.
                                            openDrMediaList();
                                        }
                                    });
                                }
                            });
                        }
                    }).setCancelable(true).show();
        } else {
            openDrMediaList();
        }
    }
    /**
     * 切换横竖屏，预览未开启时先开启
     */
    public final void switchOrientation() {
        // Refused only when the device needs recording for preview, the stream is off and nothing
        // is recording; with the stream already on, rotation is always allowed.
        if (AppSettings.getInstance().isRecordingRequiredForPreview() && !isPlaceholderHidden() && !AppSettings.getInstance().isRecording()) {
            showToast(R.string.start_record_first); // 开始录像才可开启实时预览
            return;
        }
        // Turns the stream on before rotating; if startLivePreview returns false it has already
        // made the placeholder visible again.
        if (!isPlaceholderHidden()) {
            previewPlaceholder.setVisibility(View.GONE);
            startLivePreview();
        }
        // livePlayer exists here because onCreate calls applyOrientation, which creates it.
        livePlayer.toggleOrientation();
    }

    /**
     * 打开本地相册界面
     */
    public final void openLocalGallery() {
        // Same reason as in showStorageChooser: the onPause caused by the gallery skips
        // onHostPause.
        resumed = false;
        // 打开本地相册
        AppSettings.getInstance().openLocalGallery(this);
    }

    /**
     * 打开设置界面
     */
    public final void openSettings() {
        // Only the DONE status opens the screen; IN PROGRESS waits and re-enters this method,
        // ERROR only shows a message.
        switch (AppSettings.getInstance().getSettingsStatus()) {
            case SETTINGS_STATUS_ING:
                // 等待设备数据准备好
                waitForDeviceReady(new Runnable() {

                    @Override
                    public void run() {
                        // Skips reopening when the activity closed while the settings were
                        // loading.
                        if (!isFinishing()) {
                            openSettings();
                        }
                    }
                });
                break;
            case SETTINGS_STATUS_DONE: // 保证settings项正常获取
                if (!AppSettings.getInstance().canOpenSettings()) {
                    showToast(R.string.stop_record_first); // 停止录像后才可进入设置界面
                    return;
                }
                // The onPause caused by the settings screen will then skip onHostPause.
                resumed = false;
                showLoadingOnUi();
                AppSettings.getInstance().loadSettings(new AppSettings.AutoDownloadListener() {
                    @Override
                    public void onFailure(String msg) {
                        showToast(R.string.open_settings_failed);
                        dismissLoadingLater();
                    }

                    @Override
                    public void onSuccess() {
                    // The settings screen opens first; the loading dialog closes 500 ms later.
                    AppSettings.getInstance().openSettings(PlayActivity.this);
                        dismissLoadingLater();
                    }
                });
                break;
            case SETTINGS_STATUS_ERROR:
                showToast(R.string.getting_dvr_info_failed_reconnect_dvr);
                break;
            default:
                break;
        }
    }

    /**
     * 取消pause接收
     */
    public final void unregisterPauseReceiver() {
        // After unregistering the field is cleared, so a second call does nothing.
        if (pauseByHomeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pauseByHomeReceiver);
            pauseByHomeReceiver = null;
        }
    }

    /**
     * 接收home键暂停广播
     */
    public final void registerPauseReceiver() {
        // Creates and registers the receiver only once; later calls while it is set do nothing.
        if (pauseByHomeReceiver == null) {
            pauseByHomeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // Reacts only when auto-record is enabled; it then asks the device to start
                    // recording and refreshes the icons whether the command succeeds or fails.
                    if (!AppSettings.getInstance().isAutoRecordEnabled()) {
                        return;
                    }
                    AppSettings.getInstance().startRecord(new AppSettings.AutoDownloadListener() {
                        @Override
                        public void onFailure(String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateIcons();
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateIcons();
                                }
                            });
                        }
                    });
                }
            };
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app
            // process reach it.
            IntentFilter filter = new IntentFilter("com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME");
            LocalBroadcastManager.getInstance(this).registerReceiver(pauseByHomeReceiver, filter);
        }
    }

    public final void playSound(int rawId) {
        // Any earlier sound is stopped and released first, so sounds never overlap and only one
        // MediaPlayer is held.
        if (soundPlayer != null) {
            soundPlayer.stop();
            soundPlayer.release();
            soundPlayer = null;
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, hence the check
        // before start.
        soundPlayer = MediaPlayer.create(this, rawId);
        if (soundPlayer != null) {
            soundPlayer.start();
        }
    }

    /**
     * Safe to call from listener callbacks off the main thread, because the dialog is shown
     * through runOnUiThread.
     */
    public void showLoadingOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    public void clickBack(View v) {
        // Routes through onBackPressed so the landscape player and the exit dialog get their turn.
        onBackPressed();
    }

    /**
     * 离开设备
     */
    public final void leaveDevice() {
        // Already recording: disconnect and close at once.
        if (AppSettings.getInstance().isRecording()) { // 开始录像时离开设备，则接着录
            stopAndFinish();
            return;
        }
        showLoadingDialog();
        // Not recording: ask the device to start recording first, then leave whether that succeeds
        // or fails.
        AppSettings.getInstance().startRecord(new AppSettings.AutoDownloadListener() {
            @Override
            public void onFailure(String msg) {
                dismissLoadingOnUi();
                stopAndFinish();
            }

            @Override
            public void onSuccess() {
                dismissLoadingOnUi();
                stopAndFinish();
            }
        });
    }

    /**
     * 预览已开启时重启实时预览
     */
    public final void restartPreviewIfOn() {
        // Posted to the main thread because it touches views and may be called from listener
        // callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs only when the stream is meant to be on; the old stream is stopped before a
                // new one starts.
                if (isPlaceholderHidden()) {
                    stopLivePreview();
                    if (startLivePreview()) {
                        // On success the placeholder stays hidden.
                        previewPlaceholder.setVisibility(View.GONE);
                    } else {
                        // On failure startLivePreview has already made the placeholder visible, so
                        // the stream is now marked off as well.
                        stopLivePreview();
                    }
                }
            }
        });
    }

    /**
     * 显示预览壁纸
     */
    public final void showPlaceholder() {
        // Showing the placeholder makes isPlaceholderHidden false, so later restart paths leave
        // the stream off.
        stopLivePreview();
        if (livePlayer != null) {
            livePlayer.reset();
        }
        previewPlaceholder.setVisibility(View.VISIBLE); // 显示预览壁纸
    }

    public final void showLandscapeControls() {
        finishButton.setVisibility(View.VISIBLE);
        controllerButtonsLand.setVisibility(View.VISIBLE);
        // Gives the landscape panel a translucent black background; hideLandscapeControls sets it
        // fully transparent.
        liveControllerPanelLand.setBackgroundColor(0x8d000000);
    }

    public final void showNotifyDialog(String text) {
        // A broadcast without a message only refreshes icons, because a null text shows no dialog.
        if (text == null) {
            return;
        }
        // 保证每条通知只显示一次
        if (text.equals(lastNotifyMessage)) {
            return;
        }

        // The same text is ignored until OK clears this field: two broadcasts with message "A"
        // give one dialog, and a third "A" after OK gives a new one.
        lastNotifyMessage = text;
        AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(this);
        builder.setTitle(R.string.setting_dialog_title_note);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                lastNotifyMessage = null;
            }
        });
        builder.show();
    }

    /**
     * The previous toast is cancelled first, so quick messages replace each other instead of
     * queuing.
     */
    public void showToast(final int resId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = ToastUtils.makeText(PlayActivity.this, resId, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Same as showToast but with a ready string, such as a device error message.
     */
    public void showToastMessage(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = ToastUtils.makeText(PlayActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Touches the window directly, so it must run on the main thread; off-thread callers use
     * showLoadingOnUi.
     */
    public final void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }

        if (!loadingDialog.isShowing()) {
            try {
                // The dialog is unfocusable while it appears and copies the activity's system UI
                // visibility, so showing it keeps the system bars in the same state as the
                // activity.
                loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); //显示Dialog之前，先设置flag
                loadingDialog.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility());
                loadingDialog.show();
                loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); //显示Dialog之后，清除flag
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void unregisterNotifyReceiver() {
        if (notifyReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
    }

    /**
     * 接收通知
     */
    public final void registerNotifyReceiver() {
        // Registers only once; the field stays set until unregisterNotifyReceiver.
        if (notifyReceiver != null) {
            return;
        }
        notifyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Missing extras give refresh false and a null message.
                boolean refresh = intent.getBooleanExtra("notify_refresh", false);
                String message = intent.getStringExtra("notify_msg");
                showNotifyDialog(message);
                if (refresh) {
                    updateIcons();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver, new IntentFilter("DrHelper.ACTION_DR_NOTIFY"));
    }

    /**
     * 等待设备设置信息获取完毕
     */
    public final void waitForDeviceReady(final Runnable callback) {
        // Shows the dialog directly, so callers must be on the main thread; the check itself runs
        // on a new thread.
        showLoadingDialog();
        // 循环检测是否获取完settings
        new Thread() {
            @Override
            public void run() {
                // Sleeps before each check, so the first check comes after 500 ms: if the status
                // turns DONE at 1.2 s, checks at 0.5, 1.0 and 1.5 s run the callback at about 1.5
                // s.
                while (!isFinishing()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    switch (AppSettings.getInstance().getSettingsStatus()) {
                        case SETTINGS_STATUS_DONE:
                        case SETTINGS_STATUS_ERROR: // fallthrough
                            // DONE and ERROR both end the wait; if the activity finishes first,
                            // the loop exits without running the callback or closing the dialog.
                            dismissLoadingOnUi();
                            callback.run();
                            return;
                        default:
                            break;
                    }
                }
            }
        }.start();
    }

    public final void startEventRecord() {
        // For devices that need it the stream is stopped during the command; createCommandDoneTask
        // restarts it.
        if (AppSettings.getInstance().needsPreviewPause()) {
            stopLivePreview();
        }
        showLoadingOnUi();
        playSound(R.raw.rec_start);
        AppSettings.getInstance().startEventRecord(new AppSettings.AutoDownloadListener() {
            @Override
            public void onFailure(String msg) {
                // The done task refreshes icons, restarts the paused stream and closes the dialog;
                // on failure a toast follows.
                runOnUiThread(createCommandDoneTask());
                showToast(R.string.start_event_record_failed);
            }

            @Override
            public void onSuccess() {
                runOnUiThread(createCommandDoneTask());
            }
        });
    }

    /**
     * 启动实时流播放
     */
    public final synchronized boolean startLivePreview() {
        // Synchronized on the activity together with stop, restart, init and release, so player
        // start and stop do not interleave.
        Analytics.logEvent(AnalyticsEvent.WIFI_TACHOGRAPH_PREVIEW);
        String url = AppSettings.getInstance().getLiveUrl();

        // Each false return makes the placeholder visible, so the stream is then marked off; true
        // only when the URL is non-empty, the player exists and it reports support.
        if (TextUtils.isEmpty(url)) {
            // This toast is made directly rather than through showToast, so it is not stored in
            // toast and a later showToast does not cancel it.
            ToastUtils.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show();
            previewPlaceholder.setVisibility(View.VISIBLE);
            return false;
        }

        if (livePlayer != null) {
            if (!livePlayer.isSupported()) {
                showToast(R.string.not_support);
                previewPlaceholder.setVisibility(View.VISIBLE);
                return false;
            }

            livePlayer.play(url);
            // Marks the stream as running in AppSettings; stopLivePreview clears the mark.
            AppSettings.getInstance().setPreviewing(true);

            return true;
        }

        // No player yet: nothing can play.
        previewPlaceholder.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * 重启实时流播放
     * @param delayed true时0.8s后重开，否则立即重开
     */
    public final synchronized void restartPreview(final boolean delayed) {
        // Same gate as switchCamera: with recording required for preview, nothing restarts until
        // recording runs.
        if (AppSettings.getInstance().isRecordingRequiredForPreview() && !AppSettings.getInstance().isRecording()) {
            showToast(R.string.start_record_first); // 录像才可开启实时预览
            return;
        }
        // Hidden at once, before the possibly delayed start, so the stream counts as wanted during
        // the wait.
        previewPlaceholder.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // new Handler() binds to the looper of the calling thread, so it is created inside
                // runOnUiThread to run on the main thread. When delayed, the start waits 800 ms;
                // otherwise it is posted with no delay. The placeholder is already hidden during
                // the wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLivePreview();
                    }
                }, delayed ? 800 : 0);
            }
        });
    }

    /**
     * 停止实时流播放
     */
    public final synchronized void stopLivePreview() {
        // Does not touch the placeholder, so callers decide whether the stream is only paused or
        // switched off.
        if (livePlayer != null) {
            livePlayer.stop();
            AppSettings.getInstance().setPreviewing(false);
        }
    }

    /**
     * 开始或停止录像
     */
    public final void toggleRecord() {
        // The event is chosen from the state before the command: recording now logs a stop.
        Analytics.logEvent(isRecording() ? AnalyticsEvent.T_E_WIFI_TACHOGRAPH_STOP_RECORDING : AnalyticsEvent.T_E_WIFI_TACHOGRAPH_START_RECORDING);
        // One listener serves both start and stop; either result runs the done task on the main
        // thread.
        AppSettings.AutoDownloadListener recordListener = new AppSettings.AutoDownloadListener() {
            @Override
            public void onFailure(String msg) {
                runOnUiThread(createCommandDoneTask());
                Log.d("PlayActivity", "switchRecord::onFailure" + msg);
                showToast(R.string.action_failed_try_again);
            }

            @Override
            public void onSuccess() {
                runOnUiThread(createCommandDoneTask());
            }
        };
        // When needsPreviewPause is set, the stream is stopped while the command runs and
        // restarted by createCommandDoneTask.
        if (AppSettings.getInstance().needsPreviewPause()) {
            stopLivePreview();
        }
        showLoadingOnUi();
        // The sound follows the current state: stopping plays rec_stop, starting plays rec_start.
        playSound(isRecording() ? R.raw.rec_stop : R.raw.rec_start);
        if (isRecording()) {
            AppSettings.getInstance().stopRecord(recordListener);
        } else {
            AppSettings.getInstance().startRecord(recordListener);
        }
    }

    /**
     * 拍照
     */
    public final void takePhoto() {
        // Photos are refused while recording.
        if (isRecording()) {
            showToast(R.string.stop_record_first);
            return;
        }
        showLoadingOnUi();
        playSound(R.raw.shutter_v2);
        AppSettings.getInstance().takePhoto(new AppSettings.AutoDownloadListener() {
            // The stream is stopped just before the device takes the photo and started again
            // afterwards only if the placeholder is still hidden, so a stream the user had turned
            // off stays off.
            @Override
            public void onBeforeAction() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        stopLivePreview();
                    }
                });
            }

            @Override
            public void onAfterAction() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isPlaceholderHidden()) {
                            startLivePreview();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                Log.d("PlayActivity", "takePhoto::onFailure>msg:" + msg);
                dismissLoadingLater();
                // An empty device message is replaced with the generic failure text.
                if (TextUtils.isEmpty(msg)) {
                    msg = PlayActivity.this.getString(R.string.take_picture_fail);
                }
                showToastMessage(msg);
            }

            @Override
            public void onSuccess() {
                showToast(R.string.take_picture_success);
                dismissLoadingLater();
            }
        });
    }

    public final void confirmExit() {
        // Only a connected device gets the confirmation dialog; otherwise the activity closes
        // without sending any command.
        if (AppSettings.getInstance().isConnected()) {
            AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(this);
            builder.setTitle(R.string.disconnect_and_exit_note);
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // leaveDevice may first ask the device to record before disconnecting.
                    leaveDevice();
                }
            });
            builder.create().show();
        } else {
            finish();
        }
    }

    public final void applyLayoutMode(boolean isLand) {
        // hide title bar
        titleBar.setVisibility(isLand ? View.GONE : View.VISIBLE);
        // Portrait shows the title bar and portrait panel; landscape hides them and shows the
        // finish button.
        finishButton.setVisibility(isLand ? View.VISIBLE : View.GONE);
        liveControllerPanel.setVisibility(isLand ? View.GONE : View.VISIBLE);

        if (isLand) {
            showLandscapeControls();
        } else {
            hideLandscapeControls();
        }

        // The settings and landscape gallery buttons appear only in landscape full screen.
        if (isLand && ScreenHelper.isFullScreen()) {
            settingsButton.setVisibility(View.VISIBLE);
            galleryButtonLand.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.GONE);
            galleryButtonLand.setVisibility(View.GONE);
        }

        if (isLand) {
            // Long press to suspend the stream works only in portrait.
            videoView.setLongClickable(false);
        } else {
            videoView.setLongClickable(true);
        }
    }

    public final void updateSettingsButtons() {
        // Called whenever the controller shows or hides; in full screen the two buttons follow the
        // landscape buttons, otherwise they stay hidden.
        boolean isFullScreen = ScreenHelper.isFullScreen();
        if (isFullScreen) {
            boolean show = controllerButtonsLand.getVisibility() == View.VISIBLE;
            settingsButton.setVisibility(show ? View.VISIBLE : View.GONE);
            galleryButtonLand.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            settingsButton.setVisibility(View.GONE);
            galleryButtonLand.setVisibility(View.GONE);
        }
    }

    public final void applyOrientation(boolean isLand) {
        // Runs first so livePlayer and liveController exist for the calls below; later calls reuse
        // the same player.
        initLivePlayer(isLand);
        livePlayer.setPortrait(!isLand);
        livePlayer.setFullScreen(isLand);
        liveController.setLand(isLand);
        applyLayoutMode(isLand);
    }

    public final synchronized void updateIcons() {
        // Reads the current configuration each time, so only the flags for the current orientation
        // are shown.
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // update rec state
        if (isRecording()) {
            // A new blink runs on each call: alpha 0.1 to 1.0 in 1 s, then back, forever, so one
            // full cycle takes 2 s.
            AlphaAnimation blink = new AlphaAnimation(0.1f, 1.0f);
            blink.setDuration(1000);
            blink.setRepeatCount(Animation.INFINITE);
            blink.setRepeatMode(Animation.REVERSE);
            if (isLand) {
                // Only the flag for the current orientation blinks; the other is cleared and
                // hidden.
                recordFlag.clearAnimation();
                recordFlag.setVisibility(View.INVISIBLE);
                recordFlagLand.setVisibility(View.VISIBLE);
                recordFlagLand.setAnimation(blink);
            } else {
                recordFlagLand.clearAnimation();
                recordFlagLand.setVisibility(View.INVISIBLE);
                recordFlag.setVisibility(View.VISIBLE);
                recordFlag.setAnimation(blink);
            }
            blink.start();
        } else {
            recordFlag.clearAnimation();
            recordFlagLand.clearAnimation();
            recordFlag.setVisibility(View.INVISIBLE);
            recordFlagLand.setVisibility(View.INVISIBLE);
        }

        Boolean audioStatus = getAudioEnabled();
        // Unknown audio state hides both flags; portrait uses GONE and landscape INVISIBLE.
        if (audioStatus == null) {
            audioFlag.setVisibility(View.GONE);
            audioFlagLand.setVisibility(View.INVISIBLE);
        } else {
            int audioOnIcon = R.drawable.preview_audio_on;
            if (isLand) {
                audioFlag.setVisibility(View.GONE);
                audioFlagLand.setVisibility(View.VISIBLE);
                audioFlagLand.setImageResource(!audioStatus ? R.drawable.preview_audio_off : audioOnIcon);
            } else {
                audioFlagLand.setVisibility(View.INVISIBLE);
                audioFlag.setVisibility(View.VISIBLE);
                audioFlag.setImageResource(!audioStatus ? R.drawable.preview_audio_off : audioOnIcon);
            }
        }

        Boolean eventRec = getEventFlagState();
        // Null or false both hide the event flags.
        if (eventRec == null || !eventRec) {
            eventFlag.setVisibility(View.GONE);
            eventFlagLand.setVisibility(View.INVISIBLE);
        } else {
            if (isLand) {
                eventFlag.setVisibility(View.GONE);
                eventFlagLand.setVisibility(View.VISIBLE);
            } else {
                eventFlagLand.setVisibility(View.INVISIBLE);
                eventFlag.setVisibility(View.VISIBLE);
            }
        }

        // show event record
        if (AppSettings.getInstance().isEventRecordSupported()) {
            // Both event buttons follow device support, whatever the orientation.
            eventRecordButton.setVisibility(View.VISIBLE);
            eventRecordButtonLand.setVisibility(View.VISIBLE);
        } else {
            eventRecordButton.setVisibility(View.GONE);
            eventRecordButtonLand.setVisibility(View.GONE);
        }

        // Both record buttons are updated whatever the orientation, so they match after a
        // rotation.
        int recordIcon = isRecording() ? R.drawable.preview_stop_record : R.drawable.preview_start_record;
        recordButton.setCompoundDrawablesWithIntrinsicBounds(0, recordIcon, 0, 0);
        recordButton.setText(isRecording() ? getString(R.string.stop_record) : getString(R.string.start_record));

        recordIcon = isRecording() ? R.drawable.preview_stop_record_land : R.drawable.preview_start_record_land;
        recordButtonLand.setImageResource(recordIcon);
    }

    public void dismissLoadingLater() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it posts on the main looper; the
                // dialog closes 500 ms after the call.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingOnUi();
                    }
                }, 500);
            }
        });
    }

    public void dismissLoadingOnUi() {
        // Posts to the main thread so listener callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    public final Runnable createCommandDoneTask() {
        // Returns a new task each call; callers post it with runOnUiThread.
        return new Runnable() {

            @Override
            public void run() {
                // Restarts only when the stream was paused for the command and is still wanted.
                if (AppSettings.getInstance().needsPreviewPause() && isPlaceholderHidden()) {
                    startLivePreview();
                }
                updateIcons();
                dismissLoadingLater();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // In landscape the player handles back first; if it returns true, the exit dialog is
        // skipped.
        if (ScreenHelper.isLandscape() && livePlayer != null) {
            if (livePlayer.onBackPressed()) return;
        }
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        // Taps judged too close to the previous one are dropped.
        if (AppUtils.isRapidRepeat()) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.app_video_finish) { // 返回
            onBackPressed();
        } else if (viewId == R.id.btn_take_photo || viewId == R.id.im_take_photo_land) { // 拍照
            takePhoto();
        } else if (viewId == R.id.btn_record_trigger || viewId == R.id.im_record_trigger_land) { // 录制
            toggleRecord();
        } else if (viewId == R.id.btn_record_trigger_event || viewId == R.id.btn_record_trigger_event_land) { // 录制事件
            startEventRecord();
        } else if (viewId == R.id.im_camera_switch || viewId == R.id.im_camera_switch_land) { // 切换前后摄像头
            switchCamera();
        } else if (viewId == R.id.im_orientation_switch) { // 方向切换按钮
            switchOrientation();
        } else if (viewId == R.id.btn_dr_gallery || viewId == R.id.btn_dr_gallery_land) { // 进入行车记录仪相册
            showStorageChooser();
        } else if (viewId == R.id.btn_local_gallery) { // 手机本地相册
            openLocalGallery();
        } else if (viewId == R.id.img_pre_live) { // 点击预览壁纸重启预览
            // previewSuspended is cleared even when restartPreview refuses because recording is
            // required.
            restartPreview(false);
            previewSuspended = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape enters full screen and portrait leaves it, before the layout is switched.
        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            // full screen
            screenHelper.enterFullScreen();
        } else {
            screenHelper.exitFullScreen();
        }

        if (aspectLayout != null) {
            ViewGroup.LayoutParams lp = aspectLayout.getLayoutParams();

            if (isLand) {
                // Landscape fills the height and wraps the width; portrait fills the width and
                // wraps the height.
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            aspectLayout.setLayoutParams(lp);
        }

        // applyOrientation reuses the existing player; updateIcons then moves the flags to the new
        // orientation.
        applyOrientation(isLand);
        updateIcons();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_play);

        // Created before bindViews and the player, so later code can show it.
        loadingDialog = new ActivityDialog(this, getString(R.string.loading));

        // 绑定各种控件
        bindViews();

        // 设置屏幕全显
        screenHelper = ScreenHelper.attach(this, 4871, 8192);

        // 按当前方向初始化播放器
        applyOrientation(ScreenHelper.isFullScreen());

        // Both receivers live from onCreate to onDestroy, so they keep receiving while the
        // activity is paused.
        registerNotifyReceiver(); // 接收设备通知
        registerPauseReceiver(); // 监听home键暂停事件
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases in reverse order of onCreate: receivers first, then the player and the sound
        // player.
        unregisterPauseReceiver();
        unregisterNotifyReceiver();
        releaseLivePlayer();
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The stream stops on every pause; onHostPause is sent only if no screen change cleared
        // resumed.
        stopLivePreview();
        if (resumed) {
            AppSettings.getInstance().onHostPause();
        }
        // Asks AppSettings to stop its running tasks on every pause.
        stopDeviceTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the stream state is restored; screen-opening methods clear it again before
        // they leave.
        resumed = true;

        // Only marks the stream as wanted or not; syncDeviceState starts it later through
        // restartPreviewIfNeeded.
        if (AppSettings.getInstance().isLivePreviewOn() && !previewSuspended) {
            previewPlaceholder.setVisibility(View.GONE);
        } else {
            previewPlaceholder.setVisibility(View.VISIBLE);
        }

        // sync states
        syncDeviceState();
        // update ui
        updateIcons();

        // Portrait is requested on every resume; rotation to landscape comes from the orientation
        // button.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Hides the system UI again whenever focus returns, for example after a dialog closes.
            screenHelper.hideSystemUi();
        }
    }
    /**
     * 重启实时流播放
     */
    public final void restartPreviewIfNeeded() {
        // Same condition as onResume; restartPreview(true) waits 800 ms before starting.
        if (AppSettings.getInstance().isLivePreviewOn() && !previewSuspended) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    restartPreview(true);
                }
            });
        }
    }

    public final synchronized void initLivePlayer(final boolean land) {
        // Does nothing when a player exists, so repeated orientation changes keep the same player
        // and controller.
        if (livePlayer == null) {
            // The controller's hide and show also toggle the landscape controls and the settings
            // buttons.
            liveController = new LiveController() {
                @Override
                public void hide() {
                    super.hide();
                    if (isLand()) {
                        hideLandscapeControls();
                    }
                    updateSettingsButtons();
                }

                @Override
                public void show() {
                    super.show();
                    if (isLand()) {
                        showLandscapeControls();
                    }
                    updateSettingsButtons();
                }
            };
            livePlayer = new LivePlayer(PlayActivity.this);
            livePlayer.setController(liveController);
            // The player shows its controller but the user cannot control playback.
            livePlayer.setUserControllable(false); // can't be user controlled
            livePlayer.setControllerEnabled(true); // enable preview play controller
            livePlayer.setConfig(AppSettings.getInstance().getPlayerConfig());
            livePlayer.setFullScreen(land);
            livePlayer.setPlayMode(LivePlayer.PLAY_MODE_LIVE);
            livePlayer.setOnSizeChangedListener(new LivePlayer.PlayerListener() {
                @Override
                public void onSizeChanged(int w, int h) {
                }
            });
            // A player error shows a message and the placeholder, so the stream is marked off
            // until the user taps it.
            livePlayer.setOnErrorListener(new LivePlayer.ErrorListener() {
                @Override
                public void onError() {
                    showToast(R.string.start_live_preview_failed_reconnect_dvr);
                    showPlaceholder();
                }
            });
        }
    }

    public final synchronized void releaseLivePlayer() {
        // Both the player and its controller are cleared, so initLivePlayer would build new ones.
        if (livePlayer != null) { // onCreate时为null
            livePlayer.release();
            livePlayer = null;
            liveController = null;
        }
    }

    public final void stopAndFinish() {
        // Disconnects both a connected and a connecting device before closing.
        if (AppSettings.getInstance().isConnected() || AppSettings.getInstance().isConnecting()) {
            AppSettings.getInstance().disconnect();
        }
        finish();
    }

    public final void dismissLoadingDialog() {
        try {
            // Skipped while finishing; exceptions are only printed.
            if (!isFinishing() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开行车记录仪媒体文件列表
     */
    public final void openDrMediaList() {
        // 停止实时流播放
        stopLivePreview();
        // 显示加载框
        showLoadingOnUi();
        // The loading dialog shown above closes on either result; a failure is only logged.
        AppSettings.getInstance().loadMediaList(new AppSettings.AutoDownloadListener() {
            @Override
            public void onFailure(String msg) {
                dismissLoadingLater();
                Log.d("PlayActivity", "openDrMediaList::onFailure>msg:" + msg);
            }

            @Override
            public void onSuccess() {
                // 行车记录仪媒体文件
                AppSettings.getInstance().openMediaList(PlayActivity.this);
                dismissLoadingLater();
            }
        });
    }

    /**
     * 同步设备状态
     */
    public final void syncDeviceState() {
        // The dialog shown here is closed by startRecordAndRefresh.
        showLoadingOnUi();
        AppSettings.getInstance().syncStatus(new AppSettings.AutoDownloadListener() {
            @Override
            public void onFailure(String msg) {
                // Both results do the same thing: restart the stream if it should be on, then
                // startRecordAndRefresh.
                restartPreviewIfNeeded();
                startRecordAndRefresh();
            }

            @Override
            public void onSuccess() {
                restartPreviewIfNeeded();
                startRecordAndRefresh();
            }
        });
    }

    public final void stopDeviceTasks() {
        // Called on every pause, whatever the value of resumed.
        AppSettings.getInstance().stopTasks();
    }

    //通知设备录像，完成后刷新图标
    public final void startRecordAndRefresh() {
        // Runs after every sync, so each resume asks the device to start recording; icons refresh
        // and the dialog closes whatever the result.
        AppSettings.getInstance().startRecord(new AppSettings.AutoDownloadListener() {
            @Override
            public void onFailure(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateIcons();
                        dismissLoadingLater();
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateIcons();
                        dismissLoadingLater();
                    }
                });
            }
        });
    }

    public final void hideLandscapeControls() {
        finishButton.setVisibility(View.GONE);
        // INVISIBLE keeps the landscape buttons' space so the panel does not change size when the
        // controls hide.
        controllerButtonsLand.setVisibility(View.INVISIBLE);
        liveControllerPanelLand.setBackgroundColor(0x0);
    }

    /**
     * 切换前后摄像头
     */
    public final void switchCamera() {
        // Requires recording when the device needs it for preview, and then a running stream.
        if (AppSettings.getInstance().isRecordingRequiredForPreview() && !AppSettings.getInstance().isRecording()) {
            showToast(R.string.start_record_first); // 录像才可开启实时预览、切换摄像头
            return;
        }

        if (!isPlaceholderHidden()) {
            showToast(R.string.start_live_preview_first); // 只有开启了实时预览才可切换摄像头
            return;
        }
        showLoadingOnUi();

        AppSettings.getInstance().switchCamera(new AppSettings.AutoDownloadListener() {
            @Override
            public void onFailure(String msg) {
                showToast(R.string.switch_camera_fail);
                dismissLoadingLater();
                // Only devices that need it get a stream restart, on failure as well as on
                // success.
                if (AppSettings.getInstance().needsPreviewRestart()) {
                    restartPreviewIfOn();
                }
            }

            @Override
            public void onSuccess() {
                showToast(R.string.switch_camera_success);
                dismissLoadingLater();
                if (AppSettings.getInstance().needsPreviewRestart()) {
                    restartPreviewIfOn();
                }
            }
        });
    }

    /**
     * 打开设置界面
     */
    public void clickSettings(View v) {
        // Refused before logging, so only allowed opens are counted; openSettings checks again
        // once the settings status is DONE.
        if (!AppSettings.getInstance().canOpenSettings()) {
            showToast(R.string.stop_record_first); // 停止录像后才可进入设置界面
            return;
        }
        Analytics.logEvent(AnalyticsEvent.WIFI_TACHOGRAPH_SET);
        openSettings();
    }
}

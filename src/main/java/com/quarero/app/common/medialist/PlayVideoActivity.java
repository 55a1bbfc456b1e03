/*
 * Plays one video from a shared selection list and offers edit, save, download, delete and share
 * actions on it. onCreate reads the list and start index from MediaSelection, resolves playUrl
 * (preferring a downloaded copy for non-local selections) and builds the VideoPlayer.
 * Previous/next and post-delete moves go through selectItemAtIndex and updateTitleAndUrl, which
 * set currentItem, playUrl and the title. loadPlayerUrl then recomputes isMp4 and outputFileName
 * and plays. Save, and share of non-mp4 files, first remux playUrl with ffmpeg into the cache
 * share folder and report through ResultCallback; downloads and deletes run through
 * MediaDataAccess, with cancelRequested recording a user cancel.
 */
package com.quarero.app.common.medialist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.app.common.medialist.DeleteCallback.VideoDeleteCallback;
import com.quarero.dr.novatek.bs.en.R;

import app.tima.constants.TimaCamPaths;
import dashcam.common.app.core.session.AppSettings;
import dashcam.common.app.core.session.BaseActivity;
import app.media.model.MediaConfig;
import app.media.model.MediaSelection;
import app.media.data.Cancelable;
import app.media.data.MediaDataAccess;
import app.shared.ui.dvr.media.menu.MenuAdapter;
import app.shared.ui.dvr.media.menu.MenuEntry;
import dashcam.common.base.dialog.ActivityDialog;
import dashcam.common.base.dialog.AppDialogs;
import dashcam.common.base.dialog.DownloadProgressDialog;
import shared.core.support.ffmpeg.FfmpegCallback;
import shared.core.support.ffmpeg.FfmpegRunner;
import shared.core.support.player.PlayerListener;
import shared.core.support.player.VideoPlayer;
import app.shared.common.analytics.AnalyticsEvent;
import app.shared.common.analytics.tracker.Analytics;
import app.util.MediaUtils;
import shared.core.support.util.OrientationHelper;
import app.util.PauseOnHomeHelper;
import app.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class PlayVideoActivity extends BaseActivity {
    private static final String TAG = "PlayVideoActivity";

    /**
     * 0 - 编辑
     * 1 - 保存到本地
     * 2 - 暂时没用到
     * 3 - 下载
     * 4 - 删除
     * 5 - 分享
     */

    public static final int ITEM_EDIT = 0;
    /**
     * The popup click handler switches on the row id, so these values are the ids buildPopupItems
     * passes into MenuEntry. Value 2 has no entry.
     */
    public static final int ITEM_SAVE = 1;
    public static final int ITEM_DOWNLOAD = 3;
    public static final int ITEM_DELETE = 4;
    public static final int ITEM_SHARE = 5;

    /**
     * Same object as this, set in onCreate; used as the Context for the share intent and the
     * download progress dialog.
     */
    public Activity hostActivity;
    /**
     * Last toast from showToastOnUiThread, cancelled before the next one so a new message replaces
     * the old instead of queueing behind it.
     */
    public ToastUtils mToast;
    /**
     * Created lazily by showLoadingDialog and reused for every ffmpeg run.
     */
    public ActivityDialog mInitProgressDialog;
    /**
     * At most one is kept; showMessageDialog dismisses the previous one and onDestroy dismisses
     * the last.
     */
    public AppDialogs messageDialog;
    /**
     * Recomputed by loadPlayerUrl for every played URL; names the file that save and share
     * produce.
     */
    public String outputFileName;
    /**
     * Created in onCreate on the main thread; handed to the download and delete callbacks and used
     * for the delayed orientation lock.
     */
    public Handler handler;

    /**
     * Either a device file path or a remote URL, set by onCreate and updateTitleAndUrl.
     */
    public String playUrl;
    /**
     * Value from mediaConfig.getVideoKey, passed to MediaUtils.getFilePath to look for a
     * downloaded copy of the current item.
     */
    public String localDir;
    public MediaConfig mediaConfig;

    /**
     * Null until initPlayer runs, which is why the lifecycle methods check it.
     */
    public VideoPlayer player = null;
    public OrientationHelper orientationHelper;
    public PauseOnHomeHelper screenKeeper;

    public TextView titleView;

    /**
     * Picks between sharing the file directly and remuxing it first in shareVideo.
     */
    public boolean isMp4; // 是否mp4格式
    /**
     * Taken from MediaSelection; also picks the local or DVR wording and target for deletes.
     */
    public boolean isLocal; // 视频是否位于本地
    /**
     * True when playUrl points to a file on the device; buildPopupItems offers edit, save and
     * share only then.
     */
    public boolean hasLocalFile;

    /**
     * The list object from MediaSelection.getItems, used directly rather than copied.
     */
    public List<MediaItem> mediaList;
    /**
     * May step outside the list; selectItemAtIndex clamps it before use.
     */
    public int currentIndex;
    public MediaItem currentItem;

    /**
     * Null whenever no popup is showing.
     */
    public Dialog morePopup;
    public View topBarLayout;

    /**
     * Set after a successful download and returned to the caller as NEED_REFRESH.
     */
    public boolean needRefresh;
    /**
     * Cleared before each download or delete, set by the cancel buttons, and read in onComplete to
     * choose the canceled message over the error text.
     */
    public boolean cancelRequested = false;

    /**
     * Saves each snapshot on a new background thread and posts the result toast back through
     * showToastOnUiThread. A null bitmap is logged as "null" and still passed to saveImage.
     */
    public VideoPlayer.SnapshotCallback snapshotCallback = new VideoPlayer.SnapshotCallback() {
        @Override
        public void onSnapshot(final Bitmap bmp) {
            Log.d(TAG, "width:" + (bmp == null ? "null" : bmp.getWidth()));
            new Thread() {
                @Override
                public void run() {
                    if (MediaUtils.saveImage(PlayVideoActivity.this.getApplication(), bmp)) {
                        showToastOnUiThread(getString(R.string.save_snapshot_succeed));
                    } else {
                        showToastOnUiThread(getString(R.string.save_snapshot_failed));
                    }
                }
            }.start();
        }
    };

    /**
     * The player's previous/next controls reset playback, step the index with wraparound, and then
     * play the new playUrl.
     */
    public PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrevious() {
            // Ignored until initPlayer has created the player.
            if (player != null) {
                player.reset();
                getPreviousItem();
                loadPlayerUrl();
            }
        }

        @Override
        public void onNext() {
            if (player != null) {
                player.reset();
                getNextItem();
                loadPlayerUrl();
            }
        }

        // This locks the listener instance, while selectItemAtIndex locks the activity. Wraps
        // around: with 5 items, index 4 becomes 0.
        public final synchronized MediaItem getNextItem() {
            int mediaListSize = mediaList.size();
            // On an empty list, size-1 is -1, so the index becomes 0 and selectItemAtIndex returns
            // null, leaving currentItem and playUrl unchanged.
            if (currentIndex >= mediaListSize - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            return selectItemAtIndex();
        }

        // With 5 items, index 0 becomes 4. On an empty list the index becomes -1, and
        // selectItemAtIndex returns null without touching currentItem.
        public final synchronized MediaItem getPreviousItem() {
            int mediaListSize = mediaList.size();
            if (currentIndex <= 0) {
                currentIndex = mediaListSize - 1;
            } else {
                currentIndex--;
            }
            return selectItemAtIndex();
        }
    };

    /**
     * Used after a delete. selectItemAtIndex clamps the index to the shrunken list. For example, 3
     * items at index 2 leave 2 items, so index 1 is used. An empty list leaves the screen.
     */
    public final void playNextItem() {
        MediaItem nextItem = selectItemAtIndex();
        if (nextItem != null) {
            currentItem = nextItem;
            loadPlayerUrl();
        } else {
            onBackPressed();
        }
    }

    /**
     * Builds the player around the playUrl that onCreate has already resolved: shouldUseProxy and
     * getProxyUrl both read it, and the final loadPlayerUrl starts playback with autoplay on.
     */
    public final void initPlayer() {
        player = new VideoPlayer(this);
        // The proxy decision is made once here for the starting URL; switching items later does
        // not revisit it.
        if (shouldUseProxy()) player.setProxyUrl(AppSettings.getInstance().getProxyUrl(playUrl));
        player.setAutoPlay(true);
        player.prepare();
        player.setSnapshotCallback(snapshotCallback);
        player.setPlayerListener(playerListener);

        player.setScreenModeListener(new VideoPlayer.ScreenModeListener() {
            @Override
            public void onScreenModeChanged(boolean isFullscreen) {
                // The top bar is hidden in fullscreen and shown again on leaving it.
                setControlsVisible(!isFullscreen);
            }
        });
        player.setCompletionListener(new Runnable() {
            @Override
            public void run() {

            }
        });
        player.setInfoListener(new VideoPlayer.InfoListener() {
            // Counts buffering hints over this player's lifetime, so the download suggestion
            // appears at most three times.
            public int hintCount = 0;

            @Override
            public void onInfo(int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Only URLs starting with http: or rtsp: get the hint; device file paths never
                    // match.
                    String playUrlLower = playUrl.toLowerCase();
                    if (playUrlLower.startsWith("http:") || playUrlLower.startsWith("rtsp:")) {
                        if (hintCount < 3) {
                            hintCount++;
                            showToastOnUiThread(getString(R.string.download_to_local_gallery_for_smoothly_playback));
                        }
                    }
                }
            }
        });
        player.setErrorListener(new VideoPlayer.ErrorListener() {
            @Override
            public void onError(int what, int extra) {
            }
        });
        loadPlayerUrl();
    }

    /**
     * 将 url 数据加载到播放器中
     */
    public final void loadPlayerUrl() {
        // Derived from each playUrl played, so Save and Share follow the video on screen. For
        // example, "clip.MOV" gives isMp4 false and outputFileName "clip.mp4".
        isMp4 = FilenameUtils.getExtension(playUrl).equalsIgnoreCase("mp4");
        outputFileName = FilenameUtils.getBaseName(playUrl) + ".mp4";
        if (player != null) {
            player.play(playUrl);
        } else {
            // Without a player there is nothing to play, so the screen shows a message and closes.
            ToastUtils.makeText(this, R.string.player_url_empty, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * It clamps currentIndex into [0, size-1], makes that item current, and
     * refreshes playUrl and the title. It returns null on an empty list.
     */
    public synchronized MediaItem selectItemAtIndex() {
        int mediaListSize = mediaList.size();
        if (mediaListSize == 0) {
            return null;
        }

        // With 3 items, an index of 5 becomes 2 and an index of -1 becomes 0.
        int nextIndex = currentIndex;
        if (nextIndex < 0) {
            nextIndex = 0;
        } else if (nextIndex > mediaListSize - 1) {
            nextIndex = mediaListSize - 1;
        }

        currentIndex = nextIndex;
        currentItem = mediaList.get(currentIndex);
        updateTitleAndUrl();
        return currentItem;
    }

    /**
     * Prefers a downloaded copy: if MediaUtils.getFilePath(localDir, currentItem) names an
     * existing file, playUrl points there and hasLocalFile is true. Otherwise it streams smallUrl,
     * or url when smallUrl is empty.
     */
    public final void updateTitleAndUrl() {
        try {
            hasLocalFile = false;
            String localFilePath = MediaUtils.getFilePath(localDir, currentItem);
            File localFile = new File(localFilePath);
            if (localFile.exists()) {
                playUrl = localFilePath;
                hasLocalFile = true;
            } else {
                playUrl = TextUtils.isEmpty(currentItem.smallUrl) ?
                        currentItem.url : currentItem.smallUrl;
            }
        } catch (Exception e) {
            // Any failure while resolving the local path falls back to the full-size url, with
            // hasLocalFile left false.
            e.printStackTrace();
            playUrl = currentItem.url;
        }
        titleView.setText(currentItem.name);
    }

    /**
     * Each early finish() happens before the player is built, so onDestroy's null check on player
     * covers these exits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenKeeper = PauseOnHomeHelper.wrap(this);
        setContentLayout(R.layout.activity_media_play_video, Color.BLACK);

        topBarLayout = findViewById(R.id.top_bar_layout);
        titleView = findViewById(R.id.tv_title);

        hostActivity = this;
        mediaList = MediaSelection.getItems();
        currentIndex = MediaSelection.getIndex();
        // An index of -1 from MediaSelection means nothing is selected, so the screen closes.
        if (mediaList == null || mediaList.size() == 0 || currentIndex == -1) {
            ToastUtils.makeText(this, getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Deletes and recreates cache/share, so temp copies from earlier shares are removed before
        // new ones are written.
        clearShareCache();
        handler = new Handler();
        mediaConfig = MediaConfig.getInstance();
        if (mediaConfig == null) {
            finish();
            return;
        }
        isLocal = MediaSelection.isLocal();
        localDir = mediaConfig.getVideoKey();

        currentItem = mediaList.get(currentIndex);
        // A local selection plays the item's url directly as a path; other selections go through
        // updateTitleAndUrl, which may find a downloaded copy.
        if (isLocal) {
            playUrl = currentItem.url;
            hasLocalFile = true;
        } else {
            updateTitleAndUrl();
        }
        // Only spaces are escaped, e.g. "a b.mp4" becomes "a%20b.mp4"; this runs only here, for
        // the starting item.
        if (playUrl.startsWith("http")) {
            playUrl = playUrl.replaceAll(" ", "%20");
        }
        orientationHelper = OrientationHelper.create(this);
        initPlayer();
        titleView.setText(currentItem.name);
    }

    /**
     * Posts the visibility change through runOnUiThread so it can be called from any thread.
     */
    public final void setControlsVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Uses the proxy whenever caching is enabled in AppSettings. Otherwise it uses it only for an
     * existing device file ending in .mp4 or .ts, ignoring case; "/x/a.TS" on disk gives true,
     * while any http URL gives false.
     */
    public final boolean shouldUseProxy() {
        if (AppSettings.getInstance().isCacheEnabled())
            return true;
        if (!playUrl.startsWith("http")) {
            if (new File(playUrl).exists()) {
                String playUrlLower = playUrl.toLowerCase();
                if (playUrlLower.endsWith(".mp4") || playUrlLower.endsWith(".ts")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Exceptions while building the popup are logged instead of ending the activity.
     */
    public synchronized void clickMore(final View view) {
        try {
            showMorePop(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In fullscreen, when OrientationHelper is supported, the first back press only leaves
     * fullscreen. Otherwise pause-on-home is turned off and NEED_REFRESH plus LAST_NAME go back to
     * the caller.
     */
    @Override
    public void onBackPressed() {
        if (OrientationHelper.isSupported()
                && player != null && player.exitFullScreenIfNeeded()) {
            return;
        }
        if (screenKeeper != null) screenKeeper.setPauseOnHome(false);
        Intent intent = new Intent();
        intent.putExtra("NEED_REFRESH", needRefresh);
        intent.putExtra("LAST_NAME", currentItem.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Landscape locks the orientation and makes the player fullscreen; portrait unlocks it and
     * leaves fullscreen. The popup is dismissed because its offsets come from the anchor view's
     * old size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            if (orientationHelper != null) orientationHelper.unlock();
        } else {
            if (orientationHelper != null) orientationHelper.lock();
        }
        if (player != null) {
            player.setFullScreen(!isPortrait);
        }
        dismissMorePopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissMessageDialog();
        if (player != null) player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) player.pausePlayback();
        if( screenKeeper != null) this.screenKeeper.onHomePressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) player.resumePlayback();
        if (screenKeeper != null) screenKeeper.setPauseOnHome(true);
    }

    /**
     * On regaining focus, a locked orientation is reapplied 300 ms later through handler, and an
     * unlocked one is unlocked at once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (orientationHelper.isLocked()) {
                // 保持一段时间的当前 orientation
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orientationHelper.lock();
                    }
                }, 300);
            } else {
                orientationHelper.unlock();
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, cast to 28 px.
     */
    public final int dpToPx(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds a fresh popup on each call, so its entries reflect hasLocalFile and the delete
     * permission at that moment.
     */
    public void showMorePop(final View view) {
        dismissMorePopup();
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_view, null);
        ListView listView = popupView.findViewById(R.id.popup_list);
        listView.setAdapter(new MenuAdapter(buildPopupItems()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMorePopup();
                switch ((int) id) {
                    case ITEM_EDIT:
                        openVideoEditor();
                        break;
                    case ITEM_SAVE:
                        saveVideoToGallery();
                        break;
                    case ITEM_SHARE:
                        shareVideo();
                        break;
                    case ITEM_DELETE:
                        showDeleteConfirm();
                        break;
                    case ITEM_DOWNLOAD:
                        downloadVideo();
                        break;
                }
            }
        });

        morePopup = new Dialog(this);
        morePopup.setContentView(popupView);
        Window window = morePopup.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Showing the dialog non-focusable, with the activity's system UI flags copied over, keeps
        // the bar visibility unchanged when the popup appears; the flag is cleared after show so
        // the list can take input.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
        // With TOP|RIGHT gravity, x is measured from the right edge; for a 48 px anchor at density
        // 2, x = 24 + 20 = 44 and y = 48 + 20 = 68.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        //相对于 + 号正下面，同时可以设置偏移量
        layoutParams.x = view.getWidth() / 2 + dpToPx(10);
        //y轴偏移量
        layoutParams.y = view.getHeight() + dpToPx(10);
        //设置宽度
        layoutParams.width = dpToPx(146);
        morePopup.show();
        morePopup.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * morePopup is set to null only when it was showing and has been dismissed.
     */
    public final synchronized void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    /**
     * A local copy gets edit, save, delete and share; a remote-only item gets download and delete.
     * Delete is added only when MediaSelection.canDelete() allows it.
     */
    public final List<MenuEntry> buildPopupItems() {
        List<MenuEntry> items = new ArrayList<MenuEntry>();
        if (hasLocalFile) {
            items.add(new MenuEntry(ITEM_EDIT, getString(R.string.item_edit)));
            items.add(new MenuEntry(ITEM_SAVE, getString(R.string.item_save_to_gallery)));
            if (MediaSelection.canDelete()) {
                items.add(new MenuEntry(ITEM_DELETE, getString(R.string.item_delete)));
            }
            items.add(new MenuEntry(ITEM_SHARE, getString(R.string.item_share)));
        } else {
            items.add(new MenuEntry(ITEM_DOWNLOAD, getString(R.string.item_download)));
            if (MediaSelection.canDelete()) {
                items.add(new MenuEntry(ITEM_DELETE, getString(R.string.item_delete)));
            }

        }
        return items;
    }

    /**
     * Does nothing without a current item; the confirm button hands off to deleteMediaItem.
     */
    public final void showDeleteConfirm() {
        if (currentItem == null) return;
        String message = getString(isLocal ? R.string.delete_from_local : R.string.delete_from_dvr);

        AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMediaItem();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Leaves fullscreen and stops playback, then deletes only the current item through
     * MediaDataAccess. VideoDeleteCallback receives this activity, the handler and the same
     * one-item list, and cancelRequested is cleared so an earlier cancel does not carry over.
     */
    public final void deleteMediaItem() {
        if (player != null) {
            player.exitFullScreenIfNeeded();
            player.stop();
        }
        List<MediaItem> items = new ArrayList<>();
        items.add(currentItem);
        cancelRequested = false;
        MediaDataAccess.getInstance().deleteItems(0, isLocal, items, new VideoDeleteCallback(this, handler, items));
    }

    public final void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * An IOException from deleting or recreating the folder is only logged.
     */
    public final void clearShareCache() {
        try {
            File shareCacheDir = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + "share");
            FileUtils.deleteDirectory(shareCacheDir);
            FileUtils.forceMkdir(shareCacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remuxes input into output without re-encoding video. Audio becomes AAC only when playUrl,
     * not input, has a .mov extension, and is copied otherwise; for "clip.MOV" the arguments are
     * -i input -vcodec copy -acodec aac output -y.
     */
    public final void runFfmpegCopy(String input, String output, FfmpegCallback callback) {

        /// FFMPEG参数
        // -i : 输入文件
        // -vcodec copy -acodec 改文件格式 : 转换格式
        // -y : 覆盖同名文件
        String acodec = FilenameUtils.getExtension(playUrl).equalsIgnoreCase("mov") ? "aac" : "copy";
        String[] commands = new String[]{"-i", input, "-vcodec", "copy", "-acodec", acodec, output, "-y"};
        FfmpegRunner.execute(commands, callback);
    }

    /**
     * Writes the remux to cache/share/temp_cache.mp4, deleting any earlier one first, and shows
     * the loading dialog from onStart until onFinish. The callback receives true with that path on
     * success, or false with null on failure.
     */
    public final void prepareTempCopy(final ResultCallback callback) {
        String cachePath = getCacheDir().getAbsolutePath() + File.separator + "share/temp_cache.mp4";
        File file = FileUtils.getFile(cachePath);
        FileUtils.deleteQuietly(file);
        runFfmpegCopy(playUrl, cachePath, new FfmpegCallback() {
            @Override
            public void onFailure(String output) {
                Log.d(TAG, "FAILED with output : " + output);
                callback.onResult(false, null);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish");
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(String output) {
                Log.d(TAG, "SUCCESS with output : " + output);
                callback.onResult(true, cachePath);
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                showLoadingDialog();
            }
        });
    }

    public final void sendShareIntent(File file) {
        Uri internalUri = FileProvider.getUriForFile(hostActivity,
                "com.quarero.dr.novatek.bs.en", file);
        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(hostActivity);
        intentBuilder.setType("video/*");
        intentBuilder.setStream(internalUri);
        Intent shareIntent = intentBuilder.createChooserIntent()
                // Allow the activities who receives the intent
                // to have access to the file.
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * mp4 files are shared as they are. Anything else is remuxed into temp_cache.mp4 and then
     * copied to cache/share/outputFileName, so "clip.MOV" is shared as "clip.mp4".
     */
    public final void shareVideo() {
        if (!isMp4) {
            prepareTempCopy(new ResultCallback() {
                @Override
                public void onResult(final boolean succeed, String outputPath) {
                    if (succeed) {
                        try {
                            File file = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + "share" + File.separator + outputFileName);
                            FileUtils.copyFile(FileUtils.getFile(outputPath), file);
                            sendShareIntent(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showToastOnUiThread(getString(R.string.video_process_failed));
                        }
                    } else {
                        showToastOnUiThread(getString(R.string.video_process_failed));
                    }
                }
            });
        } else {
            sendShareIntent(new File(playUrl));
        }
    }

    /**
     * Downloads only the current item. onStart saves the playback position and stops the player
     * while the progress dialog runs, and onFinished re-resolves playUrl, which may now find the
     * downloaded copy, and resumes at savedPosition. onSuccess zeroes that position.
     */
    public final void downloadVideo() {
        List<MediaItem> items = new ArrayList<>();
        items.add(currentItem);
        cancelRequested = false;
        MediaDataAccess.getInstance().downloadItems(items, true, new MediaDataAccess.DownloadCallback(handler) {
            public DownloadProgressDialog progressDialog;
            public int savedPosition = 0;

            @Override
            public void onStart(List<MediaItem> itemList, final Cancelable cancelable) {
                savedPosition = player.getPlayPosition();
                player.stop();
                progressDialog = new DownloadProgressDialog(hostActivity, getString(R.string.downloading_files));
                progressDialog.setCancelable(false);
                progressDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelRequested = true;
                        cancelable.cancel();
                        progressDialog.setMessage(R.string.canceling);
                        Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_DOWNLOAD_CANCEL);
                    }
                });
                progressDialog.setProgress(0);
                progressDialog.show();
            }

            @Override
            public void onItemStart(MediaItem item, List<MediaItem> itemList) {
                // Shows the item's 1-based position: for a single item, indexOf gives 0 and the
                // text reads 1 of 1.
                progressDialog.setMessage(getString(R.string.downloading_files_,
                        itemList.indexOf(item) + 1, itemList.size()));
                progressDialog.setProgress(0);
            }

            @Override
            public void onProgress(long progress, long max) {
                // Converts byte counts to a percentage in float, e.g. 512 of 2048 gives 25.
                progressDialog.setProgress((int) (progress * 100F / max));
            }

            @Override
            public void onFinished() {
                // Skips dialog and player work when the activity is already closing.
                if (isFinishing()) return;
                progressDialog.dismiss();
                updateTitleAndUrl();
                player.resumeAt(playUrl, savedPosition);
            }

            @Override
            public void onComplete(List<MediaItem> finishedItems, List<MediaItem> succeedItems,
                                   String errorMessage) {
                // Clears the checked flag on every item that downloaded.
                for (MediaItem mediaItem : succeedItems) {
                    mediaItem.checked = false;
                }
                // With nothing downloaded, a user cancel shows the canceled message and any other
                // failure shows errorMessage.
                if (succeedItems.size() == 0) {
                    if (cancelRequested) {
                        showToastOnUiThread(getString(R.string.download_canceled));
                    } else {
                        showToastOnUiThread(errorMessage);
                    }
                } else {
                    onSuccess(succeedItems);
                }
            }

            @Override
            public void onSuccess(List<MediaItem> items) {
                savedPosition = 0;
                needRefresh = true;
                showToastOnUiThread(getString(R.string.download_succeed));
            }
        });
    }

    /**
     * Always remuxes, even for mp4, then hands the temp file to MediaUtils.saveVideo under
     * outputFileName. The success message shows a DCIM-relative path built from
     * TimaCamPaths.folderName and outputFileName.
     */
    public final void saveVideoToGallery() {
        prepareTempCopy(new ResultCallback() {
            @Override
            public void onResult(boolean succeed, String outputPath) {
                if (succeed) {
                    boolean saveSucceed = MediaUtils.saveVideo(
                            PlayVideoActivity.this.getApplication(), outputPath, outputFileName);
                    if (saveSucceed) {
                        String message = getString(R.string.save_video_to_gallery_succeed_) +
                                Environment.DIRECTORY_DCIM + TimaCamPaths.folderName + "Videos/" + outputFileName;
                        showMessageDialog(message);
                    } else {
                        showToastOnUiThread(getString(R.string.video_process_failed));
                    }
                } else {
                    showToastOnUiThread(getString(R.string.video_process_failed));
                }
            }
        });
    }

    /**
     * Keeps the shown dialog in messageDialog so the next call and onDestroy can dismiss it.
     */
    public final void showMessageDialog(String message) {
        dismissMessageDialog();

        AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, null);
        messageDialog = builder.show();
    }

    public final void openVideoEditor() {
        launchVideoEditor(playUrl, true);
    }

    /**
     * Opens VideoEditorActivity in a new task with the video path in DIRECT_SHARE_VIDEO and
     * DISPLAY_TO_SHARE set.
     */
    public final void launchVideoEditor(String videoPath, boolean displayToShare) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, VideoEditorActivity.class));
        intent.putExtra("DIRECT_SHARE_VIDEO", videoPath);
        intent.putExtra("DISPLAY_TO_SHARE", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Skipped while the activity is finishing; otherwise the single ActivityDialog is created once
     * and shown again on each call.
     */
    public final void showLoadingDialog() {
        if (isFinishing()) return;
        if (mInitProgressDialog == null) {
            mInitProgressDialog = new ActivityDialog(this, null);
        }
        mInitProgressDialog.show();
    }

    public final void hideLoadingDialog() {
        if (isFinishing()) return;
        if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
            mInitProgressDialog.dismiss();
        }
    }

    /**
     * Can be called from background threads such as the snapshot-saving thread. It cancels the
     * previous toast so the newest message replaces it.
     */
    public final void showToastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = ToastUtils.makeText(PlayVideoActivity.this, message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Result of prepareTempCopy: outputPath is the temp file on success and null on failure.
     */
    public interface ResultCallback {
        void onResult(boolean succeed, String outputPath);
    }
}

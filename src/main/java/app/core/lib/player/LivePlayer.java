/*
 * Wraps the activity's video view and its aspect-ratio frame, which the constructor looks up by id
 * and wires to four view callbacks. Taps toggle the LiveController's panel, and a prepared stream
 * resizes the frame to its own width-to-height and reports its size. Errors go to the error
 * listener, and in live mode a finished stream is reopened with the last URL. The setter fields
 * are read only inside these callbacks and in the orientation and back handling, so they can
 * change at any time; release clears the stream and every listener.
 */
package app.core.lib.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.MediaController;

import com.quarero.dr.novatek.bs.en.R;
import com.quarero.lib.ijkplayer.IjkVideoView;
import com.quarero.lib.views.aspectration.AspectRatioLayout;

import app.core.common.ui.controller.LiveController;

/**
 * Plays the dashcam's live stream in the screen's IjkVideoView (video_view), inside its
 * AspectRatioLayout (player_area). Taps on the video show or hide the controller; the screen turns
 * between portrait and landscape (full screen).
 */
public class LivePlayer {
    /** The play mode of a live stream: a stream that ends is opened again. */
    public static final int PLAY_MODE_LIVE = 5;

    public final Activity activity;
    public final IjkVideoView videoView;
    public final AspectRatioLayout playerArea;
    public LiveController controller;
    public boolean controllerEnabled;
    public boolean fullScreen;
    public boolean portrait = true;
    public int playMode;
    public String url;
    public PlayerListener sizeListener;
    public ErrorListener errorListener;

    /**
     * The activity must already hold its content view: if video_view is missing, findViewById
     * returns null and the listener setup below fails.
     */
    public LivePlayer(Activity activity) {
        this.activity = activity;
        videoView = activity.findViewById(R.id.video_view);
        playerArea = activity.findViewById(R.id.player_area);
        videoView.setOnClickListener(v -> {
            // Taps do nothing until setControllerEnabled(true) has been called and a controller is
            // set; controllerEnabled starts false.
            if (!controllerEnabled || controller == null) return;
            if (controller.showing) controller.hide();
            else controller.show();
        });
        videoView.setOnPreparedListener(mp -> {
            // A 1920x1080 stream gives 1920f / 1080 ≈ 1.78, replacing the Config ratio; a zero
            // height is skipped so the ratio never becomes infinite or NaN.
            if (mp.getVideoHeight() > 0) playerArea.setAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
            if (sizeListener != null) sizeListener.onSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (errorListener != null) errorListener.onError();
            // Returning true marks the error as handled here, even when no error listener is set.
            return true;
        });
        videoView.setOnCompletionListener(mp -> {
            // Only PLAY_MODE_LIVE reopens, and playMode starts at 0; reset clears url, so a
            // stopped player is not restarted.
            if (playMode == PLAY_MODE_LIVE && url != null) play(url);
        });
    }

    public void setController(LiveController controller) {
        this.controller = controller;
    }

    /** A user-controllable player gets the platform's pause and seek bar. */
    public void setUserControllable(boolean controllable) {
        // Each true call makes a new MediaController; false detaches any controller.
        videoView.setMediaController(controllable ? new MediaController(activity) : null);
    }

    public void setControllerEnabled(boolean enabled) {
        controllerEnabled = enabled;
    }

    public void setConfig(Config config) {
        playerArea.setAspectRatio(config.aspectRatio);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setOnSizeChangedListener(PlayerListener listener) {
        sizeListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** The platform player plays the dashcam's RTSP and HTTP streams wherever the view is. */
    public boolean isSupported() {
        return videoView != null;
    }

    public void play(String url) {
        // Kept so the completion listener can reopen the same stream.
        this.url = url;
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    /** Stops and forgets the stream. */
    public void reset() {
        stop();
        url = null;
    }

    /** Asks for landscape from portrait, else for portrait. */
    public void toggleOrientation() {
        // Reads the portrait flag, which only setPortrait changes; the screen must update it when
        // its configuration changes, or each call asks for the same orientation again.
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** In full screen, back returns to portrait and is consumed. */
    public boolean onBackPressed() {
        // Outside full screen the press is left to the activity.
        if (!fullScreen) return false;
        toggleOrientation();
        return true;
    }

    public void release() {
        // Listeners and controller are cleared after stopping, so late view callbacks find them
        // null and do nothing.
        reset();
        sizeListener = null;
        errorListener = null;
        controller = null;
    }

    /** The player's settings: the preview's width to height until the stream tells its own. */
    public static class Config {
        /**
         * 16f / 9f ≈ 1.78, used through setConfig until a prepared stream sets its own ratio.
         */
        public float aspectRatio = 16f / 9f;
    }

    public interface PlayerListener {
        void onSizeChanged(int width, int height);
    }

    public interface ErrorListener {
        void onError();
    }
}

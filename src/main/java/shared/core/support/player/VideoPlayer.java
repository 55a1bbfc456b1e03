/*
 * Builds a TextureView and an evenly split button bar inside the activity's video_player frame,
 * and drives one MediaPlayer through prepare, play, pause, reset and release. The prepared flag
 * says whether the current stream may be queried or started: play and reset clear it, onPrepared
 * sets it and onError clears it. The TextureView's surface reaches the player either in play or
 * later, when the texture becomes available. Clicks go to PlayerListener, the snapshot callback or
 * an orientation request, and player events go to whichever listeners the host has set. prepare
 * must run before play, reset or updatePlayButton, because they all use mediaPlayer.
 */
package shared.core.support.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarero.dr.novatek.bs.en.R;

/**
 * The app's video player: the platform's MediaPlayer drawing into a TextureView, under a bar of
 * previous, play/pause, next, snapshot and full-screen buttons, in the activity's
 * R.id.video_player frame. Full screen is the landscape orientation.
 */
public class VideoPlayer implements View.OnClickListener, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {

    public interface SnapshotCallback {
        void onSnapshot(Bitmap bmp);
    }

    public interface ScreenModeListener {
        void onScreenModeChanged(boolean isFullscreen);
    }

    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    public interface ErrorListener {
        void onError(int what, int extra);
    }

    public final Activity activity;
    public final TextureView textureView;
    public final Button previousButton, playButton, nextButton, snapshotButton, fullScreenButton;
    /**
     * Null until prepare runs. play, reset, stop, release and updatePlayButton all assume it is
     * set.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set when the texture becomes available and released when it is destroyed. play hands it to
     * the player only when it is not null.
     */
    public Surface surface;
    /** Opened by the next play in place of its url. */
    public String proxyUrl;
    /**
     * Read by onPrepared. When it is false, a prepared stream waits for the play button.
     */
    public boolean autoPlay;
    /**
     * True only from onPrepared until the next reset, release or error. It guards every isPlaying,
     * start and position call made on mediaPlayer.
     */
    public boolean prepared;
    /** Set by pausePlayback, so resumePlayback starts the stream again. */
    public boolean pausedByHost;
    /** Where the next prepared stream starts, in milliseconds. */
    public int startPosition;

    /**
     * Any of these may be null, and every call site checks before calling.
     */
    public SnapshotCallback snapshotCallback;
    public PlayerListener playerListener;
    public ScreenModeListener screenModeListener;
    public Runnable completionListener;
    public InfoListener infoListener;
    public ErrorListener errorListener;

    /**
     * The activity's layout must hold a ViewGroup with id video_player. The texture goes in first,
     * so the bar added after it is drawn on top of it at the bottom.
     */
    public VideoPlayer(Activity activity) {
        this.activity = activity;
        ViewGroup frame = activity.findViewById(R.id.video_player);
        textureView = new TextureView(activity);
        textureView.setSurfaceTextureListener(this);
        frame.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(activity);
        previousButton = addButton(bar, R.string.player_previous);
        playButton = addButton(bar, R.string.player_play);
        nextButton = addButton(bar, R.string.player_next);
        snapshotButton = addButton(bar, R.string.player_snapshot);
        fullScreenButton = addButton(bar, R.string.player_full_screen);
        frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public Button addButton(LinearLayout bar, int textId) {
        Button button = new Button(activity);
        button.setText(textId);
        button.setTextSize(12);
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(this);
        // A width of 0 with weight 1 splits the bar's width equally among the five buttons.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Makes the media player that play opens streams in.
     */
    public void prepare() {
        // This object becomes the new player's listener for all four events, so the callbacks
        // below act on it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Opens url, or the proxy url set before, and starts it once prepared when auto play is on.
     */
    public void play(String url) {
        // A proxy url serves one play only. It is cleared before the stream opens, so the next
        // play uses its own url unless setProxyUrl runs again.
        String source = proxyUrl != null ? proxyUrl : url;
        proxyUrl = null;
        // reset puts the player back into its idle state, which setDataSource needs, and clears
        // prepared.
        reset();
        try {
            mediaPlayer.setDataSource(source);
            if (surface != null) mediaPlayer.setSurface(surface);
            // prepareAsync returns at once, and onPrepared later applies startPosition and
            // autoPlay.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad source or wrong player state is reported the same way as a player error, so
            // the ErrorListener hears it and startPosition is dropped.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Plays url from position, in milliseconds.
     */
    public void resumeAt(String url, int position) {
        // onPrepared seeks here and then sets this back to 0, so it affects this one stream only.
        // For example, 15000 starts the stream 15 seconds in.
        startPosition = position;
        play(url);
    }

    public void reset() {
        mediaPlayer.reset();
        prepared = false;
        updatePlayButton();
    }

    /**
     * Stops the stream; play opens one again.
     */
    public void stop() {
        reset();
    }

    public void release() {
        // A released player can't be used again, so prepare must run before the next play.
        mediaPlayer.release();
        prepared = false;
    }

    public void pausePlayback() {
        // Only a stream that is actually playing is paused and marked, so resumePlayback won't
        // start a stream the user paused.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByHost = true;
        }
    }

    public void resumePlayback() {
        // The flag clears either way, so a second resume does nothing.
        if (pausedByHost && prepared) mediaPlayer.start();
        pausedByHost = false;
    }

    /**
     * The position in milliseconds, 0 while no stream is prepared.
     */
    public int getPlayPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /**
     * Takes the screen mode the activity has turned to and passes it to the ScreenModeListener.
     */
    public void setFullScreen(boolean fullScreen) {
        if (screenModeListener != null) screenModeListener.onScreenModeChanged(fullScreen);
    }

    public boolean isFullScreen() {
        // The mode is read from the current configuration rather than a stored flag, so it stays
        // right however the activity turned.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Turns a full-screen player back to portrait; false when it was not full screen.
     */
    public boolean exitFullScreenIfNeeded() {
        if (!isFullScreen()) return false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    public void setSnapshotCallback(SnapshotCallback snapshotCallback) {
        this.snapshotCallback = snapshotCallback;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setScreenModeListener(ScreenModeListener screenModeListener) {
        this.screenModeListener = screenModeListener;
    }

    public void setCompletionListener(Runnable completionListener) {
        this.completionListener = completionListener;
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void updatePlayButton() {
        // Shows pause only while a prepared stream is playing, and play in every other case,
        // including after completion.
        playButton.setText(prepared && mediaPlayer.isPlaying() ? R.string.player_pause : R.string.player_play);
    }

    @Override
    public void onClick(View v) {
        // The first matching branch wins, and a button whose listener or state is missing does
        // nothing when clicked.
        if (v == previousButton && playerListener != null) {
            playerListener.onPrevious();
        } else if (v == nextButton && playerListener != null) {
            playerListener.onNext();
        } else if (v == playButton && prepared) {
            // Toggles the prepared stream, then relabels the button to match its new state.
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            else mediaPlayer.start();
            updatePlayButton();
        } else if (v == snapshotButton && snapshotCallback != null) {
            // The frame on screen; null while nothing is drawn.
            snapshotCallback.onSnapshot(textureView.getBitmap());
        } else if (v == fullScreenButton) {
            // Goes from landscape to portrait, and otherwise to sensor landscape, so either
            // landscape side can be used.
            activity.setRequestedOrientation(isFullScreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Seeking before start makes playback begin at the saved position. Resetting startPosition
        // afterwards means a later play starts at 0 unless resumeAt sets it again.
        if (startPosition > 0) mp.seekTo(startPosition);
        startPosition = 0;
        if (autoPlay) mp.start();
        updatePlayButton();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The button switches back to play before the host reacts to the end of the stream.
        updatePlayButton();
        if (completionListener != null) completionListener.run();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null) infoListener.onInfo(what, extra);
        // Returning false tells MediaPlayer the info was not handled here.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        startPosition = 0;
        if (errorListener != null) errorListener.onError(what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // A texture that appears after play is attached to the existing player at once.
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The surface is released and cleared so play won't hand over a dead one. Returning true
        // lets the TextureView release the texture itself.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

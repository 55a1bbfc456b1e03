/*
 * Reads the clip's length with MediaMetadataRetriever and uses it as the range of both seek bars,
 * with the end bar starting at the very end. Moving a bar updates the range text and seeks the
 * player. clickCut builds FFmpeg arguments and runs them through FfmpegRunner. Its callback shows
 * a loading dialog, keeps outputFile on success and, with displayToShare, shows the share button.
 * clickShare hands outputFile to a chooser through FileProvider, so it depends on a cut having
 * succeeded first.
 */
package com.quarero.app.common.medialist;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.quarero.dr.novatek.bs.en.R;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.Locale;

import app.util.ToastUtils;
import dashcam.common.app.core.session.BaseActivity;
import dashcam.common.base.dialog.ActivityDialog;
import shared.core.support.ffmpeg.FfmpegCallback;
import shared.core.support.ffmpeg.FfmpegRunner;

/**
 * Plays the clip given as DIRECT_SHARE_VIDEO, takes a start and an end from two seek bars, cuts
 * that part with FFmpeg into an mp4 beside the clip and, with DISPLAY_TO_SHARE, offers it to share.
 */
public class VideoEditorActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    public String videoPath;
    public boolean displayToShare;
    public VideoView videoView;
    /** Both bars count milliseconds of the clip. */
    public SeekBar startBar;
    public SeekBar endBar;
    public TextView rangeText;
    public View shareButton;
    public ActivityDialog loadingDialog;
    /** The cut clip, once made. */
    public File outputFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_video_editor, Color.BLACK);
        videoPath = getIntent().getStringExtra("DIRECT_SHARE_VIDEO");
        displayToShare = getIntent().getBooleanExtra("DISPLAY_TO_SHARE", false);
        videoView = findViewById(R.id.video_view);
        startBar = findViewById(R.id.start_bar);
        endBar = findViewById(R.id.end_bar);
        rangeText = findViewById(R.id.range_text);
        shareButton = findViewById(R.id.share_button);
        // If the length cannot be read, it stays 0. Both bars then have max 0, and clickCut turns
        // every cut away at its end <= start check.
        int duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        endBar.setProgress(duration);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // Called once by hand so the text shows 0 to the full length before any touch; fromUser is
        // false, so the player does not seek.
        onProgressChanged(startBar, 0, false);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress is in ms. For example, 12500 and 30000 are passed to editor_range as 12.5 and
        // 30.0.
        rangeText.setText(getString(R.string.editor_range, startBar.getProgress() / 1000f, endBar.getProgress() / 1000f));
        // The clip shows the frame the moved bar points at.
        if (fromUser) videoView.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    /**
     * Copies the chosen part's video without re-encoding (so it starts at the key frame before the
     * start) and its audio as aac, into the clip's folder as name_cut.mp4.
     */
    public void clickCut(View view) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // Equal positions are turned away too, since they would give a cut of zero length.
        if (end <= start) {
            ToastUtils.makeText(this, R.string.editor_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, /x/clip.MP4 gives /x/clip_cut.mp4. An earlier cut of the same clip is
        // overwritten because of "-y".
        final File output = new File(FilenameUtils.getFullPath(videoPath) + FilenameUtils.getBaseName(videoPath) + "_cut.mp4");
        // -ss before -i seeks in the input, and -t takes the length, not the end time. For
        // example, start 12500 and end 30000 give "-ss 12.500" and "-t 17.500".
        String[] commands = new String[]{"-ss", seconds(start), "-i", videoPath, "-t", seconds(end - start),
                "-vcodec", "copy", "-acodec", "aac", output.getPath(), "-y"};
        FfmpegRunner.execute(commands, new FfmpegCallback() {
            @Override
            public void onStart() {
                loadingDialog = new ActivityDialog(VideoEditorActivity.this, null);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String out) {
                // Set only on success, and clickShare relies on it.
                outputFile = output;
                ToastUtils.makeText(VideoEditorActivity.this, getString(R.string.editor_cut_done) + output.getName(), Toast.LENGTH_LONG).show();
                if (displayToShare) shareButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String out) {
                ToastUtils.makeText(VideoEditorActivity.this, R.string.video_process_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The dialog is not dismissed once the activity is finishing.
                if (!isFinishing()) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device language; for example,
     * 1234 gives "1.234".
     */
    public static String seconds(int milliseconds) {
        return String.format(Locale.US, "%.3f", milliseconds / 1000f);
    }

    public void clickShare(View view) {
        // FileProvider resolves the provider registered under this authority, and it throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, "com.quarero.dr.novatek.bs.en", outputFile);
        Intent intent = ShareCompat.IntentBuilder.from(this).setType("video/*").setStream(uri)
                .createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}

/*
 * Cuts part of a real clip in VideoEditorActivity and checks the result. The 2 s clip is made by
 * PlayVideoActivityTest.clip in the cache's Videos folder, and its duration is registered with
 * ShadowMediaMetadataRetriever because Robolectric reads no metadata from the file. The editor is
 * opened by intent extras, the two bars choose 500 to 1500 ms, and clickCut sets outputFile when
 * done. ffprobe then measures both files, and the share button's chooser must carry a content URI.
 */
package com.quarero.app.common.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import app.media.model.MediaConfig;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    static double duration(File file) throws Exception {
        // ffprobe prints only the container duration, in seconds and with no key, so "2.000000"
        // parses to 2.0.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).start();
        return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void cutsTheChosenPartIntoAShorterClipOfferedToShare() throws Exception {
        StandInHost.resetSession();
        File source = PlayVideoActivityTest.clip(new File(MediaConfig.getCachePath() + "Videos/1000_tima_A_F.MP4"));
        // Registered under the file's path, this is the duration the editor reads; it sets the end
        // bar to 2000 below.
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                .putExtra("DIRECT_SHARE_VIDEO", source.getPath()).putExtra("DISPLAY_TO_SHARE", true);
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        assertEquals(2000, editor.endBar.getProgress());
        editor.startBar.setProgress(500);
        editor.endBar.setProgress(1500);
        // The cut runs in the background, so the test waits until outputFile is set.
        editor.clickCut(null);
        assertTrue(StandInHost.await(() -> editor.outputFile != null));

        // The output name is the source's base name with "_cut.mp4" added.
        assertEquals("1000_tima_A_F_cut.mp4", editor.outputFile.getName());
        // A 500 to 1500 ms cut lasts about 1 s, and the bound of 1.6 s allows for rounding in
        // encoding. The source still measuring 2.0 shows that cutting leaves it unchanged.
        assertTrue(duration(editor.outputFile) < 1.6 && duration(source) == 2.0);
        assertEquals(View.VISIBLE, editor.shareButton.getVisibility());
        editor.shareButton.performClick();
        // The started activity is a chooser wrapping the share intent in EXTRA_INTENT, and its
        // stream must be a content URI, not a file path.
        Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}

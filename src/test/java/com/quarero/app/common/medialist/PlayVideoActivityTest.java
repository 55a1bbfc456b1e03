/*
 * Runs PlayVideoActivity under Robolectric in two ways. The first test plays clips that
 * StandInHost serves and MediaDataAccess loads; the second replaces MediaDataAccess so that each
 * download or delete only stores its callback in pending, and complete then finishes it. Both go
 * through open, which must set the shared MediaSelection before the activity is built, because the
 * activity reads its list and start index during setup. popup and click press menu entries and
 * dialog buttons by id or label, not by position. setUp gives every player a fixed duration, and
 * tearDown stops StandInHost after each test.
 */
package com.quarero.app.common.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.data.MediaDataAccess;
import app.media.data.MediaListCallback;
import app.media.model.MediaConfig;
import app.media.model.MediaSelection;
import app.shared.ui.dvr.media.menu.MenuEntry;
import app.util.MediaUtils;
import dashcam.common.app.core.session.AppSettings;
import dashcam.common.base.dialog.AppDialogs;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
    ActivityController<PlayVideoActivity> controller;
    PlayVideoActivity activity;

    @Before
    public void setUp() {
        // Every data source reports a 2000 ms duration with no preparation delay, so players
        // prepare as soon as the main looper runs, whatever file or URL they get.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        // Called after every test, including the one that only calls resetSession and never starts
        // the host.
        StandInHost.stop();
    }

    /** A real 2 s mp4 made by ffmpeg. */
    static File clip(File file) throws Exception {
        // ffmpeg does not create missing folders, so the parent must exist before it writes.
        file.getParentFile().mkdirs();
        // lastModified is 0 for a missing file, so the timestamp is restored only when the file
        // already existed, for example one made by StandInHost.addFile, whose time -y overwriting
        // would otherwise replace.
        long time = file.lastModified();
        new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=160x120:rate=10", "-pix_fmt", "yuv420p", "-y", file.getPath()).start().waitFor();
        if (time > 0) file.setLastModified(time);
        return file;
    }

    /**
     * Sets the list, start index and local flag, allows deleting, then builds the activity through
     * create, start and resume. Idling the main looper afterwards runs work the activity posted,
     * such as preparing the player, before the test asserts anything.
     */
    PlayVideoActivity open(List<MediaItem> items, int index, boolean local) {
        MediaSelection.setSelection(items, index, local);
        MediaSelection.setDeletable(true);
        controller = Robolectric.buildActivity(PlayVideoActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    String title() {
        // The tests use the title text to tell which item is current after a step, download or
        // delete.
        return activity.titleView.getText().toString();
    }

    /** Opens the more-popup and clicks the entry with that id; returns the popup's entries. */
    List<String> popup(int clickId) {
        // The title view is the anchor passed to clickMore. Entries are read from each MenuEntry
        // in the adapter and clicked as the loop reaches them, so the returned list is what the
        // menu held when it opened. An id of -1 matches no row, so popup(-1) only lists the
        // entries.
        activity.clickMore(activity.titleView);
        ListView list = activity.morePopup.findViewById(R.id.popup_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((MenuEntry) list.getAdapter().getItem(i)).text);
            if (list.getItemIdAtPosition(i) == clickId) list.performItemClick(null, i, clickId);
        }
        return texts;
    }

    static void click(AppDialogs dialog, int text) {
        // Buttons are matched by their text against the resolved string resource, so the order in
        // the button bar does not matter; if no label matches, nothing is pressed.
        for (int i = 0; i < dialog.buttonBar.getChildCount(); i++) {
            Button button = (Button) dialog.buttonBar.getChildAt(i);
            if (button.getText().toString().equals(RuntimeEnvironment.getApplication().getString(text))) button.performClick();
        }
    }

    @Test
    public void playsStepsDownloadsSavesAndDeletesDashcamVideos() throws Exception {
        // Connects, then adds two files and overwrites each with a real clip; shown keeps B_F.MP4
        // so the test can later check its copy's size and its removal.
        StandInHost.start();
        assertTrue(StandInHost.connect());
        AppSettings.openMediaSession(false);
        clip(StandInHost.addFile(0, "A_F.MP4", 0, 20));
        File shown = clip(StandInHost.addFile(0, "B_F.MP4", 0, 10));
        List<List<MediaItem>> loaded = new ArrayList<>();
        // The callback is bound to a main-looper Handler, so onLoaded fills the list on the main
        // thread and await waits until it arrives.
        MediaDataAccess.getInstance().loadRemote(0, new MediaListCallback(new Handler(Looper.getMainLooper())) {
            public void onLoaded(List<MediaItem> items) {
                loaded.add(items);
            }
        });
        assertTrue(StandInHost.await(() -> !loaded.isEmpty()));
        // Index 0 of the loaded list is B_F.MP4, as the title check shows, so opening at 0 starts
        // on the second file added.
        MediaItem first = loaded.get(0).get(0);
        open(loaded.get(0), 0, false);
        MediaPlayer player = activity.player.mediaPlayer;
        assertEquals("B_F.MP4", title());
        // Before any download, the player's source is the remote item's URL.
        assertEquals(DataSource.toDataSource(first.url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // At most three buffering hints on a stream.
        for (int i = 0; i < 4; i++) shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(3, ShadowToast.shownToastCount());

        activity.player.nextButton.performClick();
        assertEquals("A_F.MP4", title());
        activity.player.previousButton.performClick();
        assertEquals("B_F.MP4", title());

        // Downloading the current item sets hasLocalFile; the copy goes to the path MediaUtils
        // derives from the video key and item, matches the source's length, and becomes the
        // player's new source.
        popup(PlayVideoActivity.ITEM_DOWNLOAD);
        assertTrue(StandInHost.await(() -> activity.hasLocalFile));
        String copy = MediaUtils.getFilePath(MediaConfig.getInstance().getVideoKey(), first);
        assertEquals(shown.length(), new File(copy).length());
        assertEquals(DataSource.toDataSource(copy), shadowOf(player).getDataSource());
        // Once the file is local, the menu lists these four entries and no download entry.
        assertEquals(List.of("Edit", "Save to gallery", "Delete", "Share"), popup(-1));

        // The gallery's row for the first insert.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Captures what the save writes to the gallery row with id 1, so its bytes can be checked
        // without a real media store.
        shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        popup(PlayVideoActivity.ITEM_SAVE);
        assertTrue(StandInHost.await(() -> activity.messageDialog != null && activity.messageDialog.isShowing()));
        assertTrue(activity.messageDialog.getMessageView().getText().toString().endsWith("DCIM/DemoCam/Videos/B_F.mp4"));
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type, which shows that a video was
        // written.
        assertEquals("ftyp", new String(gallery.toByteArray(), 4, 4));
        // Save follows the video on screen.
        activity.player.nextButton.performClick();
        popup(PlayVideoActivity.ITEM_DOWNLOAD);
        assertTrue(StandInHost.await(() -> activity.hasLocalFile));
        popup(PlayVideoActivity.ITEM_SAVE);
        assertTrue(StandInHost.await(() -> activity.messageDialog.getMessageView().getText().toString().endsWith("Videos/A_F.mp4")));
        activity.player.previousButton.performClick();

        // Deletes B_F.MP4 after the confirm button is pressed: the list shrinks to one, the served
        // file is gone, and the title moves to the remaining A_F.MP4.
        popup(PlayVideoActivity.ITEM_DELETE);
        click((AppDialogs) ShadowDialog.getLatestDialog(), R.string.confirm);
        assertTrue(StandInHost.await(() -> activity.mediaList.size() == 1));
        assertFalse(shown.exists());
        assertEquals("A_F.MP4", title());

        // Leaving returns a result that asks the caller to refresh and names the item last on
        // screen.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("NEED_REFRESH", false));
        assertEquals("A_F.MP4", shadowOf(activity).getResultIntent().getStringExtra("LAST_NAME"));
    }

    /** Hands each download or delete to the test instead of running it. */
    MediaDataAccess.DownloadCallback pending;

    /** Runs the download or delete just started: onStart, the dialog's cancel if asked, its end. */
    void complete(boolean cancel, boolean succeeded, String message) {
        // The current item is the whole batch. onStart gets a no-op runnable, and success reports
        // the batch while failure reports an empty list. Pressing cancel between start and
        // completion lets the activity tell a cancel from a plain failure, and idling runs the UI
        // updates that were posted.
        List<MediaItem> items = List.of(activity.currentItem);
        pending.onStart(items, () -> { });
        if (cancel) click((AppDialogs) ShadowDialog.getLatestDialog(), R.string.cancel);
        pending.onComplete(items, succeeded ? items : List.of(), message);
        pending.onFinished();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsWrapAroundDeletesClampAndCancelIsToldFromFailure() throws Exception {
        // Replacing the static instance means that downloads and deletes in this test only record
        // their callback and touch no files.
        StandInHost.resetSession();
        AppSettings.openMediaSession(true);
        MediaDataAccess.instance = new MediaDataAccess() {
            public void downloadItems(List<MediaItem> items, boolean isVideo, DownloadCallback cb) {
                pending = cb;
            }

            public void deleteItems(int type, boolean isLocal, List<MediaItem> items, DownloadCallback cb) {
                pending = cb;
            }
        };
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MediaItem item = new MediaItem();
            item.name = "V" + i + ".MP4";
            item.url = "/sdcard/V" + i + ".MP4";
            items.add(item);
        }
        // Opens three local items at the last index, 2.
        open(items, 2, true);
        // Next from the last item wraps to V0, and previous from the first wraps back to V2.
        activity.playerListener.onNext();
        assertEquals("V0.MP4", title());
        activity.playerListener.onPrevious();
        assertEquals("V2.MP4", title());
        // Landscape is full screen: locked, without the top bar, and back first turns to portrait.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(activity.orientationHelper.isLocked() && activity.topBarLayout.getVisibility() == View.GONE);
        // In landscape, back does not finish; it only requests portrait.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.topBarLayout.getVisibility());

        // Deleting V2, the last item, leaves V0 and V1 and clamps the index to the new last item,
        // V1.
        activity.deleteMediaItem();
        complete(false, true, "");
        assertEquals(List.of(items.get(0), items.get(1)), activity.mediaList);
        assertEquals("V1.MP4", title());

        // Both deletes fail, so the list is unchanged. On pass 0 cancel is pressed first, so the
        // toast says canceled; on pass 1 it says failed.
        for (int i = 0; i < 2; i++) {
            activity.deleteMediaItem();
            complete(i == 0, false, "");
            assertEquals(i == 0 ? "Delete canceled." : "Delete failed.", ShadowToast.getTextOfLatestToast());
        }
        // A failed download shows the message it was given, here "Disk full", unless cancel was
        // pressed, which gives the canceled text.
        for (int i = 0; i < 2; i++) {
            activity.downloadVideo();
            complete(i == 0, false, "Disk full");
            assertEquals(i == 0 ? "Download canceled." : "Disk full", ShadowToast.getTextOfLatestToast());
        }

        // Deletes V1, then V0. Emptying the list finishes the activity, and LAST_NAME still names
        // V0, the last item shown.
        for (int i = 0; i < 2; i++) {
            activity.deleteMediaItem();
            complete(false, true, "");
        }
        assertTrue(activity.isFinishing());
        assertEquals("V0.MP4", shadowOf(activity).getResultIntent().getStringExtra("LAST_NAME"));
    }
}

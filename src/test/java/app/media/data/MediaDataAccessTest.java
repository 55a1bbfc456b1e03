package app.media.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.quarero.app.common.medialist.beans.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.media.model.MediaConfig;
import app.util.MediaUtils;
import dashcam.common.app.core.session.AppSettings;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class MediaDataAccessTest {
    final Handler handler = new Handler(Looper.getMainLooper());
    MediaDataAccess access;

    /** What a batch reported. */
    class Recorder extends MediaDataAccess.DownloadCallback {
        /**
         * Both stay null until onSuccess or onFailed runs, so a test that reads the one never set
         * fails on null.
         */
        List<MediaItem> succeeded, failed;
        /**
         * Every byte count reported, in order, so the last entry is the final count.
         */
        List<Long> progress = new ArrayList<>();
        /**
         * Kept from onStart so a test can cancel in the middle of a batch.
         */
        Cancelable cancelable;
        boolean finished;

        Recorder() {
            super(new Handler(Looper.getMainLooper()));
        }

        public void onStart(List<MediaItem> items, Cancelable cancelable) {
            this.cancelable = cancelable;
        }

        public void onProgress(long bytes, long total) {
            progress.add(bytes);
        }

        public void onSuccess(List<MediaItem> items) {
            succeeded = items;
        }

        public void onFailed(List<MediaItem> items, List<MediaItem> failed, String message) {
            this.failed = failed;
        }

        public void onFinished() {
            finished = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInHost.start();
        assertTrue(StandInHost.connect());
        AppSettings.openMediaSession(false);
        access = MediaDataAccess.getInstance();
    }

    @After
    public void tearDown() {
        StandInHost.stop();
    }

    /**
     * When page is given, its three comma-separated numbers become loadRemotePage's int arguments.
     * From the test below, "0,0,2" yields the first two items and "2,0,2" the next two. Only the
     * first list delivered is returned.
     */
    List<MediaItem> load(int type, String page) throws InterruptedException {
        final List<List<MediaItem>> result = new ArrayList<>();
        MediaListCallback cb = new MediaListCallback(handler) {
            public void onLoaded(List<MediaItem> items) {
                result.add(items);
            }
        };
        if (page == null) access.loadRemote(type, cb);
        else {
            String[] p = page.split(",");
            access.loadRemotePage(type, Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), cb);
        }
        assertTrue(StandInHost.await(() -> !result.isEmpty()));
        return result.get(0);
    }

    static List<String> names(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) names.add(item.name);
        return names;
    }

    @Test
    public void remoteListsWholeAndByPage() throws Exception {
        StandInHost.addFile(0, "A_F.MP4", 10, 50);
        StandInHost.addFile(0, "B_R.MP4", 10, 40);
        StandInHost.addFile(0, "C_F.MP4", 10, 30);
        StandInHost.addFile(0, "D_F.MP4", 2048, 20);
        StandInHost.addFile(1, "E_F.MP4", 10, 10);

        List<MediaItem> all = load(0, null);
        // The greatest time comes first, which puts D before A, and the type-1 file E stays out of
        // the type-0 list.
        assertEquals(List.of("D_F.MP4", "C_F.MP4", "B_R.MP4", "A_F.MP4"), names(all));
        assertEquals(8, all.get(0).camId);
        assertEquals(2, all.get(2).camId);
        // 2048 bytes must be shown as 2.00K.
        assertEquals("2.00K", all.get(0).sizeStr);
        assertTrue(all.get(0).time > all.get(1).time);
        // A file from type 1 must be marked as an event.
        assertTrue(load(1, null).get(0).isEvent);

        assertEquals(List.of("D_F.MP4", "C_F.MP4"), names(load(0, "0,0,2")));
        assertEquals(List.of("B_R.MP4", "A_F.MP4"), names(load(0, "2,0,2")));
    }

    @Test
    public void downloadLandsUnderItsSavedNameAndListsLocally() throws Exception {
        // 200000 bytes, so the reported progress must end at exactly that count.
        File source = StandInHost.addFile(3, "P_F.JPG", 200000, 5);
        MediaItem item = load(3, null).get(0);
        Recorder recorder = new Recorder();
        access.downloadItems(Collections.singletonList(item), false, recorder);
        assertTrue(StandInHost.await(() -> recorder.finished));

        String photos = MediaConfig.getInstance().getPhotoKey();
        File saved = new File(MediaUtils.getFilePath(photos, item));
        // The saved name is the item's time, then _tima_, then the name on the card.
        assertEquals(item.time + "_tima_P_F.JPG", saved.getName());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
        // A finished download must leave no temp file behind.
        assertFalse(MediaUtils.hasTempFile(item, photos));
        assertEquals(200000L, (long) recorder.progress.get(recorder.progress.size() - 1));
        assertEquals(1, recorder.succeeded.size());

        // The session is reopened with true before loadLocal. The saved file must then come back
        // under its card name with the same time.
        AppSettings.openMediaSession(true);
        List<List<MediaItem>> local = new ArrayList<>();
        MediaDataAccess.getInstance().loadLocal(false, new MediaListCallback(handler) {
            public void onLoaded(List<MediaItem> items) {
                local.add(items);
            }
        });
        assertTrue(StandInHost.await(() -> !local.isEmpty()));
        MediaItem mine = local.get(0).get(0);
        assertEquals("P_F.JPG", mine.name);
        assertEquals(item.time, mine.time);

        Recorder deleting = new Recorder();
        // Deleting the local list must remove the downloaded file from the phone.
        MediaDataAccess.getInstance().deleteItems(3, true, local.get(0), deleting);
        assertTrue(StandInHost.await(() -> deleting.finished));
        assertFalse(saved.exists());
    }

    @Test
    public void aCancelledDownloadLeavesNoFinishedFile() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        MediaItem item = new MediaItem();
        item.name = "SLOW_F.MP4";
        item.time = 1000L;
        // The gate is released only after cancel, so the cancel lands while the first download is
        // under way.
        item.url = StandInHost.heldFile("SLOW_F.MP4", gate);
        MediaItem second = new MediaItem();
        second.name = "NEXT_F.MP4";
        // second shares the url, but the cancel must stop it before it starts, so it leaves no
        // temp file.
        second.url = item.url;
        Recorder recorder = new Recorder();
        access.downloadItems(List.of(item, second), true, recorder);
        assertTrue(StandInHost.await(() -> !recorder.progress.isEmpty()));
        recorder.cancelable.cancel();
        gate.countDown();
        assertTrue(StandInHost.await(() -> recorder.finished));

        // Both items count as failed: the one cut off and the one never started.
        assertEquals(2, recorder.failed.size());
        String videos = MediaConfig.getInstance().getVideoKey();
        assertFalse(MediaUtils.isDownloaded(item, videos));
        // The cut-off file keeps its temp file but must not count as downloaded.
        assertTrue(MediaUtils.hasTempFile(item, videos));
        assertFalse(MediaUtils.hasTempFile(second, videos));
    }

    @Test
    public void deleteLockAndUnlockActOnTheCardAndReportWhatFailed() throws Exception {
        File movie = StandInHost.addFile(0, "M_F.MP4", 10, 5);
        // G_F.MP4 is listed and then removed from the card, so locking it must fail while M_F.MP4
        // succeeds.
        File gone = StandInHost.addFile(0, "G_F.MP4", 10, 6);
        List<MediaItem> items = load(0, null);
        gone.delete();

        Recorder lock = new Recorder();
        access.lockItems(items, lock);
        assertTrue(StandInHost.await(() -> lock.finished));
        assertEquals(List.of("G_F.MP4"), names(lock.failed));
        // Locking must move the file into the card's EMR folder, so it is gone from its old place.
        File locked = new File(StandInHost.sd(), "EMR/M_F.MP4");
        assertTrue(locked.exists() && !movie.exists());

        Recorder unlock = new Recorder();
        // Unlocking the type-1 list must put M_F.MP4 back at its old path.
        access.unlockItems(1, load(1, null), unlock);
        assertTrue(StandInHost.await(() -> unlock.finished));
        assertEquals(1, unlock.succeeded.size());
        assertTrue(movie.exists());

        Recorder delete = new Recorder();
        // Deleting must remove the file from the card itself.
        access.deleteItems(0, false, load(0, null), delete);
        assertTrue(StandInHost.await(() -> delete.finished));
        assertFalse(movie.exists());
    }
}

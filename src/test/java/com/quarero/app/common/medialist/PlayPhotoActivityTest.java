/*
 * Covers PlayPhotoActivity over the dashcam's photo list. It tests swiping, hiding the bars, the
 * more-menu's Download, Share and Delete entries, the cancel and failure messages of
 * DeleteCallback and DownloadCallback, and the result the viewer returns. Each test starts the
 * server, connects and opens a remote media session. photos loads the list, which open then hands
 * to the viewer through MediaSelection. menu, press and toasted drive the popup menu, the
 * AppDialogs buttons and the toast checks.
 */
package com.quarero.app.common.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.github.chrisbanes.photoview.PhotoView;
import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import dashcam.common.app.startup.AppInit;
import dashcam.common.base.dialog.AppDialogs;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class PlayPhotoActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInHost.start();
        assertTrue(StandInHost.connect());
        AppSettings.openMediaSession(false);
    }

    @After
    public void tearDown() {
        StandInHost.stop();
    }

    /** The stand-in's photos, newest first. */
    static List<MediaItem> photos() throws InterruptedException {
        List<List<MediaItem>> result = new ArrayList<>();
        // Type 3 is the photo list. The callback runs on the main looper, and only the first list
        // it delivers is returned.
        MediaDataAccess.getInstance().loadRemote(3, new MediaListCallback(new Handler(Looper.getMainLooper())) {
            public void onLoaded(List<MediaItem> items) {
                result.add(items);
            }
        });
        assertTrue(StandInHost.await(() -> !result.isEmpty()));
        return result.get(0);
    }

    static PlayPhotoActivity open(List<MediaItem> items, int index, boolean canDelete) {
        // The items, start index and delete permission go through MediaSelection before the
        // activity is built, because the activity is created without extras.
        MediaSelection.setSelection(items, index, false);
        MediaSelection.setDeletable(canDelete);
        return Robolectric.buildActivity(PlayPhotoActivity.class).setup().get();
    }

    /** Opens the more-menu; gives its entries' texts, and clicks the one named pick, if any. */
    List<String> menu(PlayPhotoActivity a, String pick) {
        // Each call opens the popup again. A pick of null only lists the entries without clicking
        // any.
        a.clickMore(a.nameText);
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((MenuEntry) list.getAdapter().getItem(i)).text);
            if (texts.get(i).equals(pick)) list.performItemClick(null, i, list.getAdapter().getItemId(i));
        }
        return texts;
    }

    /** Presses the latest dialog's button with this text. */
    static void press(String text) {
        AppDialogs dialog = (AppDialogs) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.buttonBar.getChildCount(); i++) {
            Button button = (Button) dialog.buttonBar.getChildAt(i);
            // Every button with this text is clicked; if the latest dialog has none, nothing
            // happens.
            if (button.getText().toString().equals(text)) button.performClick();
        }
    }

    static boolean toasted(String text) throws InterruptedException {
        return StandInHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void swipesDownloadsSharesDeletesAndReturns() throws Exception {
        // Ages of 30, 20 and 10 minutes give the newest-first order C, B, A, so index 1 opens B
        // and index 2 is A.
        StandInHost.addFile(3, "A_F.JPG", 5000, 30);
        StandInHost.addFile(3, "B_F.JPG", 5000, 20);
        StandInHost.addFile(3, "C_F.JPG", 5000, 10);
        AppInit.init();
        PlayPhotoActivity a = open(photos(), 1, true);
        assertEquals("B_F.JPG", a.nameText.getText().toString());

        a.viewPager.setCurrentItem(2, true);
        assertEquals("A_F.JPG", a.nameText.getText().toString());
        PhotoView photo = a.viewPager.getChildAt(0).findViewById(R.id.photo_view);
        // A tap on the photo hides topBar.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertEquals(View.GONE, a.topBar.getVisibility());

        // Before the download the menu offers Download and Delete. Downloading sets needRefresh
        // and saves the file under the photo folder with the "_tima_" name, after which the menu
        // shows Delete and Share.
        assertEquals(List.of("Download", "Delete"), menu(a, "Download"));
        assertTrue(StandInHost.await(() -> a.needRefresh));
        File saved = new File(MediaUtils.getFilePath(MediaConfig.getInstance().getPhotoKey(), a.currentItem));
        assertTrue(saved.exists());
        assertEquals(List.of("Delete", "Share"), menu(a, "Share"));
        Intent share = shadowOf(app).getNextStartedActivity();
        // The share carries a content URI under the app's authority for the saved name, and
        // openPhotoWithStats wraps the same stream in a chooser.
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.quarero.dr.novatek.bs.en/media/Photos/" + saved.getName(), stream.toString());
        a.openPhotoWithStats();
        assertTrue(StandInHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(stream, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // needRefresh is reset so the result below shows the delete sets it again.
        a.needRefresh = false;
        menu(a, "Delete");
        press("Confirm");
        // Deleting A removes it from the card's Photo folder and leaves two pages, with B shown.
        assertTrue(StandInHost.await(() -> a.adapter.getCount() == 2));
        assertFalse(new File(StandInHost.sd(), "Photo/A_F.JPG").exists());
        assertEquals("B_F.JPG", a.nameText.getText().toString());

        // Back returns NEED_REFRESH and the last shown name, the same extras MediaListActivity
        // receives from the viewer.
        a.onBackPressed();
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(result.getBooleanExtra("NEED_REFRESH", false));
        assertEquals("B_F.JPG", result.getStringExtra("LAST_NAME"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuOffersDeleteOnlyWhenAllowedOnceDownloaded() throws Exception {
        StandInHost.addFile(3, "A_F.JPG", 10, 20);
        StandInHost.addFile(3, "B_F.JPG", 10, 10);
        // With ages of 20 and 10 minutes, B is index 0 and A is index 1. An empty file at A's
        // saved path marks A as downloaded.
        List<MediaItem> items = photos();
        File saved = new File(MediaUtils.getFilePath(MediaConfig.getInstance().getPhotoKey(), items.get(1)));
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        PlayPhotoActivity a = open(items, 0, false);
        // B is not downloaded and still offers Delete even though canDelete is false; A is
        // downloaded and offers only Share.
        assertEquals(List.of("Download", "Delete"), menu(a, null));
        a.viewPager.setCurrentItem(1);
        assertEquals(List.of("Share"), menu(a, null));
    }

    @Test
    public void cancelAndFailureTellTheirOwnMessages() throws Exception {
        // The photo is removed from the card after it is listed, so a real delete of it fails.
        File gone = StandInHost.addFile(3, "G_F.JPG", 10, 10);
        List<MediaItem> items = photos();
        assertTrue(gone.delete());
        PlayPhotoActivity a = open(items, 0, true);

        DeleteCallback deleting = new DeleteCallback(a, a.handler, items);
        // onStart opens a dialog with a Cancel button. Pressing Cancel and then calling onComplete
        // with no successes gives the cancel message rather than the failure message.
        deleting.onStart(items, () -> {});
        press("Cancel");
        deleting.onComplete(items, new ArrayList<>(), "");
        assertEquals("Delete canceled.", ShadowToast.getTextOfLatestToast());
        menu(a, "Delete");
        press("Confirm");
        assertTrue(toasted("Delete failed."));

        DownloadCallback downloading = new DownloadCallback(a, a.handler);
        downloading.onStart(items, () -> {});
        press("Cancel");
        downloading.onComplete(items, new ArrayList<>(), "");
        assertEquals("Download canceled.", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the download fails and the action_failed_try_again text is
        // shown.
        StandInHost.standIn.stop();
        menu(a, "Download");
        assertTrue(toasted(a.getString(R.string.action_failed_try_again)));
    }
}

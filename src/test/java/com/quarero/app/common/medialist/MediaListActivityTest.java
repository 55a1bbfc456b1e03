/*
 * Exercises MediaListActivity and its MediaListFragment pages against the dashcam server's list
 * and the phone's saved files. It covers paging with a load-more footer, day headers, layout and
 * time filters, selection through the title bar, and download, cancel, lock and delete. The fields
 * controller, activity and page hold the current screen: open replaces all three, and page is
 * re-pointed when a test moves to another pager tab. rows reads the adapter's visible items as
 * strings, while row, select and confirm drive clicks, and idle advances the main looper between
 * steps. The server is stopped after every test.
 */
package com.quarero.app.common.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.media.list.MediaListFragment;
import app.media.model.MediaConfig;
import app.util.MediaUtils;
import app.util.SpUtils;
import dashcam.common.app.core.session.AppSettings;
import dashcam.common.base.dialog.AppDialogs;
import dashcam.common.base.dialog.DownloadProgressDialog;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {
    ActivityController<MediaListActivity> controller;
    MediaListActivity activity;
    /**
     * The fragment at the pager position under test; rows, row and select all act on it.
     */
    MediaListFragment page;

    @After
    public void tearDown() {
        StandInHost.stop();
    }

    /** Today's (days 0) or an earlier day's time at the hour. */
    static long time(int daysAgo, int hour) {
        // Only the day, hour and minute are changed; seconds and milliseconds keep the current
        // clock's values.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    static void addFile(int type, String name, int daysAgo, int hour) throws Exception {
        // The age passed to StandInHost.addFile is in whole minutes. At 14:30 today, addFile(…, 0,
        // 11) gives 14:30 − 11:00 = 210 minutes, and integer division drops any part of a minute.
        StandInHost.addFile(type, name, 1000, (int) ((System.currentTimeMillis() - time(daysAgo, hour)) / 60000));
    }

    /** Opens the phone's lists (home screen) or the dashcam's (live view) and waits for page 0. */
    void open(boolean local) throws Exception {
        // A previous list screen is paused, stopped and destroyed first, so only one
        // MediaListActivity is live when a test calls open twice.
        if (controller != null) controller.pause().stop().destroy();
        // A blank Activity acts as the caller. The intent that openMedia or openMediaList starts
        // from it is replayed into MediaListActivity below.
        final Activity from = Robolectric.setupActivity(Activity.class);
        if (local) {
            AppSettings.getInstance().openMedia(from);
        } else {
            // For the dashcam, the list is loaded first and the screen is opened only in
            // onSuccess; onFailure does nothing. The test relies on onSuccess having started the
            // screen by the time the started intent is read.
            AppSettings.getInstance().loadMediaList(new AppSettings.AutoDownloadListener() {
                public void onSuccess() {
                    AppSettings.getInstance().openMediaList(from);
                }

                public void onFailure(String message) {
                }
            });
        }
        controller = Robolectric.buildActivity(MediaListActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();
        page = page(0);
        awaitLoaded();
    }

    void awaitLoaded() throws InterruptedException {
        // Loading is over once the empty view is gone, meaning rows exist, or once its message no
        // longer reads MediaListFragment.loadingText.
        assertTrue(StandInHost.await(() -> page.emptyView.getVisibility() == View.GONE
                || !page.emptyMessageView.getText().toString().equals(MediaListFragment.loadingText)));
    }

    MediaListFragment page(int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // lets a page be found without holding the adapter.
        return (MediaListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.media_pager + ":" + position);
    }

    /** The shown rows: a header's day, an item's name, or the footer's text in brackets. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (MediaItem item : page.adapter.getVisibleItems()) {
            // The header check comes before the footer check; plain items give their name.
            rows.add(item.header ? item.showTime : item.footer ? "[" + item.name + "]" : item.name);
        }
        return rows;
    }

    View row(int position) {
        // Scrolling first makes the RecyclerView bind a holder for the position; a row that was
        // never bound has no holder to read.
        page.recyclerView.scrollToPosition(position);
        idle();
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper, with the next frames' layout. */
    static void idle() {
        // 100 ms of looper time lets posted layout passes and animations run before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Enters selection by the title bar's button and checks the row. */
    void select(int position) {
        // rightButton starts selection mode, so the row click that follows toggles its check
        // instead of opening it.
        activity.rightButton.performClick();
        idle();
        row(position).performClick();
    }

    /** Downloads the row's item from a server that holds its bytes back until cancel has run. */
    void cancelHeldDownload(int position, Runnable cancel) throws Exception {
        // held.url is swapped for a held download that waits on gate, so the progress dialog is
        // surely showing when cancel runs. The gate is released only after cancel, the original
        // url is restored once the dialog closes, and leftButton then leaves selection mode so the
        // next select starts fresh.
        CountDownLatch gate = new CountDownLatch(1);
        MediaItem held = page.adapter.getVisibleItems().get(position);
        String url = held.url;
        held.url = StandInHost.heldFile(held.name, gate);
        select(position);
        page.downloadButton.performClick();
        assertTrue(StandInHost.await(() -> ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog progress = ShadowDialog.getLatestDialog();
        cancel.run();
        gate.countDown();
        assertTrue(StandInHost.await(() -> !progress.isShowing()));
        held.url = url;
        assertEquals("Download canceled.", ShadowToast.getTextOfLatestToast());
        activity.leftButton.performClick();
        idle();
    }

    @Test
    public void dashcamListsPageFilterAndActOnCheckedItems() throws Exception {
        StandInHost.start();
        assertTrue(StandInHost.connect());
        // With page_size 3 the first page holds T1, T2 and Y1. The rows are 0 today, 1 T1, 2 T2, 3
        // yesterday, 4 Y1 and 5 the footer; the photo, type 3, belongs to the photo tab.
        SpUtils.getDefault().putInt("page_size", 3);
        addFile(0, "T1_F.MP4", 0, 11);
        addFile(0, "T2_R.MP4", 0, 10);
        addFile(0, "Y1_F.MP4", 1, 11);
        addFile(0, "Y2_F.MP4", 1, 10);
        addFile(3, "P_F.JPG", 0, 9);
        open(false);

        String today = page.formatHeaderDate(time(0, 11));
        String yesterday = page.formatHeaderDate(time(1, 11));
        assertEquals(List.of(today, "T1_F.MP4", "T2_R.MP4", yesterday, "Y1_F.MP4", "[Tap to load more]"), rows());
        // The current day's header shows "Today" on screen, although its showTime is the formatted
        // date.
        assertEquals("Today", ((TextView) row(0)).getText().toString());
        // Tapping the footer loads the next page, which holds only Y2, so the footer goes away.
        row(5).performClick();
        assertTrue(StandInHost.await(() -> rows().equals(List.of(today, "T1_F.MP4", "T2_R.MP4", yesterday, "Y1_F.MP4", "Y2_F.MP4"))));

        // The layout button switches from grid to list, which gives a span count of 1 and view
        // type 2 for a video row.
        page.layoutButton.performClick();
        idle();
        assertFalse(activity.isGridMode());
        assertEquals(1, page.layoutManager.getSpanCount());
        assertEquals(2, page.adapter.getItemViewType(1));

        page.filterButton.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The filter screen gets one entry per day in the list, two here.
        assertEquals(2, request.getStringArrayListExtra("times").size());
        // The list screen is paused while the filter screen runs and resumed after receiving its
        // result, as it would be on a device.
        controller.pause();
        TimeFilterActivity filter = Robolectric.buildActivity(TimeFilterActivity.class, request).setup().get();
        ListView days = filter.findViewById(R.id.time_filter_days);
        // Row 1 of the filter list is the second day, yesterday, so only its header and two videos
        // remain.
        days.performItemClick(null, 1, 1);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        controller.resume();
        assertEquals(List.of(yesterday, "Y1_F.MP4", "Y2_F.MP4"), rows());
        page.filterCloseButton.performClick();
        assertEquals(6, rows().size());

        // A long press starts selection with row 1 (T1) checked. A click on row 2 adds T2, and the
        // title shows the tab name with the count.
        row(1).performLongClick();
        idle();
        row(2).performClick();
        idle();
        assertTrue(activity.checking);
        assertEquals("Normal(2)", activity.titleText.getText().toString());
        page.downloadButton.performClick();
        // Selection ends once the batch download finishes, and both rows then show the downloaded
        // mark.
        assertTrue(StandInHost.await(() -> !activity.checking));
        String videos = MediaConfig.getInstance().getVideoKey();
        for (int i = 1; i <= 2; i++) {
            assertTrue(MediaUtils.isDownloaded(page.adapter.getVisibleItems().get(i), videos));
            assertEquals(View.VISIBLE, row(i).findViewById(R.id.download_ok_indicator).getVisibility());
        }

        // A batch is stopped by its dialog's cancel, and by the home key.
        cancelHeldDownload(4, () -> ((DownloadProgressDialog) ShadowDialog.getLatestDialog()).buttonBar.getChildAt(0).performClick());
        cancelHeldDownload(4, () -> {
            controller.pause();
            idle();
            controller.resume();
        });
        // Neither cancel leaves a saved file for Y1 at row 4.
        assertFalse(MediaUtils.isDownloaded(page.adapter.getVisibleItems().get(4), videos));

        select(5);
        // Locking Y2 at row 5 moves it from Movie to EMR on the card and takes it off this list.
        page.lockButton.performClick();
        confirm();
        File sd = StandInHost.sd();
        assertTrue(StandInHost.await(() -> new File(sd, "EMR/Y2_F.MP4").exists() && !rows().contains("Y2_F.MP4")));
        assertFalse(new File(sd, "Movie/Y2_F.MP4").exists());

        // Deleting Y1 at row 4 leaves yesterday with no items, so its header goes too.
        select(4);
        page.deleteButton.performClick();
        confirm();
        assertTrue(StandInHost.await(() -> rows().equals(List.of(today, "T1_F.MP4", "T2_R.MP4"))));
        assertFalse(new File(sd, "Movie/Y1_F.MP4").exists());

        // The phone's own list now holds the two videos downloaded above, and deleting one removes
        // its saved file.
        open(true);
        assertEquals(List.of(today, "T1_F.MP4", "T2_R.MP4"), rows());
        File saved = new File(page.adapter.getVisibleItems().get(2).url);
        select(2);
        page.deleteButton.performClick();
        confirm();
        assertTrue(StandInHost.await(() -> rows().size() == 2));
        assertFalse(saved.exists());
    }

    /** Presses the open confirm dialog's Confirm button. */
    static void confirm() {
        idle();
        // Every button labelled "Confirm" in the latest AppDialogs button bar is clicked; if there
        // is none, nothing is clicked.
        ViewGroup bar = ((AppDialogs) ShadowDialog.getLatestDialog()).buttonBar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((Button) bar.getChildAt(i)).getText().toString().equals("Confirm")) bar.getChildAt(i).performClick();
        }
    }

    @Test
    public void headersCarryTheirRowIndexAndSelectionTalksToTheTitleBar() throws Exception {
        StandInHost.resetSession();
        // A local session with three saved files named by capture time and "_tima_": one from
        // yesterday at 10:00 and two from today.
        AppSettings.openMediaSession(true);
        File videos = new File(MediaConfig.getInstance().getVideoKey());
        videos.mkdirs();
        for (long t : new long[]{time(1, 10), time(0, 9), time(0, 10)}) new File(videos, t + "_tima_V" + t + ".MP4").createNewFile();
        open(true);
        List<Object> headers = new ArrayList<>();
        for (MediaItem item : page.adapter.getVisibleItems()) headers.add(item.header ? "H" + item.headerKey : item.headerKey);
        // The rows are 0 today's header, 1 and 2 today's videos, 3 yesterday's header and 4 its
        // video. Each item's headerKey is the position of its header.
        assertEquals(List.of("H0", 0, 0, "H3", 3), headers);
        assertEquals(page.todayKey, page.adapter.getVisibleItems().get(0).showTime);

        select(1);
        idle();
        // After select(1) the title counts one. rightButton then toggles between select all,
        // counting all three videos, and deselect all, which brings the count back to zero.
        assertEquals("Videos(1)", activity.titleText.getText().toString());
        activity.rightButton.performClick();
        idle();
        assertEquals("Deselect all", activity.rightButton.getText().toString());
        assertEquals("Videos(3)", activity.titleText.getText().toString());
        activity.rightButton.performClick();
        idle();
        assertEquals("Select all", activity.rightButton.getText().toString());
        assertEquals("Videos(0)", activity.titleText.getText().toString());

        // Leaving the page ends its selection; the empty photo page refuses to start one.
        activity.pager.setCurrentItem(1);
        idle();
        assertFalse(activity.checking || page.adapter.isSelectionMode());
        page = page(1);
        awaitLoaded();
        activity.rightButton.performClick();
        idle();
        assertFalse(activity.checking || page.adapter.isSelectionMode());
        // The photo tab has no items, so rightButton shows the dvrHint toast instead of starting
        // selection.
        assertEquals(MediaListFragment.dvrHint, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFooterStaysOutOfSelectAllAndAFailedPageOffersRetry() throws Exception {
        StandInHost.start();
        assertTrue(StandInHost.connect());
        // page_size 2 gives the rows today, A and B, with the footer at row 3.
        SpUtils.getDefault().putInt("page_size", 2);
        addFile(0, "A_F.MP4", 0, 11);
        addFile(0, "B_F.MP4", 0, 10);
        addFile(0, "C_F.MP4", 0, 9);
        open(false);
        assertEquals("[Tap to load more]", rows().get(3));

        // Select all checks the two items, not the footer, and counts as all checked.
        activity.rightButton.performClick();
        idle();
        // The first press starts selection and the second selects all. The count of 2 shows the
        // footer is left out, yet the button still reads "Deselect all".
        activity.rightButton.performClick();
        idle();
        assertEquals("Normal(2)", activity.titleText.getText().toString());
        assertEquals("Deselect all", activity.rightButton.getText().toString());
        activity.leftButton.performClick();
        idle();

        // With the server stopped, tapping the footer shows "[Loading…]" and then the retry text,
        // while the rows already loaded stay.
        StandInHost.standIn.stop();
        row(3).performClick();
        assertEquals("[Loading…]", rows().get(3));
        assertTrue(StandInHost.await(() -> rows().get(3).equals("[Loading failed. Tap to retry.]")));
        assertEquals(List.of("A_F.MP4", "B_F.MP4"), rows().subList(1, 3));
    }

    @Test
    public void aChangeKeepsThePagesAndTheFilterInStepAndAViewersDeleteReloads() throws Exception {
        StandInHost.start();
        assertTrue(StandInHost.connect());
        SpUtils.getDefault().putInt("page_size", 2);
        addFile(0, "A_F.MP4", 0, 11);
        addFile(0, "B_F.MP4", 0, 10);
        addFile(0, "C_F.MP4", 1, 11);
        addFile(0, "D_F.MP4", 1, 10);
        addFile(0, "E_F.MP4", 1, 9);
        open(false);
        String today = page.formatHeaderDate(time(0, 11));
        String yesterday = page.formatHeaderDate(time(1, 11));

        // After a delete the next page goes on where the list ends.
        select(1);
        page.deleteButton.performClick();
        confirm();
        assertTrue(StandInHost.await(() -> rows().equals(List.of(today, "B_F.MP4", "[Tap to load more]"))));
        row(2).performClick();
        // With A gone the server holds B, C, D and E. Loading on from the list's one remaining
        // item brings C and D, whereas the old offset of 2 would have brought D and E.
        assertTrue(StandInHost.await(() -> rows().equals(List.of(today, "B_F.MP4", yesterday, "C_F.MP4", "D_F.MP4", "[Tap to load more]"))));

        // A delete under a time filter keeps to its range.
        page.applyTimeFilter(time(1, 0), time(1, 23));
        select(1);
        page.deleteButton.performClick();
        confirm();
        // Deleting C, row 1 under the filter, leaves yesterday's header with D only.
        assertTrue(StandInHost.await(() -> rows().equals(List.of(yesterday, "D_F.MP4"))));

        // A delete in the viewer reloads the list from its first page.
        page.clearTimeFilter();
        row(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        // B is deleted on the card directly, and the result names D as the last item viewed. The
        // reload starts from the first page and shows yesterday, D and E with the footer.
        assertTrue(new File(StandInHost.sd(), "Movie/B_F.MP4").delete());
        shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("NEED_REFRESH", true).putExtra("LAST_NAME", "D_F.MP4"));
        assertTrue(StandInHost.await(() -> rows().equals(List.of(yesterday, "D_F.MP4", "E_F.MP4", "[Tap to load more]"))));
    }
}

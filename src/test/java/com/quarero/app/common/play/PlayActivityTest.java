/*
 * Runs PlayActivity's live view against a DashcamStandIn started by StandInHost. The tests cover
 * recording, event marks and photos, storage switching, heartbeat error notices, a preview that
 * needs recording, a suspended preview, and landscape. open connects and waits for the loading
 * dialog to close. waitFor advances the main looper's clock while the connection's background work
 * runs in real time. click clears AppUtils.lastClickTime before every press. tearDown restores the
 * heartbeat interval, closes the activity and stops the host, so no static state carries into the
 * next test.
 */
package com.quarero.app.common.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.quarero.app.common.medialist.MediaListActivity;
import com.quarero.app.novatek_mxsx.eyes.setting.activity.SettingsActivity;
import com.quarero.dr.novatek.bs.en.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.dvr.connect.DvrConnector;
import app.dvr.core.base.net.api.client.Heartbeat;
import app.util.AppUtils;
import app.util.SpUtils;
import dashcam.common.app.core.session.AppSettings;
import dashcam.common.base.dialog.AppDialogs;
import dashcam.standin.DashcamStandIn;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    ActivityController<PlayActivity> controller;

    @After
    public void tearDown() {
        // Heartbeat.intervalMillis is static and one test lowers it to 100 ms, so it is set back
        // to 5000 ms here for later tests.
        Heartbeat.intervalMillis = 5000L;
        // controller stays null when open fails before the activity is built.
        if (controller != null) controller.pause().stop().destroy();
        StandInHost.stop();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Waits up to 20 s, running the main looper's clock on. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances looper time by 100 ms and sleeps 20 ms, so 200 rounds allow 20 s of
        // looper time. The final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean toasted(int id) {
        // Compares only the latest toast, so an earlier toast with the same text does not count.
        return text(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Connects and opens the live view; it starts recording on resume. */
    private PlayActivity open() throws Exception {
        assertTrue(StandInHost.connect());
        controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity screen = controller.get();
        waitFor(() -> !screen.loadingDialog.isShowing());
        return screen;
    }

    private static void click(PlayActivity screen, int id) {
        // Resetting lastClickTime to 0 means each click is measured from zero rather than from the
        // test's previous click.
        AppUtils.lastClickTime = 0L;
        screen.findViewById(id).performClick();
    }

    private static int files(int type) {
        // FOLDERS is indexed by type; a missing folder lists as null and counts as 0 files.
        String[] names = new File(StandInHost.sd(), DashcamStandIn.FOLDERS[type]).list();
        return names == null ? 0 : names.length;
    }

    private static ShadowVideoView video(PlayActivity screen) {
        return shadowOf(screen.videoView);
    }

    @Test
    public void recordsTakesAPhotoOpensTheDashcamsScreensAndLeavesItRecording() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        PlayActivity screen = open();
        // Recording has already started on resume, before any click.
        assertTrue(standIn.recording);
        assertEquals(text(R.string.stop_record), screen.recordButton.getText().toString());
        assertEquals(View.VISIBLE, screen.recordFlag.getVisibility());

        // An event mark shows the event flag; stopping then hides both flags and leaves one file
        // in folder 1.
        click(screen, R.id.btn_record_trigger_event);
        waitFor(() -> screen.eventFlag.getVisibility() == View.VISIBLE);
        click(screen, R.id.btn_record_trigger);
        waitFor(() -> text(R.string.start_record).equals(screen.recordButton.getText().toString()));
        assertFalse(standIn.recording);
        assertEquals(View.INVISIBLE, screen.recordFlag.getVisibility());
        assertEquals(View.GONE, screen.eventFlag.getVisibility());
        assertEquals(1, files(1));

        // A plain start and stop leaves one file in folder 0, apart from the event file.
        click(screen, R.id.btn_record_trigger);
        waitFor(() -> text(R.string.stop_record).equals(screen.recordButton.getText().toString()));
        assertTrue(standIn.recording);
        click(screen, R.id.btn_record_trigger);
        waitFor(() -> !screen.isRecording() && !screen.loadingDialog.isShowing());
        assertEquals(1, files(0));

        click(screen, R.id.btn_take_photo);
        waitFor(() -> toasted(R.string.take_picture_success));
        assertEquals(1, files(3));

        click(screen, R.id.settings_icon);
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A refusal without a text: the photo's is told by the generic text, the storage's by its status.
        standIn.sdCardPresent = false;
        click(screen, R.id.btn_take_photo);
        waitFor(() -> toasted(R.string.take_picture_fail));
        standIn.sdCardPresent = true;
        // Without the "emmc" ability, choosing list item 1 in the gallery dialog fails, and the
        // toast shows the status -1 in the text.
        standIn.abilities.remove("emmc");
        click(screen, R.id.btn_dr_gallery);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> text(R.string.switch_stroage_failed_, "status -1").equals(ShadowToast.getTextOfLatestToast()));
        // With the ability restored, the same choice switches storage to 1 and opens
        // MediaListActivity.
        standIn.abilities.add("emmc");
        click(screen, R.id.btn_dr_gallery);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MediaListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, standIn.storage);

        screen.onBackPressed();
        AppDialogs exit = (AppDialogs) ShadowDialog.getLatestDialog();
        // The last button in the exit dialog's bar confirms: the link drops and the activity
        // finishes, while the dashcam keeps recording.
        exit.buttonBar.getChildAt(exit.buttonBar.getChildCount() - 1).performClick();
        waitFor(() -> DvrConnector.isDisconnected() && screen.isFinishing());
        assertTrue(standIn.recording);
    }

    @Test
    public void aHeartbeatErrorShowsOnceAsANotice() throws Exception {
        // A 100 ms interval makes heartbeats come quickly; each one answers with code -7.
        Heartbeat.intervalMillis = 100L;
        StandInHost.start().heartbeatCode = -7;
        open();
        String notice = text(R.string.dvr_error_code, -7);
        waitFor(() -> notices(notice) == 1);
        // About five more heartbeats arrive during the 500 ms, yet the count of notices stays at
        // 1.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices(notice));
    }

    private static long notices(String message) {
        // getShownDialogs includes dialogs that were already dismissed, so each notice shown
        // counts once.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AppDialogs && message.equals(((AppDialogs) d).messageView.getText().toString())).count();
    }

    @Test
    public void aPreviewThatNeedsRecordingWaitsForIt() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        // With no SD card, recording cannot start on resume, so the preview begins without it.
        standIn.sdCardPresent = false;
        SpUtils.getDefault().putBoolean("record_for_preview", true);
        SpUtils.getDefault().putBoolean("live_preview", false);
        PlayActivity screen = open();
        assertFalse(standIn.recording);

        // While not recording, tapping the preview only shows a toast; the placeholder stays and
        // no path is set on the video view.
        click(screen, R.id.img_pre_live);
        waitFor(() -> toasted(R.string.start_record_first));
        assertEquals(View.VISIBLE, screen.previewPlaceholder.getVisibility());
        assertNull(video(screen).getVideoPath());

        standIn.sdCardPresent = true;
        // Once recording runs, the same tap plays the live URL and hides the placeholder.
        click(screen, R.id.btn_record_trigger);
        waitFor(() -> standIn.recording && screen.isRecording());
        click(screen, R.id.img_pre_live);
        waitFor(() -> AppSettings.getInstance().getLiveUrl().equals(video(screen).getVideoPath()));
        assertEquals(View.GONE, screen.previewPlaceholder.getVisibility());
    }

    @Test
    public void aSuspendedPreviewStaysOffUntilTappedAndTheCameraSwitchNeedsIt() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        PlayActivity screen = open();
        waitFor(() -> video(screen).getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(AppSettings.getInstance().getLiveUrl(), video(screen).getVideoPath());

        // A long press stops the video and shows the placeholder, and the camera switch is refused
        // while the preview is off.
        screen.videoView.performLongClick();
        assertEquals(View.VISIBLE, screen.previewPlaceholder.getVisibility());
        assertEquals(ShadowVideoView.STOP, video(screen).getCurrentVideoState());
        click(screen, R.id.im_camera_switch);
        waitFor(() -> toasted(R.string.start_live_preview_first));
        assertEquals(0, standIn.camera);

        // A pause and resume, plus 1 s more of looper time, leaves the preview off until it is
        // tapped.
        controller.pause().resume();
        waitFor(() -> !screen.loadingDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.previewPlaceholder.getVisibility());
        assertEquals(ShadowVideoView.STOP, video(screen).getCurrentVideoState());

        click(screen, R.id.img_pre_live);
        waitFor(() -> video(screen).getCurrentVideoState() == ShadowVideoView.START);
        // With the preview playing, the switch succeeds and the dashcam's camera becomes 1.
        click(screen, R.id.im_camera_switch);
        waitFor(() -> toasted(R.string.switch_camera_success));
        assertEquals(1, standIn.camera);
    }

    @Test
    public void landscapeIsFullScreenAndBackTurnsItBackToPortrait() throws Exception {
        StandInHost.start();
        PlayActivity screen = open();
        RuntimeEnvironment.setQualifiers("+land");
        // The new Configuration is read after the qualifiers change, so it carries landscape.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(View.GONE, screen.titleBar.getVisibility());
        assertEquals(View.VISIBLE, screen.settingsButton.getVisibility());
        // Taps on the video show, then hide, the landscape buttons.
        click(screen, R.id.video_view);
        click(screen, R.id.video_view);
        assertEquals(View.INVISIBLE, screen.controllerButtonsLand.getVisibility());
        assertEquals(View.GONE, screen.settingsButton.getVisibility());

        screen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // In landscape, back requests portrait and opens no exit dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppDialogs);
    }
}

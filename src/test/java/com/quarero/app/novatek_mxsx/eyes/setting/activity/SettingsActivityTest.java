/*
 * Runs SettingsActivity against a DashcamStandIn whose settings, options and flags each test
 * changes before or after opening. open connects, loads settings through AppSettings, opens the
 * screen from a plain host activity, then builds SettingsActivity from the intent that was started
 * and waits for the storage row. Rows are checked by their shown labels, and picks are made
 * through the list dialogs. waitFor here only runs queued main-looper tasks and sleeps 50 ms, up
 * to 200 times, without advancing the clock. Results are read back from the DashcamStandIn's
 * values, from toasts and from DvrConnector's link state.
 */
package com.quarero.app.novatek_mxsx.eyes.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quarero.dr.novatek.bs.en.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.dvr.connect.DvrConnector;
import app.util.AppUtils;
import dashcam.common.app.core.session.AppSettings;
import dashcam.common.base.dialog.AppDialogs;
import dashcam.standin.DashcamStandIn;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        StandInHost.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Connects to the stand-in and opens the screen as the live view does, storage row loaded. */
    private static SettingsActivity open() throws Exception {
        assertTrue(StandInHost.connect());
        // The host exists only so openSettings has an activity to start the screen from; its
        // started intent becomes SettingsActivity's intent.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.getInstance().loadSettings(new AppSettings.AutoDownloadListener() {
            public void onSuccess() {
                AppSettings.getInstance().openSettings(host);
            }

            // A failed load is ignored here, so no settings intent is started and the build below
            // does not get the screen's intent.
            public void onFailure(String msg) {
            }
        });
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The storage row shows two values split by "/", as the format test reads it, so the "/"
        // means the storage answer has arrived.
        waitFor(() -> screen.storageInfoText.getText().toString().contains("/"));
        return screen;
    }

    private static void click(SettingsActivity screen, int id) {
        AppUtils.lastClickTime = 0L;
        screen.findViewById(id).performClick();
    }

    /** Presses OK on the latest app dialog. */
    private static void confirm() {
        AppDialogs dialog = (AppDialogs) ShadowDialog.getLatestDialog();
        // OK is taken to be the last button in the dialog's bar.
        dialog.buttonBar.getChildAt(dialog.buttonBar.getChildCount() - 1).performClick();
    }

    private static String shown(SettingsActivity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheDashcamsValuesAndAPickChangesOne() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        // The label shown comes from the option map, so value "3" is shown as "5 minutes".
        standIn.setting("looping_video").value = "3";
        standIn.setting("looping_video").options.put("3", "5 minutes");
        SettingsActivity screen = open();
        assertEquals("5 minutes", shown(screen, R.id.tv_record_loop));
        assertEquals("1080P", shown(screen, R.id.tv_video_Resolution));
        assertEquals("CarDV-0001", shown(screen, R.id.tv_wifi_ssid_now));

        click(screen, R.id.rl_gsensor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens checked on the current value's position, 2. Picking position 3 sends
        // "3", and the row is relabelled from the options once the set succeeds.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        waitFor(() -> "High".equals(shown(screen, R.id.tv_gsensor)));
        assertEquals("3", standIn.setting("gsensor").value);
        assertEquals(text(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyListOpensNoDialogAndARefusedValueKeepsTheOldLabel() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        SettingsActivity screen = open();
        // Removing the entry from the connector's loaded list, not from DvrConnector's source,
        // leaves the row with no options, so tapping it opens no dialog.
        DvrConnector.deviceConfig.settingsList.items.removeIf(item -> item.attr.equals("motion_detect"));
        screen.refreshDisplay();
        click(screen, R.id.rl_move_observe);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The dashcam no longer accepts "0", so picking it fails: the toast reports the failure
        // and the row keeps its old label and value.
        standIn.setting("wdr").options.remove("0");
        click(screen, R.id.rl_wdr);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> text(R.string.set_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("On", shown(screen, R.id.tv_wdr));
        assertEquals("1", standIn.setting("wdr").value);
    }

    @Test
    public void formatSavesTheFreeSpaceAsTotalAndTheStoragePathToastsItsFailure() throws Exception {
        StandInHost.start();
        // A file on the card lets the test check that formatting empties it.
        assertTrue(new File(StandInHost.sd(), "clip.mp4").createNewFile());
        SettingsActivity screen = open();
        // Before formatting, the total is shown as the unknown text.
        assertTrue(shown(screen, R.id.tv_storage_info).endsWith("/" + text(R.string.unknown)));

        click(screen, R.id.rl_format);
        confirm();
        waitFor(() -> !shown(screen, R.id.tv_storage_info).contains(text(R.string.unknown)));
        // After formatting, the free space is also stored as the total, so both sides of "/"
        // match.
        String[] parts = shown(screen, R.id.tv_storage_info).split("/");
        assertEquals(parts[0], parts[1]);
        assertEquals(0, StandInHost.sd().list().length);

        // With no card, formatting from the storage row fails and shows its toast.
        StandInHost.standIn.sdCardPresent = false;
        click(screen, R.id.rl_storage_info);
        confirm();
        waitFor(() -> text(R.string.format_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unsupportedRowsHideAndParkRowsFollowCzsWifi() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        // czsWifi is false on the dashcam's side when connecting, so the park rows start hidden; a
        // setting with no options hides its row.
        standIn.czsWifi = false;
        standIn.setting("guard_fps").options.clear();
        SettingsActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_guard_fps).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_guard_duration).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_park_gsensor).getVisibility());

        // Setting the connector's flag directly and refreshing shows the park rows, since the
        // refresh reads that flag.
        DvrConnector.czsWifi = true;
        screen.refreshDisplay();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_park_gsensor).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_park_guard).getVisibility());
    }

    @Test
    public void aNewWifiNameLeadsToTheReconnectPromptThatDropsTheLink() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        SettingsActivity screen = open();
        click(screen, R.id.rl_wifi_ssid);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("MyCar");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the name is set, the reconnect notice appears; confirming it drops the link.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppDialogs);
        assertEquals("MyCar", standIn.ssid);
        assertEquals(text(R.string.setting_wifi_reconnect_notice), ((AppDialogs) ShadowDialog.getLatestDialog()).messageView.getText().toString());

        confirm();
        waitFor(DvrConnector::isDisconnected);
    }

    @Test
    public void factoryResetRestoresTheDefaultsWithItsOwnNotice() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        // wdr starts at "0", so going back to "1" shows that the reset took effect.
        standIn.setting("wdr").value = "0";
        SettingsActivity screen = open();
        click(screen, R.id.rl_factory_reset);
        confirm();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppDialogs && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.setting_reset_reconnect_notice), ((AppDialogs) ShadowDialog.getLatestDialog()).messageView.getText().toString());
        assertEquals("1", standIn.setting("wdr").value);
    }

    @Test
    public void syncTimeSetsTheDashcamsClockAndSwitchDeviceLeaves() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        SettingsActivity screen = open();
        // Clearing the date and time shows that the sync sets both.
        standIn.date = null;
        standIn.time = null;
        click(screen, R.id.rl_sync_time);
        waitFor(() -> text(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(standIn.date != null && standIn.time != null);

        // Switching device disconnects and finishes at once, with no wait.
        click(screen, R.id.rl_switch_device);
        assertTrue(DvrConnector.isDisconnected());
        assertTrue(screen.isFinishing());
    }
}

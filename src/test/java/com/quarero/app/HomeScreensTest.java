/*
 * Drives the launch and home screens under Robolectric. It covers the splash screen's permission
 * handling and its delayed hand-off to DROLDActivity, the home screen moving old data into the
 * media backup folder, and the storage reminder. It also covers the app settings' cache size and
 * compat-mode toggle, and the storage choice list. Every test starts from a reset session so the
 * reminder index and stored settings do not carry over between tests. find locates dialog buttons
 * by their shown text.
 */
package com.quarero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.common.DROLDActivity;
import com.quarero.app.common.helper.StorageActivity;
import com.quarero.dr.novatek.bs.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import app.media.model.MediaConfig;
import app.util.StorageUtil;
import dashcam.common.base.util.WifiBindSettings;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() {
        StandInHost.resetSession();
    }

    @Test
    public void withPermissionsGrantedTheSplashOpensTheHomeScreenAfterASecond() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        MainActivity splash = Robolectric.setupActivity(MainActivity.class);
        // The looper is advanced in two steps, 900 ms and then 200 ms more. This pins the hand-off
        // between them: the splash must still be open just before one second and finishing just
        // after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertEquals(DROLDActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNeverAgainDenialClosesTheAppAndAPlainOneGoesOn() {
        String[] permissions = MainActivity.PERMISSIONS;
        int[] denied = new int[permissions.length];
        // Every permission reports denied, and both activities get the same request code, 101.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        // With no rationale flag set, the denial counts as "never ask again" and the first
        // activity finishes. The second activity sets the rationale for every permission and must
        // stay open.
        MainActivity never = Robolectric.setupActivity(MainActivity.class);
        never.onRequestPermissionsResult(101, permissions, denied);
        assertTrue(never.isFinishing());

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        for (String permission : permissions) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        again.onRequestPermissionsResult(101, permissions, denied);
        assertFalse(again.isFinishing());
    }

    @Test
    public void theHomeScreenMovesOldDataIntoTheMediaFolder() throws Exception {
        // An empty 10-byte file is placed under the old carnet/dr/novatek layout. The home screen
        // must move it to the backup Videos folder and remove the old novatek directory.
        File old = new File(Environment.getExternalStorageDirectory(), "carnet/dr/novatek/Videos/old.mp4");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[10]);
        DROLDActivity home = Robolectric.setupActivity(DROLDActivity.class);
        // upgradeThread does the move off the main thread, so the test waits for the thread to end
        // before checking the disk.
        assertTrue(StandInHost.await(() -> !home.upgradeThread.isAlive()));
        assertTrue(new File(MediaConfig.getBackupDir(), "Videos/old.mp4").exists());
        assertFalse(old.getParentFile().getParentFile().exists());
    }

    @Test
    public void aFullMediaFolderBringsTheReminderThatOpensStorageSettings() throws Exception {
        StorageUtil.setNotifyIndex(1);
        File big = new File(MediaConfig.getCachePath(), "Videos/big.mp4");
        big.getParentFile().mkdirs();
        // setLength makes a 3 GiB file (3 << 30 = 3221225472 bytes) without writing any data. The
        // test relies on that size exceeding the threshold for reminder index 1.
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(3L << 30);
        }
        DROLDActivity home = Robolectric.setupActivity(DROLDActivity.class);
        assertTrue(StandInHost.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog reminder = ShadowDialog.getLatestDialog();
        // The reminder's button with the settings text must open StorageActivity.
        find(reminder.getWindow().getDecorView(), home.getString(R.string.settings)).performClick();
        assertEquals(StorageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        big.delete();
    }

    @Test
    public void appSettingsShowAndClearTheCacheAndFlipCompatMode() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        File cached = new File(settings.getCacheDir(), "c.bin");
        Files.write(cached.toPath(), new byte[2048]);
        // onResume is called again after the file is written so the cache size is measured with
        // the file included: 2048 bytes shows as "2.00KB".
        settings.onResume();
        TextView size = settings.findViewById(R.id.cache_size_tx);
        assertTrue(StandInHost.await(() -> "2.00KB".equals(size.getText().toString())));

        settings.clickCleanCache(null);
        assertTrue(StandInHost.await(() -> "0KB".equals(size.getText().toString())));
        assertFalse(cached.exists());

        View panel = settings.findViewById(R.id.version_panel);
        // Each long press on the version panel flips compat mode, so two presses return it to off.
        panel.performLongClick();
        assertTrue(WifiBindSettings.isCompatMode());
        panel.performLongClick();
        assertFalse(WifiBindSettings.isCompatMode());
    }

    @Test
    public void theStorageChoiceSetsTheReminder() {
        StorageActivity storage = Robolectric.setupActivity(StorageActivity.class);
        ListView options = storage.findViewById(R.id.storage_options);
        // Row 4 stores notify index 4, whose label is "20GB".
        shadowOf(options).performItemClick(4);
        assertEquals(4, StorageUtil.getNotifyIndex());
        assertEquals("20GB", StorageUtil.getNotifyLabel());
    }

    /**
     * Searches the view tree depth-first, in child order, for the first Button whose text equals
     * text exactly. It returns null when no button matches.
     */
    static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

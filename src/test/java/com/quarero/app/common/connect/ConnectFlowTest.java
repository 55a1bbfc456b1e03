/*
 * Walks the advanced connect flow. ConnectAdvanceActivity lists scanned networks, a key dialog
 * adds a WPA configuration, and a network-state broadcast marks Wi-Fi as up. ConnectingActivity
 * then decides which screen comes next. StandInHost is started before and stopped after every
 * test, and its ssid names the network the scan offers. open seeds the scan, join does the pick,
 * key and broadcast, and runConnecting follows the next screen; they are called in that order on
 * one activity.
 */
package com.quarero.app.common.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.quarero.app.common.play.PlayActivity;
import com.quarero.dr.novatek.bs.en.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.model.MediaConfig;
import app.util.RomInfo;
import dashcam.common.app.core.session.AppSettings;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class ConnectFlowTest {
    WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        StandInHost.start();
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() {
        StandInHost.stop();
    }

    ConnectAdvanceActivity open(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            // Each result gets its own BSSID ending in its list position (…:00, …:01). WPA2-PSK
            // capabilities make picking it ask for a key.
            result.BSSID = "00:11:22:33:44:0" + results.size();
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        return Robolectric.setupActivity(ConnectAdvanceActivity.class);
    }

    /** Picks the listed network, gives its key, and lets the phone's Wi-Fi come up on it. */
    void join(ConnectAdvanceActivity activity, String ssid) {
        ListView list = activity.findViewById(R.id.wifi_list);
        // The first row is picked whatever ssid is given. The ssid only goes to
        // StandInHost.joinWifi, so the wanted network must be the only row listed.
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12345678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration stores an ASCII passphrase wrapped in double quotes, hence the
        // expected "\"12345678\"".
        assertEquals("\"12345678\"", joined.preSharedKey);
        StandInHost.joinWifi(ssid, joined.networkId);
        // The broadcast carries network info marked as connected, which tells the activity the
        // phone is now on the network.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, StandInHost.wifiInfo(true)));
    }

    /** Runs the connecting screen the connect screen opened, and returns the screen it opens. */
    Intent runConnecting(ConnectAdvanceActivity activity) throws InterruptedException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectingActivity.class.getName(), next.getComponent().getClassName());
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class, next).setup().get();
        // The test waits for ConnectingActivity to finish and then reads the intent it started,
        // which is the screen it chose.
        assertTrue(StandInHost.await(connecting::isFinishing));
        return shadowOf(connecting).getNextStartedActivity();
    }

    @Test
    public void joinsTheDashcamDownloadsItsUrgentVideosAndOpensTheLiveView() throws Exception {
        // A type-1 file 3 minutes old. The test expects it to be downloaded during the connect and
        // saved under the "_tima_" name that MediaUtils.getFilePath builds.
        StandInHost.addFile(1, "URGENT_F.MP4", 4096, 3);
        ConnectAdvanceActivity activity = open("HomeNet", StandInHost.standIn.ssid);
        // Two networks are scanned but only one row is expected, so "HomeNet" is left out of the
        // list.
        assertEquals(1, ((ListView) activity.findViewById(R.id.wifi_list)).getCount());

        join(activity, StandInHost.standIn.ssid);
        assertTrue(StandInHost.await(AppSettings.DvrState.CONNECTED));
        assertTrue(AppSettings.isAdvancedConnect());
        Intent live = runConnecting(activity);

        assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
        File[] videos = new File(MediaConfig.getInstance().getVideoKey()).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith("_tima_URGENT_F.MP4"));
    }

    @Test
    public void withNothingUrgentTheLiveViewOpensWithANote() throws Exception {
        ConnectAdvanceActivity activity = open(StandInHost.standIn.ssid);
        join(activity, StandInHost.standIn.ssid);
        assertTrue(StandInHost.await(AppSettings.DvrState.CONNECTED));
        Intent live = runConnecting(activity);
        assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
        // With no type-1 file on the server, the latest toast must match this exact text.
        assertEquals("没有急视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWifiWithoutDashcamShowsNotDvrWifi() throws Exception {
        // With the server stopped, nothing answers on the joined network, so the state ends
        // DISCONNECTED and the not_dvr_wifi toast is shown.
        StandInHost.standIn.stop();
        ConnectAdvanceActivity activity = open("mini-cam");
        join(activity, "mini-cam");
        assertTrue(StandInHost.await(AppSettings.DvrState.DISCONNECTED));
        assertEquals(activity.getString(R.string.not_dvr_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedJoinShowsTheWifiAssistantHelp() {
        // RomInfo reports MIUI, the system setting data_and_wifi_roam is 1, and addNetwork is made
        // to fail. Together these must bring up a second dialog after the key dialog.
        RomInfo.ensureInstance();
        RomInfo.instance.isMiui = true;
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "data_and_wifi_roam", 1);
        shadowOf(wifi).setAddNetworkFailure();
        ConnectAdvanceActivity activity = open(StandInHost.standIn.ssid);
        // Dialogs left over from setup are cleared so the latest dialog read below comes from this
        // pick.
        ShadowAlertDialog.reset();
        ListView list = activity.findViewById(R.id.wifi_list);
        shadowOf(list).performItemClick(0);
        AlertDialog keyDialog = ShadowAlertDialog.getLatestAlertDialog();
        keyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(help);
        assertTrue(help != keyDialog && help.isShowing());
        // RomInfo.instance is static, so it is cleared for the tests that follow.
        RomInfo.instance = null;
    }
}

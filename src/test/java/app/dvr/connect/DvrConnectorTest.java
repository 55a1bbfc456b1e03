package app.dvr.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.quarero.dr.novatek.bs.en.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dvr.core.base.prefs.PrefNames;
import dashcam.common.app.core.session.AppSettings;
import dashcam.standin.DashcamStandIn;
import dashcam.standin.StandInHost;

@RunWith(RobolectricTestRunner.class)
public class DvrConnectorTest {

    @After
    public void tearDown() {
        StandInHost.stop();
    }

    /**
     * Resolves a string resource, so assertions compare against the same localized text the app
     * shows or logs.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void connectLoadsTheDashcamsIdentityAndSettings() throws Exception {
        DashcamStandIn standIn = StandInHost.start();
        // A setting changed before connect must come back in DvrConnector.loopingVideo, which
        // shows that settings are read from the device.
        standIn.setting("looping_video").value = "3";
        assertTrue(StandInHost.connect());

        assertEquals("NT96670-0001", DvrConnector.deviceId);
        assertTrue(DvrConnector.czsWifi);
        assertEquals("CarDV-0001", DvrConnector.dvrSsid);
        assertEquals("12345678", DvrConnector.dvrPassword);
        assertEquals(AppSettings.SettingsStatus.SETTINGS_STATUS_DONE, DvrConnector.settingsStatus);
        assertEquals("3", DvrConnector.loopingVideo);
        assertEquals("0", DvrConnector.videoResolution);
        assertTrue(DvrConnector.deviceConfig.capabilities.supports("video_resolution"));
        assertEquals(3, DvrConnector.deviceConfig.settingsList.items.stream().filter(i -> i.attr.equals("video_resolution")).count());
        assertEquals(5, DvrConnector.savedNetworkId);
        assertTrue(standIn.date != null && standIn.time != null);

        String log = AppSettings.getLog();
        // Each step's text must appear later in the log than the one before it. previous starts at
        // -1 so the first text may sit at index 0, and a missing text gives -1 and fails.
        int previous = -1;
        for (int id : new int[]{R.string.checking_wifi, R.string.wifi_status_connected, R.string.dvr_current_ip,
                R.string.checking_device, R.string.checking_command_ok, R.string.connecting_dvr_succeed}) {
            int at = log.indexOf(text(id));
            assertTrue(text(id), at > previous);
            previous = at;
        }
    }

    @Test
    public void anIdWithoutTagIsKeptWhole() throws Exception {
        StandInHost.start().czsWifi = false;
        assertTrue(StandInHost.connect());
        assertEquals("NT96670-0001", DvrConnector.deviceId);
        assertFalse(DvrConnector.czsWifi);
    }

    @Test
    public void aWifiWithoutDashcamEndsDisconnectedWithTheErrorShown() throws Exception {
        StandInHost.resetSession();
        StandInHost.joinWifi("HomeNet", 3);
        DvrConnector.connect();
        assertTrue(StandInHost.await(AppSettings.DvrState.DISCONNECTED));
        assertEquals(text(R.string.not_dvr_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiLossWhileConnectedGetsTenSecondsOfGrace() throws Exception {
        StandInHost.start();
        assertTrue(StandInHost.connect());
        Context app = RuntimeEnvironment.getApplication();

        StandInHost.setWifiConnected(false);
        // This is the broadcast a real Wi-Fi drop sends, and the connector reacts to it on the
        // main looper.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, StandInHost.wifiInfo(false)));
        // 9 seconds in, the connection must still stand. After 2 more seconds, 11 in total, the
        // 10-second grace has passed and it must be disconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(DvrConnector.isConnected());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(DvrConnector.isDisconnected());
    }

    @Test
    public void aSavedWifiThatNeverComesTimesOutAfterTwentySeconds() throws Exception {
        StandInHost.resetSession();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"CarDV-0001\"";
        // The first network configured has id 0, a valid id.
        DvrConnector.saveNetworkId(wifi.addNetwork(config));
        StandInHost.setWifiConnected(false);

        DvrConnector.connect();
        // The timeout must be armed as soon as connect starts waiting for the saved Wi-Fi.
        assertTrue(DvrConnector.hasConnectTimeout());
        // 19 seconds is still inside the 20-second limit. At 21 seconds the connector must have
        // given up and shown the out-of-range toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(DvrConnector.isConnecting());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(DvrConnector.isDisconnected());
        assertEquals(text(R.string.wifi_outof_range), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamProtocolFallsBackToHttpAndStaysWhenNeitherAnswers() throws Exception {
        StandInHost.start();
        DvrConnector.dvrIp = StandInHost.IP;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefNames.prefsFileName(), 0);
        // The stored preference is forced to RTSP first, so a true result with RTSP off shows the
        // switch to HTTP.
        prefs.edit().putBoolean("is_rtsp_stream", true).commit();
        assertTrue(DvrConnector.detectStreamProtocol());
        assertFalse(DvrConnector.isRtspStream());
        // The HTTP stream is expected on port 8192 of the device address.
        assertEquals("http://" + StandInHost.IP + ":8192", DvrConnector.getStreamUrl());

        StandInHost.standIn.stop();
        prefs.edit().putBoolean("is_rtsp_stream", true).commit();
        assertFalse(DvrConnector.detectStreamProtocol());
        assertTrue(DvrConnector.isRtspStream());
    }

    @Test
    public void aSavedNetworkNoLongerConfiguredIsReset() {
        StandInHost.resetSession();
        // 42 is no configured network, so loading it must give -1 and write -1 back. The getInt
        // default of 0 makes a missing write fail the check.
        DvrConnector.saveNetworkId(42);
        assertEquals(-1, DvrConnector.loadSavedNetworkId());
        assertEquals(-1, RuntimeEnvironment.getApplication().getSharedPreferences("SP_NETWORK", 0).getInt("SP_NETWORK_ID", 0));
    }
}

/*
 * Prepares each Robolectric test around one DashcamStandIn: start clears the app's statics and
 * DvrConnector fields, then serves a fresh temporary SD folder on IP, and stop disconnects and
 * ends the server. joinWifi uses shadows to fake a connected Wi-Fi whose DHCP gateway is IP, and
 * connect adds DvrConnector.connect and a wait for CONNECTED. await polls a condition while idling
 * the main looper, so tasks posted there run during the wait. addFile and heldFile shape what the
 * app finds and downloads.
 */
package dashcam.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.dvr.common.util.WifiController;
import app.dvr.common.util.WifiMonitor;
import app.dvr.connect.DvrConnector;
import app.util.AppHolder;
import app.util.SpUtils;
import dashcam.common.app.core.session.AppSettings;

/**
 * The host side of a test: the dashcam stand-in on loopback, and the phone's Wi-Fi joined to its
 * network with the gateway pointing at this machine.
 */
public class StandInHost {
    /** The loopback address the stand-in binds and the Wi-Fi gateway names. */
    public static final String IP = System.getProperty("standin.ip", "127.0.0.1");
    /**
     * Shared by every helper: start sets it and stop clears it, so sd, connect and addFile throw
     * NullPointerException unless start ran first.
     */
    public static DashcamStandIn standIn;

    /** Fresh app statics for this test's application, and a stand-in serving a new SD folder. */
    public static DashcamStandIn start() throws Exception {
        resetSession();
        standIn = new DashcamStandIn(Files.createTempDirectory("sd").toFile()).start(IP, 8192);
        return standIn;
    }

    /** Also forgets the FileProvider's folders, which the last test's application had. */
    public static void resetSession() {
        Application app = RuntimeEnvironment.getApplication();
        AppHolder.setApplication(app);
        // These static singletons and connector fields go back to an idle, unconfigured state
        // aimed at IP, so nothing built for the previous test's application survives.
        SpUtils.instances.clear();
        WifiController.instance = null;
        WifiMonitor.instance = null;
        AppSettings.instance = null;
        AppSettings.stateListeners.clear();
        DvrConnector.connectionState = AppSettings.DvrState.IDLE;
        DvrConnector.checkThread = null;
        DvrConnector.connectTimeoutTask = null;
        DvrConnector.delayDisconnectTask = null;
        DvrConnector.deviceConfig = null;
        DvrConnector.dvrIp = IP;
        DvrConnector.initHandler();
        try {
            // FileProvider caches its path strategies per authority in this private static map. If
            // the map were kept, a new test would resolve files against the previous application's
            // folders. A renamed or missing field ends the test at setup as an
            // IllegalStateException.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void stop() {
        DvrConnector.disconnect();
        // A null standIn skips the server, so stop also works without a start, or when called
        // twice.
        if (standIn != null) standIn.stop();
        standIn = null;
    }

    /** The phone's Wi-Fi connected to ssid, its gateway the stand-in's address. */
    public static void joinWifi(String ssid, int networkId) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] parts = IP.split("\\.");
        for (int i = 3; i >= 0; i--) dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(parts[i]);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The ConnectivityManager shadow is updated too, so it also reports Wi-Fi as up.
        setWifiConnected(true);
    }

    public static void setWifiConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo(connected));
    }

    public static NetworkInfo wifiInfo(boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Waits, running the main looper, until the connection reaches state. */
    public static boolean await(AppSettings.DvrState state) throws InterruptedException {
        return await(() -> DvrConnector.connectionState == state);
    }

    /** Waits up to 15 s, running the main looper, until the condition holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds of one idle plus a 50 ms sleep, about 15 s in all; a condition
        // that is already true runs no round.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle and check catch work posted during the last sleep; on a timeout the result
        // is false rather than an exception.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** A file on the stand-in's SD card: folder of its type, name, size and age in minutes. */
    public static File addFile(int type, String name, int size, int minutesAgo) throws IOException {
        // type indexes FOLDERS, so only 0 to 3 are valid; the folder is created if the card lacks
        // it.
        File file = new File(new File(sd(), DashcamStandIn.FOLDERS[type]), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        // Rounds down to whole seconds: with now at 1,700,000,123,456 ms and minutesAgo 5 this
        // gives 1,699,999,823,000. The 60L keeps the product a long.
        file.setLastModified((System.currentTimeMillis() / 1000 - minutesAgo * 60L) * 1000);
        return file;
    }

    /** Connects to the stand-in as the app does and waits for CONNECTED. */
    public static boolean connect() throws InterruptedException {
        joinWifi(standIn.ssid, 5);
        DvrConnector.connect();
        return await(AppSettings.DvrState.CONNECTED);
    }

    public static File sd() {
        return standIn.sdFolder;
    }

    /**
     * A one-time server on the stand-in's address for a 2000-byte file: it sends half, then holds
     * the rest until gate opens. Returns the file's URL.
     */
    public static String heldFile(String name, CountDownLatch gate) throws IOException {
        // Port 0 takes any free port, and the socket binds IP with a backlog of one, so the URL
        // returned below points at it.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(IP));
        new Thread(() -> {
            // Closing the server along with the first connection makes the URL single use; later
            // requests are refused.
            try (ServerSocket held = server; Socket socket = held.accept(); OutputStream out = socket.getOutputStream()) {
                // Announcing 2000 bytes while sending only 1000 keeps the client reading until
                // gate counts down. Errors, such as the client hanging up, are dropped.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\n\r\n".getBytes());
                out.write(new byte[1000]);
                out.flush();
                gate.await();
                out.write(new byte[1000]);
            } catch (Exception ignored) {
            }
        }).start();
        // The name only shapes the URL; the server sends the same bytes whatever path is asked
        // for.
        return "http://" + IP + ":" + server.getLocalPort() + "/" + name;
    }
}

/*
 * Builds each dashcam command as one HTTP GET on the address DvrConnector gives and parses the XML
 * reply into the response type the caller names. Every public command goes through send, which
 * either runs request on the calling thread for a sync callback or hands it to a shared cached
 * thread pool and returns null. request always produces a reply object. A network, HTTP-status or
 * parse failure becomes a reply with dvr false, code -1 and the exception text. The callback then
 * gets onResult for a success or onError otherwise, on the thread that ran the request.
 */
package app.dvr.connect;

import android.util.Log;

import app.dvr.core.base.net.api.client.ResultCallback;
import app.dvr.core.base.net.api.client.model.ApiResponse;
import app.dvr.core.base.net.api.client.model.DeviceConfig;
import app.dvr.core.base.net.api.client.model.DeviceIdResponse;
import app.dvr.core.base.net.api.client.model.DeviceStatus;
import app.dvr.core.base.net.api.client.model.MediaListResponse;
import app.dvr.core.base.net.api.client.model.RecordSettings;
import app.dvr.core.base.net.api.client.model.StorageInfo;
import app.dvr.core.base.net.api.client.model.VideoSettings;
import app.dvr.core.base.net.api.client.model.WifiInfo;

import org.w3c.dom.Element;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The dashcam's HTTP API on DvrConnector.getHttpUrl(): GET /?custom=1&cmd=N[&par=P][&str=S],
 * answered by an XML Function document. Setting commands take the setting id as cmd and the new
 * value as par.
 */
public class DvrApi {
    public static final int CMD_PHOTO = 1001;
    public static final int CMD_RECORD = 2001;
    public static final int CMD_EVENT_RECORD = 2019;
    public static final int CMD_CHECK_DEVICE = 3001;
    public static final int CMD_SET_WIFI_SSID = 3003;
    public static final int CMD_SET_WIFI_PASSWORD = 3004;
    public static final int CMD_SYNC_DATE = 3005;
    public static final int CMD_SYNC_TIME = 3006;
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_FACTORY_RESET = 3011;
    public static final int CMD_QUERY_ID = 3012;
    public static final int CMD_QUERY_CONFIG = 3014;
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_HEARTBEAT = 3016;
    public static final int CMD_FREE_SPACE = 3017;
    public static final int CMD_RESTART_WIFI = 3018;
    public static final int CMD_CHECK_SD = 3024;
    public static final int CMD_SWITCH_CAMERA = 3028;
    public static final int CMD_QUERY_WIFI = 3029;
    public static final int CMD_VIDEO_SETTINGS = 3030;
    public static final int CMD_RECORD_SETTINGS = 3031;
    public static final int CMD_SWITCH_STORAGE = 3032;
    public static final int CMD_QUERY_STATUS = 3033;
    public static final int CMD_DELETE_FILE = 4003;
    public static final int CMD_LOCK_FILE = 4010;
    public static final int CMD_UNLOCK_FILE = 4011;

    /**
     * Milliseconds, used for both the connect and the read timeout, so one request can wait about
     * ten seconds on the network before failing.
     */
    public static final int TIMEOUT = 5000;
    /**
     * A cached pool starts a thread per busy request and reuses idle ones, so async commands run
     * in parallel with no order between them; a caller that needs order chains the next command in
     * the previous callback.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public static ApiResponse checkDevice(ResultCallback<ApiResponse> callback) {
        return send(CMD_CHECK_DEVICE, null, null, ApiResponse.class, callback);
    }

    public static DeviceIdResponse query(ResultCallback<DeviceIdResponse> callback) {
        return send(CMD_QUERY_ID, null, null, DeviceIdResponse.class, callback);
    }

    public static ApiResponse syncTime(ResultCallback<ApiResponse> callback) {
        // The phone's current time in its default time zone, 24-hour with English digits, goes as
        // str.
        return send(CMD_SYNC_TIME, null, new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date()), ApiResponse.class, callback);
    }

    public static ApiResponse syncDate(ResultCallback<ApiResponse> callback) {
        // The date as year-month-day goes as str under its own command; SettingsController sends
        // it before the time.
        return send(CMD_SYNC_DATE, null, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), ApiResponse.class, callback);
    }

    public static WifiInfo queryWifi(ResultCallback<WifiInfo> callback) {
        return send(CMD_QUERY_WIFI, null, null, WifiInfo.class, callback);
    }

    public static DeviceConfig queryDeviceConfig(ResultCallback<DeviceConfig> callback) {
        return send(CMD_QUERY_CONFIG, null, null, DeviceConfig.class, callback);
    }

    public static RecordSettings queryRecordSettings(ResultCallback<RecordSettings> callback) {
        return send(CMD_RECORD_SETTINGS, null, null, RecordSettings.class, callback);
    }

    public static VideoSettings queryVideoSettings(ResultCallback<VideoSettings> callback) {
        return send(CMD_VIDEO_SETTINGS, null, null, VideoSettings.class, callback);
    }

    public static ApiResponse checkSdCard(ResultCallback<ApiResponse> callback) {
        return send(CMD_CHECK_SD, null, null, ApiResponse.class, callback);
    }

    public static ApiResponse startRecord(ResultCallback<ApiResponse> callback) {
        // The same command with par 1 starts recording, and stopRecord sends par 0.
        return send(CMD_RECORD, "1", null, ApiResponse.class, callback);
    }

    public static ApiResponse stopRecord(ResultCallback<ApiResponse> callback) {
        return send(CMD_RECORD, "0", null, ApiResponse.class, callback);
    }

    public static ApiResponse takePhoto(ResultCallback<ApiResponse> callback) {
        return send(CMD_PHOTO, null, null, ApiResponse.class, callback);
    }

    /** Keeps the clip being recorded as an urgent (event) one. */
    public static ApiResponse startEventRecord(ResultCallback<ApiResponse> callback) {
        return send(CMD_EVENT_RECORD, null, null, ApiResponse.class, callback);
    }

    /** Switches the live stream to the dashcam's other camera. */
    public static ApiResponse switchCamera(ResultCallback<ApiResponse> callback) {
        return send(CMD_SWITCH_CAMERA, null, null, ApiResponse.class, callback);
    }

    /** Chooses the storage the file commands act on: 0 the SD card, 1 eMMC. */
    public static ApiResponse switchStorage(int index, ResultCallback<ApiResponse> callback) {
        // The index goes as par, so 1 becomes par=1.
        return send(CMD_SWITCH_STORAGE, String.valueOf(index), null, ApiResponse.class, callback);
    }

    public static DeviceStatus queryStatus(ResultCallback<DeviceStatus> callback) {
        return send(CMD_QUERY_STATUS, null, null, DeviceStatus.class, callback);
    }

    public static ApiResponse heartbeat(ResultCallback<ApiResponse> callback) {
        return send(CMD_HEARTBEAT, null, null, ApiResponse.class, callback);
    }

    /**
     * The files of a type (0 general, 1 urgent, 2 park, 3 photo), newest first; page is null for
     * all, or "frontCount,otherCount,pageSize" for the next page.
     */
    public static MediaListResponse listFiles(int type, String page, ResultCallback<MediaListResponse> callback) {
        // type goes as par and page, when set, as str; type 0 with page "10,5,20" ends the URL
        // with &par=0&str=10%2C5%2C20, since commas are URL-encoded.
        return send(CMD_FILE_LIST, String.valueOf(type), page, MediaListResponse.class, callback);
    }

    public static ApiResponse deleteFile(String path, ResultCallback<ApiResponse> callback) {
        // The path goes as str, URL-encoded, so each / becomes %2F.
        return send(CMD_DELETE_FILE, null, path, ApiResponse.class, callback);
    }

    public static ApiResponse lockFile(String path, ResultCallback<ApiResponse> callback) {
        return send(CMD_LOCK_FILE, null, path, ApiResponse.class, callback);
    }

    public static ApiResponse unlockFile(String path, ResultCallback<ApiResponse> callback) {
        return send(CMD_UNLOCK_FILE, null, path, ApiResponse.class, callback);
    }

    /**
     * Sets the setting with this id to value.
     */
    public static ApiResponse setSetting(int id, String value, ResultCallback<ApiResponse> callback) {
        // The setting id itself is the cmd, so any int goes out unchecked; an unknown id is
        // answered, if at all, by the dashcam's status.
        return send(id, value, null, ApiResponse.class, callback);
    }

    public static ApiResponse setWifiSsid(String ssid, ResultCallback<ApiResponse> callback) {
        return send(CMD_SET_WIFI_SSID, null, ssid, ApiResponse.class, callback);
    }

    public static ApiResponse setWifiPassword(String password, ResultCallback<ApiResponse> callback) {
        return send(CMD_SET_WIFI_PASSWORD, null, password, ApiResponse.class, callback);
    }

    public static ApiResponse restartWifi(ResultCallback<ApiResponse> callback) {
        return send(CMD_RESTART_WIFI, null, null, ApiResponse.class, callback);
    }

    public static ApiResponse format(ResultCallback<ApiResponse> callback) {
        return send(CMD_FORMAT, null, null, ApiResponse.class, callback);
    }

    public static ApiResponse factoryReset(ResultCallback<ApiResponse> callback) {
        return send(CMD_FACTORY_RESET, null, null, ApiResponse.class, callback);
    }

    public static StorageInfo queryFreeSpace(ResultCallback<StorageInfo> callback) {
        return send(CMD_FREE_SPACE, null, null, StorageInfo.class, callback);
    }

    /**
     * Sends one command. A sync callback gets the reply here and it is returned, never null: a
     * failed request gives a reply of the type whose isDvr() is false. Otherwise the request runs
     * on a worker thread and null is returned.
     */
    public static <T extends ApiResponse> T send(final int cmd, final String par, final String str, final Class<T> type, final ResultCallback<T> callback) {
        // A sync callback blocks the caller for the whole request; on Android's main thread the
        // network call throws, and request's catch turns that into a failed reply.
        if (callback.sync) {
            return request(cmd, par, str, type, callback);
        }
        // The worker's return value is dropped, so its result reaches only the callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request(cmd, par, str, type, callback);
            }
        });
        return null;
    }

    public static <T extends ApiResponse> T request(int cmd, String par, String str, Class<T> type, ResultCallback<T> callback) {
        T reply;
        try {
            // The type needs a public no-argument constructor; otherwise this throws
            // IllegalArgumentException before any request is made.
            reply = type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        try {
            // cmd 2001 with par "1" gives the HTTP URL plus /?custom=1&cmd=2001&par=1; a null par
            // or str leaves its part out entirely.
            String url = DvrConnector.getHttpUrl() + "/?custom=1&cmd=" + cmd
                    + (par == null ? "" : "&par=" + URLEncoder.encode(par, "UTF-8"))
                    + (str == null ? "" : "&str=" + URLEncoder.encode(str, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // try-with-resources closes the stream and the finally disconnects, whether parsing
            // succeeds or throws.
            try (InputStream in = connection.getInputStream()) {
                // A body that isn't XML makes the parser throw, and that is caught below like a
                // network failure.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                reply.parse(root);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.d("DvrApi", "cmd " + cmd + " failed: " + e);
            // Marks the reply as not from the dashcam, which is how Heartbeat drops failed beats;
            // fields a subclass parse already filled are not cleared.
            reply.dvr = false;
            reply.code = -1;
            // String.valueOf gives "null" when the exception has no message.
            reply.message = String.valueOf(e.getMessage());
        }
        // The callback runs here, on the thread that ran request, before the reply is returned.
        if (reply.isSuccess()) callback.onResult(reply);
        else callback.onError(reply.code, reply.message);
        return reply;
    }
}

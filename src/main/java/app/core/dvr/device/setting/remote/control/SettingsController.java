/*
 * Sends one dashcam command per settings change and reports only through the callback, since every
 * reply DvrApi returns is dropped here. Each setter passes the chosen value unchanged as the
 * command's par under a fixed setting id. The Wi-Fi setters and the maintenance calls (restart,
 * format, reset, storage query) use DvrApi's own commands instead. Whether the callback runs on
 * the caller's thread or on a worker follows its sync flag, as DvrApi.send decides.
 */
package app.core.dvr.device.setting.remote.control;

import app.dvr.connect.DvrApi;
import app.dvr.core.base.net.api.client.ResultCallback;
import app.dvr.core.base.net.api.client.model.ApiResponse;
import app.dvr.core.base.net.api.client.model.StorageInfo;

/**
 * Changes the connected dashcam's settings, one call per settings row. Each option goes out with
 * the setting id DvrConnector.loadDeviceInfo reads for its attribute; a reply the dashcam refuses
 * reaches the callback's onError.
 */
public class SettingsController {

    public void setVideoResolution(String value, ResultCallback<ApiResponse> callback) {
        // The value is sent as par after URL encoding, so setVideoResolution("1", cb) requests
        // /?custom=1&cmd=2007&par=1; nothing here checks the value first.
        DvrApi.setSetting(2007, value, callback);
    }

    public void setPhotoResolution(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(1002, value, callback);
    }

    public void setGsensor(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(2011, value, callback);
    }

    public void setLoopingVideo(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(2002, value, callback);
    }

    public void setSoundIndicator(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(3038, value, callback);
    }

    public void setWdr(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(2004, value, callback);
    }

    public void setAutoRecord(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(2012, value, callback);
    }

    public void setGuardFps(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(3040, value, callback);
    }

    public void setGuardDuration(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(3041, value, callback);
    }

    public void setParkGsensor(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(8006, value, callback);
    }

    public void setParkGuard(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(8005, value, callback);
    }

    public void setMoviePark(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(2003, value, callback);
    }

    public void setMotionDetect(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(2006, value, callback);
    }

    public void setTimestamp(String value, ResultCallback<ApiResponse> callback) {
        DvrApi.setSetting(2008, value, callback);
    }

    /**
     * The SSID goes as str, not par, and is URL-encoded, so a space in it becomes a plus sign.
     */
    public void setWifiSsid(String ssid, ResultCallback<ApiResponse> callback) {
        DvrApi.setWifiSsid(ssid, callback);
    }

    /**
     * Sent as str in the query string, like the SSID.
     */
    public void setWifiPassword(String password, ResultCallback<ApiResponse> callback) {
        DvrApi.setWifiPassword(password, callback);
    }

    public void restartWifi(ResultCallback<ApiResponse> callback) {
        DvrApi.restartWifi(callback);
    }

    /**
     * Sets the dashcam's date, then its time; the callback hears the time's reply, or the date's
     * error.
     */
    public void syncTime(final ResultCallback<ApiResponse> callback) {
        // The date callback is async, so the date request runs on a worker and the time request is
        // sent only from its onResult; the two can't arrive out of order, and a failed date means
        // no time request at all.
        DvrApi.syncDate(new ResultCallback<ApiResponse>() {
            @Override
            public void onResult(ApiResponse result) {
                // The time is formatted when this request is built, after the date reply, so the
                // date round trip doesn't make it stale; the caller's own sync flag decides
                // whether this second request blocks the worker thread.
                DvrApi.syncTime(callback);
            }

            @Override
            public void onError(int code, String message) {
                // The date failure is passed on unchanged, with code -1 and the exception text
                // when the request itself failed.
                callback.onError(code, message);
            }
        });
    }

    public void formatSdCard(ResultCallback<ApiResponse> callback) {
        DvrApi.format(callback);
    }

    public void factoryReset(ResultCallback<ApiResponse> callback) {
        DvrApi.factoryReset(callback);
    }

    /**
     * The reply is parsed as StorageInfo, so the callback receives that type rather than a plain
     * ApiResponse.
     */
    public void getStorageInfo(ResultCallback<StorageInfo> callback) {
        DvrApi.queryFreeSpace(callback);
    }
}

/*
 * Returns the same constant string on every call.
 */
package dashcam.common.app.core.session;

/**
 * This app's device code; it names the device's data folders.
 */
public class DeviceCode {
    public static String code() {
        return "novatek";
    }
}

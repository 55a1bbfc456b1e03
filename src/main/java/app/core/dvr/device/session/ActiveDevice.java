package app.core.dvr.device.session;

/**
 * The dashcam now connected.
 */
public class ActiveDevice {
    /** Its key, the device id DvrConnector reads at connect; data saved per device is filed under it. */
    public static String deviceKey;
}

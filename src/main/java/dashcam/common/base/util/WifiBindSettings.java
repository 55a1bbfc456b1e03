/*
 * Keeps one boolean preference, wifi_bind_compat_mode, in SpUtils' default store. isCompatMode
 * reads it and gives false when it was never written, and setCompatMode overwrites it.
 */
package dashcam.common.base.util;

import app.util.SpUtils;

/**
 * Whether the app binds its traffic to the dashcam's Wi-Fi in compat mode (a network request)
 * instead of binding to the connected Wi-Fi network directly.
 */
public class WifiBindSettings {
    public static boolean isCompatMode() {
        return SpUtils.getDefault().getBoolean("wifi_bind_compat_mode", false);
    }

    public static void setCompatMode(boolean compatMode) {
        SpUtils.getDefault().putBoolean("wifi_bind_compat_mode", compatMode);
    }
}

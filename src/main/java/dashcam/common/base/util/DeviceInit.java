/*
 * Gives start-up code one static call, init, that only runs RomInfo.ensureInstance.
 */
package dashcam.common.base.util;

import app.util.RomInfo;

/**
 * Reads what the phone's system is once, for the Wi-Fi help that depends on it.
 */
public class DeviceInit {
    public static void init() {
        RomInfo.ensureInstance();
    }
}

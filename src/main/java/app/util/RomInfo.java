/*
 * Detects the device's system variant from build.prop keys and reads two vendor network settings.
 * The single instance is built on the first isEmui or isMiui call through ensureInstance, so
 * build.prop is read only once; the settings readers go through AppHolder's Application.
 */
package app.util;

import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class RomInfo {
    public static RomInfo instance;
    public boolean isMiui;
    public boolean isEmui;
    public boolean isFlyme;

    public RomInfo() {
        Properties prop = new Properties();
        // On an IOException nothing was set yet, so all three flags keep their default false.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            prop.load(in);
            isMiui = (prop.containsKey("ro.miui.ui.version.code")) || (prop.containsKey("ro.miui.ui.version.name")) || (prop.containsKey("ro.miui.ui.version.name"));

            isEmui = (prop.containsKey("ro.build.version.emui")) || (prop.containsKey("ro.build.hw_emui_api_level")) || (prop.containsKey("ro.miui.internal.storage"));

            isFlyme = (prop.containsKey("persist.sys.use.flyme.icon")) || (prop.containsKey("ro.meizu.setupwizard.flyme")) || (prop.containsKey("ro.flyme.published"));
            // When no dedicated key matched, isFlyme is also set if ro.build.display.id contains
            // the checked substring, matched case-sensitively.
            if ((!isFlyme) && (prop.containsKey("ro.build.display.id"))) {
                String displayId = prop.getProperty("ro.build.display.id");
                if ((!TextUtils.isEmpty(displayId)) && (displayId.contains("Flyme"))) {
                    isFlyme = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            isMiui = false;
        }
    }

    public static int getDataAndWifiRoam() {
        // Settings.System.getInt returns the given default, -1, when the key is absent or not an
        // integer; WifiAssistDialog treats 1 as enabled.
        return Settings.System.getInt(AppHolder.getApplication().getContentResolver(), "data_and_wifi_roam", -1);
    }

    public static int getSmartNetworkSwitch() {
        return Settings.System.getInt(AppHolder.getApplication().getContentResolver(), "smart_network_switching", -1);
    }

    public static boolean isEmui() {
        ensureInstance();
        return instance.isEmui;
    }

    public static boolean isMiui() {
        ensureInstance();
        return instance.isMiui;
    }

    public static void ensureInstance() {
        if (null == instance) instance = new RomInfo();
    }
}

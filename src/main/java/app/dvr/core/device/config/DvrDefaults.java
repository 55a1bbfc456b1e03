/*
 * Compile-time constants; Java inlines such values into the code that reads them, so changing one
 * needs that code recompiled too.
 */
package app.dvr.core.device.config;

/**
 * The dashcam's factory network defaults.
 */
public class DvrDefaults {
    /** The dashcam's own address on its Wi-Fi. */
    public static final String DEFAULT_IP = "192.168.1.254";
    public static final String NET_BRIDGE_SUFFIX = "novatek";
    public static final boolean NET_BRIDGE_ENABLED = false;
}

/*
 * Gives the fixed name of the preference file, the same string on every call.
 */
package app.dvr.core.base.prefs;

/**
 * Names of the app's preference files.
 */
public class PrefNames {
    public static String prefsFileName() {
        return "dvr_prefs";
    }
}

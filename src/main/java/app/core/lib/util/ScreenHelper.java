/*
 * Keeps one current helper and one full-screen flag for the whole app, both static, so attach on a
 * new screen replaces the last helper and resets the flag. The helper's window flags are added on
 * enterFullScreen and cleared on exitFullScreen, while its system UI flags are applied at attach
 * and again on entering.
 */
package app.core.lib.util;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Full-screen display of one screen: its system UI flags hide the system bars, and its window
 * flags are added while in full screen (landscape).
 */
public class ScreenHelper {
    public static ScreenHelper current;
    public static boolean fullScreen;

    public final Activity activity;
    public final int systemUiFlags;
    public final int windowFlags;

    public ScreenHelper(Activity activity, int systemUiFlags, int windowFlags) {
        this.activity = activity;
        this.systemUiFlags = systemUiFlags;
        this.windowFlags = windowFlags;
    }

    /**
     * Hides the activity's system bars and makes it the screen the static checks read.
     */
    public static ScreenHelper attach(Activity activity, int systemUiFlags, int windowFlags) {
        current = new ScreenHelper(activity, systemUiFlags, windowFlags);
        fullScreen = false;
        current.hideSystemUi();
        return current;
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static boolean isLandscape() {
        // False when no screen is attached; otherwise the attached activity's current
        // configuration decides.
        return current != null && current.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void enterFullScreen() {
        fullScreen = true;
        activity.getWindow().addFlags(windowFlags);
        hideSystemUi();
    }

    public void exitFullScreen() {
        fullScreen = false;
        // The system UI flags are left as they are; only the window flags are removed.
        activity.getWindow().clearFlags(windowFlags);
    }

    public void hideSystemUi() {
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }
}

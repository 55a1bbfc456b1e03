/*
 * Wraps one activity. lock requests SCREEN_ORIENTATION_LOCKED, which holds whatever orientation
 * the activity shows now, and unlock requests UNSPECIFIED, which hands the choice back to the
 * system. The locked flag follows only these two calls, so an orientation set elsewhere on the
 * activity does not change it.
 */
package shared.core.support.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Holds an activity in the screen orientation it is in, and lets it turn again.
 */
public class OrientationHelper {
    public final Activity activity;
    public boolean locked;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
    }

    public static OrientationHelper create(Activity activity) {
        return new OrientationHelper(activity);
    }

    /**
     * Locking the current orientation works on every Android version the app runs on.
     */
    public static boolean isSupported() {
        return true;
    }

    public void lock() {
        locked = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void unlock() {
        locked = false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public boolean isLocked() {
        return locked;
    }
}

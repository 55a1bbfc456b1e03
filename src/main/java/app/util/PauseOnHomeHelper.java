/*
 * Wraps an Activity to react to the Home key: while pauseOnHome is true (its default),
 * onHomePressed sends a local pause broadcast and, when the AppSettings auto-finish option is on,
 * finishes the activity unless it is already finishing. setPauseOnHome turns this behaviour off or
 * on.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dashcam.common.app.core.session.AppSettings;

public class PauseOnHomeHelper {
    public Activity activity;
    public boolean pauseOnHome = true;

    public PauseOnHomeHelper(Activity activity) {
        this.activity = activity;
    }

    public static PauseOnHomeHelper wrap(Activity activity) {
        return new PauseOnHomeHelper(activity);
    }

    public void onHomePressed() {
        if (pauseOnHome) {
            Intent pause = new Intent("com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(pause);
            if (AppSettings.getInstance().isAutoFinish()) {
                if (!activity.isFinishing()) activity.finish();
            }
        }
    }

    public void setPauseOnHome(boolean enabled) {
        pauseOnHome = enabled;
    }
}

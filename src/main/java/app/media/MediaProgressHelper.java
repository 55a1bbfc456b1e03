/*
 * The receiver lives from the constructor to stop(), so a helper that is never stopped keeps the
 * activity and the cancel action reachable from the broadcast manager.
 */
package app.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Watches a running batch: the home-key pause request (PauseOnHomeHelper's ACTION_PAUSE_BY_HOME
 * broadcast) cancels it, until stop().
 */
public class MediaProgressHelper {
    public final Activity activity;
    public final BroadcastReceiver pauseReceiver;

    public MediaProgressHelper(Activity activity, final Runnable onCancel) {
        this.activity = activity;
        pauseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on every matching broadcast, so a second pause request runs onCancel again.
                onCancel.run();
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(pauseReceiver,
                new IntentFilter("com.quarero.lib.dr.res.utils.ACTION_PAUSE_BY_HOME"));
    }

    public void stop() {
        // Call once per helper; it pairs with the register in the constructor.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(pauseReceiver);
    }
}

/*
 * Broadcasts a status update inside the app, putting the running flag and message into a local
 * intent. It sends through AppHolder's Application, so it needs no Context, and only in-process
 * receivers see it.
 */
package app.util;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DrNotifier {
    public static void sendNotify(boolean isRunning, String msg) {
        Intent notify = new Intent("DrHelper.ACTION_DR_NOTIFY");
        notify.putExtra("notify_refresh", isRunning);
        notify.putExtra("notify_msg", msg);
        LocalBroadcastManager.getInstance(AppHolder.getApplication()).sendBroadcast(notify);
    }
}

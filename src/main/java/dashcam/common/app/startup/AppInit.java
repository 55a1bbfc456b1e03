/*
 * init sets up the DvrConnector handler on every call, but it builds and registers the share
 * receiver only once, guarded by the static field. The receiver listens on the app-local broadcast
 * bus and turns each share broadcast into a system share chooser.
 */
package dashcam.common.app.startup;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dvr.connect.DvrConnector;
import app.util.AppHolder;

import java.io.File;

/**
 * The app's one-time start, run on the main thread before any connect.
 */
public class AppInit {
    /**
     * Hears AppUtils.shareToSns and hands the file (image or video, as SNS_IS_VIDEO says) to the
     * system's share chooser.
     */
    public static BroadcastReceiver shareReceiver;

    public static void init() {
        DvrConnector.initHandler();
        if (shareReceiver != null) return;
        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Application app = AppHolder.getApplication();
                // If the SNS_MEDIA extra is missing, new File throws NullPointerException.
                File file = new File(intent.getStringExtra("SNS_MEDIA"));
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType(intent.getBooleanExtra("SNS_IS_VIDEO", false) ? "video/*" : "image/*");
                // FileProvider turns the path into a content URI under a fixed authority, which
                // must match a provider declared for the app; the read grant lets the chosen app
                // open it.
                send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, "com.quarero.dr.novatek.bs.en", file));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Started from the Application rather than an activity, so FLAG_ACTIVITY_NEW_TASK
                // is required.
                app.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        LocalBroadcastManager.getInstance(AppHolder.getApplication()).registerReceiver(shareReceiver,
                new IntentFilter("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS"));
    }
}

/*
 * Handles the cancel action of the download progress dialog. It sets the photo activity's
 * cancelled flag so DownloadCallback.onComplete shows the canceled toast, stops the running
 * download, retitles the dialog to a canceling text and logs an analytics event.
 */
package com.quarero.app.common.medialist;

import android.content.DialogInterface;

import com.quarero.dr.novatek.bs.en.R;

import app.media.data.Cancelable;
import app.shared.common.analytics.AnalyticsEvent;
import app.shared.common.analytics.tracker.Analytics;

public class DownloadCancelListener implements DialogInterface.OnClickListener {

    public final Cancelable cancelable;

    public final DownloadCallback callback;

    public DownloadCancelListener(DownloadCallback callback, Cancelable cancelable) {
        this.callback = callback;
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.cancelled = true;
        cancelable.cancel();
        callback.progressDialog.setTitle(R.string.canceling);
        Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_DOWNLOAD_CANCEL);
    }
}

/*
 * Reports progress and outcome for a photo download started by PlayPhotoActivity. onStart opens a
 * non-cancelable progress dialog wired to DownloadCancelListener, and onItemStart and onProgress
 * update its message and percentage. onComplete shows the result, and onFinished dismisses the
 * dialog. On success the activity is marked for refresh and the pager is rebuilt, so the page
 * reloads from the saved file.
 */
package com.quarero.app.common.medialist;

import android.os.Handler;

import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;

import app.media.data.Cancelable;
import app.media.data.MediaDataAccess;
import dashcam.common.base.dialog.DownloadProgressDialog;

import java.util.List;

public class DownloadCallback extends MediaDataAccess.DownloadCallback {

    public DownloadProgressDialog progressDialog;

    public final PlayPhotoActivity activity;

    public DownloadCallback(PlayPhotoActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        // Leaves the dialog alone once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public void onComplete(List<MediaItem> items, List<MediaItem> success, String toast) {
        if (success.size() == 0) {
            if (activity.cancelled) {
                activity.showToast(activity.getString(R.string.download_canceled));
            } else {
                // A failure that was not cancelled shows the message string passed in by
                // MediaDataAccess unchanged.
                activity.showToast(toast);
            }
            activity.updateCurrentItem();
        } else {
            onSuccess(success);
        }
    }

    @Override
    public void onSuccess(List<MediaItem> success) {
        activity.needRefresh = true;
        activity.showToast(activity.getString(R.string.download_succeed));
        // getItemPosition returns POSITION_NONE, so this re-instantiates the pages and the
        // downloaded photo is then loaded from downloadDir.
        activity.adapter.notifyDataSetChanged();
        activity.updateCurrentItem();
    }

    @Override
    public void onStart(List<MediaItem> items, Cancelable cancelable) {
        progressDialog = new DownloadProgressDialog(activity.activity, activity.getString(R.string.downloading_files));
        progressDialog.setCancelable(false);
        progressDialog.setCancelListener(new DownloadCancelListener(this, cancelable));
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    public void onItemStart(MediaItem currentItem, List<MediaItem> items) {
        // Position is 1-based: the second of three items shows 2 and 3. If currentItem is not in
        // items, indexOf gives -1 and the position shows as 0.
        progressDialog.setMessage(activity.getString(R.string.downloading_files_, items.indexOf(currentItem) + 1, items.size()));
        progressDialog.setProgress(0);
    }

    @Override
    public void onProgress(long current, long total) {
        // Percentage in float math: 512 of 2048 bytes gives 512 * 100 / 2048 = 25. If total is 0,
        // the division yields infinity or NaN, which the int cast turns into Integer.MAX_VALUE or
        // 0.
        progressDialog.setProgress((int) (current * 100.0F / total));
    }
}

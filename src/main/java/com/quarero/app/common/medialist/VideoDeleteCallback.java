package com.quarero.app.common.medialist;

import android.os.Handler;
import android.widget.TextView;

import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;

import app.media.data.Cancelable;
import app.media.data.MediaDataAccess;
import dashcam.common.base.dialog.AppDialogs;

import java.util.List;

/**
 * Drives delete progress through the DownloadCallback hooks. It shows a dialog whose only button
 * cancels. On success it drops the item from the activity's list and moves playback on.
 */
public class VideoDeleteCallback extends MediaDataAccess.DownloadCallback {

        public final PlayVideoActivity activity;
        /**
         * The same single-item list handed to delete.
         */
        public final List deleteItems;
        public AppDialogs progressDialog;
        public TextView progressText;

        public VideoDeleteCallback(PlayVideoActivity activity, Handler h, List deleteItems) {
            super(h);
            this.activity = activity;
            this.deleteItems = deleteItems;
        }

        @Override
        public void onStart(List<MediaItem> itemList, Cancelable cancelable) {
            AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(activity.hostActivity);
            builder.setMessage(R.string.deleting_files);
            // The positive button is the cancel action.
            builder.setPositiveButton(R.string.cancel, new CancelListener(this, cancelable));
            progressDialog = builder.create();
            progressText = progressDialog.getMessageView();

            progressDialog.show();
        }

        @Override
        public void onItemStart(MediaItem item, List<MediaItem> itemList) {
            progressText.setText(R.string.deleting_files);
        }

        @Override
        public void onFinished() {
            // Skips dismissing once the activity is closing.
            if (activity.isFinishing()) return;
            progressDialog.dismiss();
        }

        @Override
        public void onComplete(List<MediaItem> finishedItems, List<MediaItem> succeedItems,
                               String errorMessage) {
            // An empty success list means canceled or failed. cancelRequested tells which.
            if (succeedItems.size() == 0) {
                if (activity.cancelRequested) {
                    activity.showToastOnUiThread(activity.getString(R.string.delete_canceled));
                } else {
                    activity.showToastOnUiThread(activity.getString(R.string.delete_failed));
                }
            } else {
                onSuccess(succeedItems);
            }
        }

        @Override
        public void onSuccess(List<MediaItem> items) {
            activity.showToastOnUiThread(activity.getString(R.string.delete_succeed));
            // The list must shrink before playNextItem so its clamping sees the new size.
            // currentItem is deleteItems' only element, so the second removal finds nothing more.
            activity.mediaList.removeAll(deleteItems);
            activity.needRefresh = true;
            activity.mediaList.remove(activity.currentItem);
            activity.playNextItem();
        }
    }

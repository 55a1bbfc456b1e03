/*
 * Reports the progress and outcome of a delete request made through MediaDataAccess. onStart
 * builds and shows a progress dialog with a cancel button, and onItemStart resets its text.
 * onComplete chooses a toast or the success path, and onFinished dismisses the dialog. The outer
 * class edits PlayPhotoActivity's public list, adapter and index fields directly, and the nested
 * VideoDeleteCallback does the same for PlayVideoActivity. The dialog and its text view are only
 * created in onStart, so the other callbacks that touch them rely on onStart having run.
 */
package com.quarero.app.common.medialist;

import android.os.Handler;
import android.widget.TextView;

import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;

import app.media.data.Cancelable;
import app.media.data.MediaDataAccess;
import dashcam.common.base.dialog.AppDialogs;

import java.util.List;

public class DeleteCallback extends MediaDataAccess.DownloadCallback {

    public AppDialogs progressDialog;

    public TextView progressText;

    /**
     * The list handed to deleteItems by the activity; onSuccess removes these items, not the list
     * that MediaDataAccess passes back.
     */
    public final List deletedItems;

    public final PlayPhotoActivity activity;

    public DeleteCallback(PlayPhotoActivity activity, Handler handler, List deletedItems) {
        super(handler);
        this.activity = activity;
        this.deletedItems = deletedItems;
    }

    @Override
    public void onFinished() {
        // onSuccess finishes the activity through onBackPressed when no photos remain, so the
        // dialog is left alone once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public void onComplete(List<MediaItem> items, List<MediaItem> deleted, String toast) {
        // An empty success list means nothing was deleted; activity.cancelled, which
        // DeleteCancelListener sets, separates a user cancellation from a failure.
        if (deleted.size() == 0) {
            if (activity.cancelled) {
                activity.showToast(activity.getString(R.string.delete_canceled));
            } else {
                activity.showToast(activity.getString(R.string.delete_failed));
            }
        } else {
            onSuccess(deleted);
        }
        // Runs in every outcome, so on success the name and download state are refreshed a second
        // time after onSuccess.
        activity.updateCurrentItem();
    }

    @Override
    public void onSuccess(List<MediaItem> deleted) {
        activity.needRefresh = true;
        activity.showToast(activity.getString(R.string.delete_succeed));
        // adapter.items is the same list object as activity.mediaItems (both come from onCreate),
        // so this call already shrinks mediaItems; notifyDataSetChanged with POSITION_NONE then
        // rebuilds every page.
        activity.adapter.removeItems(deletedItems);
        activity.mediaItems.removeAll(deletedItems);
        // With photos left, the pager's position after the rebuild picks the new current item.
        // With none left, currentItem still points at the deleted photo, and onBackPressed returns
        // its name as LAST_NAME.
        if (activity.adapter.getCount() > 0) {
            activity.currentIndex = activity.viewPager.getCurrentItem();
            activity.currentItem = activity.mediaItems.get(activity.currentIndex);
            activity.updateCurrentItem();
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    public void onStart(List<MediaItem> items, Cancelable cancelable) {
        // activity.activity is the PlayPhotoActivity itself, assigned in onCreate.
        AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(activity.activity);
        builder.setTitle(R.string.deleting_files);
        // The only button is labelled cancel; the listener receives this callback so it can reach
        // the activity and progressText.
        builder.setPositiveButton(R.string.cancel, new DeleteCancelListener(this, cancelable));
        progressDialog = builder.create();
        progressText = progressDialog.getMessageView();
        progressDialog.show();
    }

    @Override
    public void onItemStart(MediaItem currentItem, List<MediaItem> items) {
        progressText.setText(R.string.deleting_files);
    }

    /**
     * Follows the same delete flow for PlayVideoActivity, but the dialog text is set as the
     * message instead of the title, and toasts go through showToastOnUiThread.
     */
    public static class VideoDeleteCallback extends MediaDataAccess.DownloadCallback {

        public final PlayVideoActivity activity;
        public final List deleteItems;
        public AppDialogs progressDialog;
        public TextView progressText;

        public VideoDeleteCallback(PlayVideoActivity activity, Handler handler, List deleteItems) {
            super(handler);
            this.activity = activity;
            this.deleteItems = deleteItems;
        }

        @Override
        public void onStart(List<MediaItem> itemList, Cancelable cancelable) {
            AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(activity.hostActivity);
            builder.setMessage(R.string.deleting_files);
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
            // Leaves the dialog alone once the activity is finishing.
            if (activity.isFinishing()) return;
            progressDialog.dismiss();
        }

        @Override
        public void onComplete(List<MediaItem> finishedItems, List<MediaItem> succeedItems,
                               String errorMessage) {
            // With no successful deletions, activity.cancelRequested decides between the canceled
            // toast and the failed toast.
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
            activity.mediaList.removeAll(deleteItems);
            activity.needRefresh = true;
            // Besides the requested items, the item that is playing is also taken out of mediaList
            // before playback moves on to the next item.
            activity.mediaList.remove(activity.currentItem);
            activity.playNextItem();
        }
    }
}

/*
 * Runs an automatic download of urgent videos as soon as the presenter is constructed. A wait
 * dialog is shown first, then AppSettings prepares the download, the remote media list is loaded,
 * and MediaDataAccess downloads the items through ConnectingDownloadCallback, which drives its own
 * progress dialog. Every failure, empty result or completion path ends by calling
 * activity.onAutoDownloadFinished, and the wait dialog is closed on each of those paths.
 * Cancelling goes through CancelDownloadListener, which sets a one-element flag array that the
 * callback reads later to pick its failure message. Dialog work is posted to the UI thread through
 * runOnUiThread.
 */
package app.tima.wifi;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quarero.app.common.connect.ConnectingActivity;
import com.quarero.app.common.medialist.beans.MediaItem;

import app.shared.common.analytics.AnalyticsEvent;
import app.shared.common.analytics.tracker.Analytics;
import dashcam.common.base.dialog.ActivityDialog;
import dashcam.common.base.dialog.DownloadProgressDialog;
import app.util.ToastUtils;
import dashcam.common.app.core.session.AppSettings;
import app.media.data.Cancelable;
import app.media.data.MediaDataAccess;
import app.media.data.MediaListCallback;

import java.util.List;

public class ConnectingPresenter {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter. It is handed to both the list callback and the download callback.
     */
    private Handler handler;
    private ConnectingActivity activity;
    /**
     * Created lazily on the first showDialog and reused after that. It is only touched inside
     * runOnUiThread blocks.
     */
    private ActivityDialog dialog;

    /**
     * The whole chain starts from here, so creating a presenter is enough to begin the
     * auto-download.
     */
    public ConnectingPresenter(ConnectingActivity activity) {
        this.activity = activity;
        handler = new Handler();
        prepareAutoDownload();
    }

    public void showToast(String text) {
        ToastUtils.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * First step of the chain. On success it moves on to loadRemoteList and leaves the wait dialog
     * open. On failure it reports the error, closes the dialog and ends the flow.
     */
    private final void prepareAutoDownload() {
        showDialog();

        AppSettings.getInstance().prepareAutoDownload(new AppSettings.AutoDownloadListener() {
            @Override
            public void onSuccess() {
                Log.d("EventAutoDownloadActivity", "prepareAutoDownload onSuccess");
                loadRemoteList();
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d("EventAutoDownloadActivity", "prepareAutoDownload onFailure:" + errorMsg);
                // A null or empty errorMsg falls back to the fixed message.
                if (TextUtils.isEmpty(errorMsg)) {
                    showToast("无法自动下载紧急视频");
                } else {
                    showToast(errorMsg);
                }
                dismissDialog();
                activity.onAutoDownloadFinished();
            }
        });
    }

    /**
     * Second step. A loaded list, which may be null or empty, goes on to downloadUrgent. A failure
     * ignores errorMsg, shows a fixed message and ends the flow.
     */
    private final void loadRemoteList() {
        AppSettings.getInstance().loadRemoteMediaList(new MediaListCallback(handler) {

            @Override
            public void onLoaded(final List<MediaItem> items) {
                Log.d("EventAutoDownloader", "loadRemote::onLoaded:" + items);
                downloadUrgent(items);
            }

            @Override
            public void onFailed(String errorMsg) {
                showToast("无法获取紧急视频");
                dismissDialog();
                activity.onAutoDownloadFinished();
            }
        });
    }

    /**
     * Final step. It stops early, closing the wait dialog and reporting the finish, when the list
     * is null or empty or when MediaDataAccess has no instance; the missing-instance case shows no
     * toast. Otherwise the wait dialog stays open until the callback's onFinished.
     */
    private final void downloadUrgent(final List<MediaItem> items) {
        if (items == null || items.size() == 0) {
            showToast("没有急视频");
            dismissDialog();
            activity.onAutoDownloadFinished();
            return;
        }
        final MediaDataAccess access = MediaDataAccess.getInstance();
        if (access == null) {
            Log.d("EventAutoDownloader", "MediaDataAccess is gone!");
            dismissDialog();
            activity.onAutoDownloadFinished();
            return;
        }

        // A one-element array shared by reference. CancelDownloadListener writes it through the
        // callback, and onFailed reads it to tell a user cancel from a real error.
        final boolean[] cancelFlag = {false};
        access.downloadItems(items, true, new ConnectingDownloadCallback(this, handler, cancelFlag));
    }

    /**
     * Does nothing if the activity is already finishing. Dismissing before showing lets the reused
     * instance be shown whether or not it is currently visible.
     */
    private final void showDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new ActivityDialog(activity, null);
                }
                dialog.dismiss();
                dialog.show();
            }
        });
    }

    /**
     * Any exception from dismissing, for example after the window is gone, is swallowed so the
     * flow can still finish.
     */
    private final void dismissDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Owns the progress dialog, which is created in onStart. onProgress and onItemStart rely on
     * onStart having run first, because progressDialog is null until then.
     */
    class ConnectingDownloadCallback extends MediaDataAccess.DownloadCallback {

        private DownloadProgressDialog progressDialog;
        private final ConnectingPresenter presenter;
        private final boolean[] cancelFlag;

        public ConnectingDownloadCallback(ConnectingPresenter presenter, Handler handler, boolean[] cancelFlag) {
            super(handler);
            this.presenter = presenter;
            this.cancelFlag = cancelFlag;
        }

        @Override
        public void onStart(List<MediaItem> allItems, Cancelable cancelable) {
            progressDialog = new DownloadProgressDialog(presenter.activity, "正在下载...");
            progressDialog.setCancelable(false);
            progressDialog.setCancelListener(new CancelDownloadListener(this, cancelable));
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        public void onProgress(long loadedBytes, long totalBytes) {
            // Percentage of the current item. For example, 512 of 2048 bytes gives 25. If
            // totalBytes is 0, the float result is NaN or infinite, and the int cast turns that
            // into 0 or Integer.MAX_VALUE.
            progressDialog.setProgress((int) ((((float) loadedBytes) * 100.0f) / ((float) totalBytes)));
        }

        @Override
        public void onItemStart(MediaItem item, List<MediaItem> allItems) {
            // Shows a 1-based position: the third of five items reads "3/5". indexOf uses equals,
            // so an item equal to an earlier one shows the earlier position.
            progressDialog.setMessage("正在下载文件：" + (allItems.indexOf(item) + 1) + "/" + allItems.size());
            progressDialog.setProgress(0);
        }

        @Override
        public void onFailed(List<MediaItem> allItems, List<MediaItem> failedItems, String errorMsg) {
            // Both branches apply the same rule, so whether failedItems is empty does not change
            // the toast. Only cancelFlag decides between the cancel message and errorMsg.
            if (failedItems.size() != 0) {
                if (cancelFlag[0]) {
                    presenter.showToast("下载已取消");
                } else {
                    presenter.showToast(errorMsg);
                }
            } else if (cancelFlag[0]) {
                presenter.showToast("下载已取消");
            } else {
                presenter.showToast(errorMsg);
            }
            presenter.activity.onAutoDownloadFinished();
        }

        @Override
        public void onSuccess(List<MediaItem> items) {
            presenter.showToast("紧急视频下载完成");
            presenter.activity.onAutoDownloadFinished();
        }

        /**
         * Dialogs are closed here and not in onFailed or onSuccess. Errors from a progress dialog
         * that is already gone are ignored.
         */
        @Override
        public void onFinished() {
            presenter.dismissDialog();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Static nested class that can still read the callback's private fields because both live in
     * the same top-level class.
     */
    static class CancelDownloadListener implements DialogInterface.OnClickListener {

        private final ConnectingDownloadCallback callback;
        private final Cancelable cancelable;

        CancelDownloadListener(ConnectingDownloadCallback callback, Cancelable cancelable) {
            this.callback = callback;
            this.cancelable = cancelable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The flag is set before cancel() so that an onFailed caused by this cancellation
            // already sees it and shows the cancel message instead of errorMsg.
            callback.cancelFlag[0] = true;
            cancelable.cancel();
            callback.progressDialog.setMessage("正在取消...");
            Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_DOWNLOAD_CANCEL);
        }
    }

}

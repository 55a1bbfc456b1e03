/*
 * Runs the media lists and batch actions off the UI thread and reports back through the callback's
 * handler. List requests go to DvrApi's executor: the dashcam list comes from DvrApi.listFiles,
 * the phone list from the download folders MediaConfig names. Each batch action starts a Task
 * thread that works through a copy of the items one at a time, posts progress, and ends with one
 * summary. Downloads write to a .tmp file and rename it when done, and listLocal skips .tmp files,
 * so a half-done download never shows in the phone's list.
 */
package app.media.data;

import android.os.Handler;

import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;

import app.dvr.connect.DvrApi;
import app.dvr.core.base.net.api.client.ResultCallback;
import app.dvr.core.base.net.api.client.model.ApiResponse;
import app.dvr.core.base.net.api.client.model.MediaListResponse;
import app.media.model.MediaConfig;
import app.util.AppHolder;
import app.util.MediaUtils;
import app.util.StreamCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The media session's data: the dashcam's lists and files through DvrApi, and the downloads on
 * the phone. Every callback runs on its handler.
 */
public class MediaDataAccess {
    /**
     * Public and static; nothing in this class assigns it, so getInstance returns whatever was
     * stored here from outside.
     */
    public static MediaDataAccess instance;

    /**
     * The open session's data access, or null when no media session is open.
     */
    public static MediaDataAccess getInstance() {
        return instance;
    }

    /**
     * Passes null as page, so listFiles gets no paging counts.
     */
    public void loadRemote(int type, MediaListCallback cb) {
        loadList(cb, type, null, false);
    }

    /**
     * The next page: the counts say how many of the front camera's and the others' items are
     * already loaded.
     */
    public void loadRemotePage(int type, int frontCount, int otherCount, int pageSize, MediaListCallback cb) {
        // The counts go as one comma-joined string: front 20, others 15, page size 10 gives
        // "20,15,10".
        loadList(cb, type, frontCount + "," + otherCount + "," + pageSize, false);
    }

    public void loadLocal(boolean isVideo, MediaListCallback cb) {
        // type only carries the kind here: 1 for videos, 0 for photos, and listLocal checks just
        // for 1.
        loadList(cb, isVideo ? 1 : 0, null, true);
    }

    /**
     * Posts onRequestStart before the work is queued, so it comes before onLoaded or onFailed on
     * the same handler; all four callbacks run on cb.handler, never on the executor thread.
     */
    public void loadList(final MediaListCallback cb, final int type, final String page, final boolean local) {
        cb.handler.post(new Runnable() {
            public void run() {
                cb.onRequestStart();
            }
        });
        DvrApi.executor.execute(new Runnable() {
            public void run() {
                final List<MediaItem> items;
                final String error;
                if (local) {
                    items = listLocal(type == 1);
                    error = null;
                } else {
                    // listFiles returns the parsed reply directly; a failed reply's message
                    // becomes the error handed to onFailed.
                    MediaListResponse reply = DvrApi.listFiles(type, page, ResultCallback.<MediaListResponse>newSync());
                    items = reply.items;
                    error = reply.isSuccess() ? null : reply.message;
                }
                cb.handler.post(new Runnable() {
                    public void run() {
                        // onRequestEnd follows either branch, so a caller can end its loading
                        // state in one place.
                        if (error == null) cb.onLoaded(items);
                        else cb.onFailed(error);
                        cb.onRequestEnd();
                    }
                });
            }
        });
    }

    /**
     * The downloaded files of a kind, each with its file path as url and the name it had on the
     * dashcam.
     */
    public static List<MediaItem> listLocal(boolean isVideo) {
        // Needs an open session: with getInstance null, the getVideoKey or getPhotoKey call throws
        // NullPointerException.
        MediaConfig config = MediaConfig.getInstance();
        File[] files = new File(isVideo ? config.getVideoKey() : config.getPhotoKey()).listFiles();
        List<MediaItem> items = new ArrayList<>();
        // File.listFiles gives null when the folder does not exist yet or cannot be read, so such
        // a folder yields an empty list.
        if (files == null) return items;
        for (File file : files) {
            // Skips files still being downloaded, or left by a cancelled or failed download.
            if (file.getName().endsWith(".tmp")) continue;
            MediaItem item = new MediaItem();
            String[] parts = MediaUtils.splitName(file.getName());
            item.name = parts[parts.length - 1];
            // With more than one part from splitName, the first is taken as the time: parts
            // {"12345", "clip.mp4"} give time 12345 and name clip.mp4. A single part falls back to
            // the file's last-modified time; a first part that is not a number throws
            // NumberFormatException and ends the listing.
            item.time = parts.length > 1 ? Long.parseLong(parts[0]) : file.lastModified();
            // The absolute path serves as url, which deleteItems deletes directly for local items.
            item.url = file.getAbsolutePath();
            item.size = file.length();
            item.sizeStr = MediaUtils.formatSize(item.size);
            items.add(item);
        }
        MediaUtils.sortItems(items);
        return items;
    }

    /**
     * Downloads each item to its kind's folder: to name + ".tmp" while it runs, then renamed to
     * MediaUtils.getFilePath's name.
     */
    public void downloadItems(List<MediaItem> items, final boolean isVideo, DownloadCallback cb) {
        // Each item is one run call on the Task thread; a throw anywhere below fails only that
        // item.
        new Task(items, cb, R.string.download_succeed) {
            void run(MediaItem item) throws IOException {
                MediaConfig config = MediaConfig.getInstance();
                String dir = isVideo ? config.getVideoKey() : config.getPhotoKey();
                // Creates the kind's folder on first use; if it cannot be made, opening the temp
                // file below fails and the item counts as failed.
                new File(dir).mkdirs();
                // dir already ends in a separator, so this names e.g. .../Videos/A.MP4.tmp.
                File temp = new File(dir + item.name + ".tmp");
                HttpURLConnection connection = (HttpURLConnection) new URL(item.url).openConnection();
                // Connect and read both use DvrApi.TIMEOUT, so a stalled camera fails the item
                // instead of holding the batch.
                connection.setConnectTimeout(DvrApi.TIMEOUT);
                connection.setReadTimeout(DvrApi.TIMEOUT);
                // try-with-resources closes both streams even when the copy throws, and finally
                // disconnects after they are closed.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    // getContentLengthLong is -1 when the server sends no length, and that -1
                    // reaches onProgress as total.
                    final long total = connection.getContentLengthLong();
                    StreamCopier.copyWithProgress(in, out, new StreamCopier.ProgressListener() {
                        public void onProgress(long progress) {
                            // Throwing from the progress callback is how a cancel aborts a
                            // download mid-file; Task.run's catch covers it like any other
                            // failure, and the .tmp file stays behind.
                            if (cancelled) throw new IllegalStateException("canceled");
                            // Posts to cb.handler, so onProgress runs on the callback's thread,
                            // not on the download thread.
                            progress(progress, total);
                        }
                    });
                } finally {
                    connection.disconnect();
                }
                // renameTo returns false rather than throwing, so the check turns that into an
                // IOException and the item fails, leaving the .tmp file in place.
                if (!temp.renameTo(new File(MediaUtils.getFilePath(dir, item)))) throw new IOException("rename failed");
            }
        }.start();
    }

    /**
     * Deletes the dashcam's files through its command, or the phone's files.
     */
    public void deleteItems(int type, final boolean isLocal, List<MediaItem> items, DownloadCallback cb) {
        // For local items url is the file path listLocal set; for the dashcam's, its path part is
        // sent in the delete command.
        new Task(items, cb, R.string.delete_succeed) {
            void run(MediaItem item) throws IOException {
                if (isLocal) {
                    // File.delete gives false instead of throwing, so it is turned into an
                    // IOException to mark the item failed.
                    if (!new File(item.url).delete()) throw new IOException("delete failed");
                } else {
                    command(DvrApi.deleteFile(path(item), ResultCallback.<ApiResponse>newSync()));
                }
            }
        }.start();
    }

    /**
     * Lock and unlock go to the dashcam only, each sending the url's path part.
     */
    public void lockItems(List<MediaItem> items, DownloadCallback cb) {
        new Task(items, cb, R.string.lock_succeed) {
            void run(MediaItem item) throws IOException {
                command(DvrApi.lockFile(path(item), ResultCallback.<ApiResponse>newSync()));
            }
        }.start();
    }

    public void unlockItems(int type, List<MediaItem> items, DownloadCallback cb) {
        new Task(items, cb, R.string.unlock_succeed) {
            void run(MediaItem item) throws IOException {
                command(DvrApi.unlockFile(path(item), ResultCallback.<ApiResponse>newSync()));
            }
        }.start();
    }

    static String path(MediaItem item) throws IOException {
        return new URL(item.url).getPath();
    }

    /**
     * Turns a failed reply into an IOException carrying the camera's message, so it reaches
     * Task.run's catch like other failures.
     */
    static void command(ApiResponse reply) throws IOException {
        if (!reply.isSuccess()) throw new IOException(reply.message);
    }

    /**
     * One batch on its own thread: a cancel stops it before the next item and aborts a running
     * download; it completes with what succeeded.
     */
    public abstract static class Task extends Thread implements Cancelable {
        final List<MediaItem> items;
        final DownloadCallback cb;
        final int successText;
        /**
         * volatile because cancel is called from another thread while this thread reads the flag
         * between items and during copying.
         */
        volatile boolean cancelled;

        Task(List<MediaItem> items, DownloadCallback cb, int successText) {
            // A copy, so the caller may change its own list while the batch runs.
            this.items = new ArrayList<>(items);
            this.cb = cb;
            this.successText = successText;
        }

        abstract void run(MediaItem item) throws IOException;

        /**
         * Only sets the flag and returns at once; the current item stops at its next progress
         * callback or finishes, and the loop stops before the next one.
         */
        public void cancel() {
            cancelled = true;
        }

        void progress(final long bytes, final long total) {
            cb.handler.post(new Runnable() {
                public void run() {
                    cb.onProgress(bytes, total);
                }
            });
        }

        @Override
        public void run() {
            // onStart hands over this Task as the Cancelable, so the receiver can call cancel
            // later.
            cb.handler.post(new Runnable() {
                public void run() {
                    cb.onStart(items, Task.this);
                }
            });
            final List<MediaItem> succeeded = new ArrayList<>();
            for (final MediaItem item : items) {
                // Checked before each item only; items not reached are missing from succeeded and
                // so count as failed.
                if (cancelled) break;
                cb.handler.post(new Runnable() {
                    public void run() {
                        cb.onItemStart(item, items);
                    }
                });
                try {
                    run(item);
                    succeeded.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Success text only when every item succeeded: 3 items with 2 done gives
            // action_failed_try_again. An empty list has 0 of 0 and gets the success text.
            final String message = AppHolder.getApplication().getString(succeeded.size() == items.size() ? successText : R.string.action_failed_try_again);
            cb.handler.post(new Runnable() {
                public void run() {
                    // onComplete and onFinished run in one posted Runnable, so nothing else on
                    // that handler runs between them.
                    cb.onComplete(items, succeeded, message);
                    cb.onFinished();
                }
            });
        }
    }

    /**
     * Hears a batch on its handler: onStart, per item onItemStart and onProgress, then onComplete
     * and onFinished.
     */
    public static class DownloadCallback {
        public final Handler handler;

        public DownloadCallback(Handler handler) {
            this.handler = handler;
        }

        public void onStart(List<MediaItem> items, Cancelable cancelable) {
        }

        public void onItemStart(MediaItem item, List<MediaItem> items) {
        }

        public void onProgress(long bytes, long total) {
        }

        /**
         * Calls onSuccess when every item succeeded, else onFailed with the ones that did not.
         */
        public void onComplete(List<MediaItem> items, List<MediaItem> succeeded, String message) {
            // Comparing sizes is enough, since succeeded is filled only from items.
            if (succeeded.size() == items.size()) {
                onSuccess(succeeded);
            } else {
                // removeAll drops every item equal to a succeeded one by equals: for items A, B, C
                // with A and C done, failed is [B].
                List<MediaItem> failed = new ArrayList<>(items);
                failed.removeAll(succeeded);
                onFailed(items, failed, message);
            }
        }

        public void onSuccess(List<MediaItem> succeeded) {
        }

        public void onFailed(List<MediaItem> items, List<MediaItem> failed, String message) {
        }

        public void onFinished() {
        }
    }
}

/*
 * Helpers for a list of MediaItem entries and for saving pictures and videos into the shared DCIM
 * gallery. An item maps to its url when that file exists, otherwise to downloadDir + time +
 * "_tima_" + name, a name that splitName takes apart again. saveImage and saveVideo choose by OS
 * level: up to Q they write the file directly and broadcast a media scan; later they insert a
 * MediaStore row with IS_PENDING at 1, stream the bytes, then clear the flag. Checking-mode
 * broadcasts, size formatting and time parsing complete the set.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tima.constants.TimaCamPaths;

import com.quarero.app.common.medialist.beans.MediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class MediaUtils {

    public static HashMap<Integer, Boolean> flagCache = new HashMap<>();
    /**
     * formatSize replaces this shared instance on every call.
     */
    public static DecimalFormat sizeFormat = new DecimalFormat("#.00");

    public static String getFilePath(String downloadDir, MediaItem info) {
        // downloadDir must end with a separator, since none is added: "/dl/", time "123" and name
        // "a.mp4" give "/dl/123_tima_a.mp4".
        return isLocalFileExists(info) ? info.url : downloadDir + info.time + "_tima_" + info.name;
    }

    public static void deleteTempFiles(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            // Only direct children whose names end in ".tmp" are removed; subdirectories are not
            // searched, and failed deletes are ignored.
            File[] files = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir1, String filename) {
                    return filename.endsWith(".tmp");
                }
            });
            // listFiles returns null when the path is not a directory or cannot be listed.
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) f.delete();
        }
    }

    public static void sendEnterChecking(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MediaUtils.ACTION_ENTER_CHECKING"));
    }

    public static void sendExitChecking(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MediaUtils.ACTION_EXIT_CHECKING"));
    }

    public static String formatSize(long size) {
        // Thresholds are powers of 1024, and "#.00" always prints two decimals: 500 gives
        // "500.00B", 1536 gives 1536/1024 = 1.5, so "1.50K".
        if (size <= 0L) return "0KB";
        sizeFormat = new DecimalFormat("#.00");
        if (size < 1024L) return sizeFormat.format((double) size) + "B";
        if (size < 1024L * 1024L) return sizeFormat.format(size / 1024.0) + "K";
        if (size < 1024L * 1024L * 1024L) return sizeFormat.format(size / 1048576.0) + "M";
        return sizeFormat.format(size / 1073741824.0) + "G";
    }

    public static boolean hasTempFile(MediaItem info, String downloadDir) {
        // The partial file is named without the time prefix, e.g. "/dl/a.mp4.tmp" for name
        // "a.mp4".
        return new File(downloadDir + info.name + ".tmp").exists();
    }

    public static boolean isDownloaded(MediaItem info, String downloadDir) {
        if (isLocalFileExists(info)) return true;
        // getFilePath checks the url again, which is already known missing here, so the composed
        // download path is what gets tested.
        return new File(getFilePath(downloadDir, info)).exists();
    }

    public static boolean isLocalFileExists(MediaItem item) {
        try {
            // A null item or url throws inside the try and counts as not local.
            return new File(item.url).exists();
        } catch (Exception ignore) {
        }
        return false;
    }

    public static String[] splitName(String name) {
        // A null or empty name gives null. "#" takes precedence, so "123_tima_a.mp4" splits into
        // "123" and "a.mp4", while a name with both markers splits only on "#".
        if (TextUtils.isEmpty(name)) return null;
        if (name.contains("#")) return name.split("#");
        return name.split("_tima_");
    }

    @SuppressLint({"SimpleDateFormat"})
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static long parseTime(String time) {
        // Returns epoch milliseconds, or -1 for empty text or text that does not parse;
        // DateFormat.parse(String) may leave trailing text after a full match unread.
        if (TextUtils.isEmpty(time)) return -1L;
        try {
            return dateFormat.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }

    public static void sortItems(List<MediaItem> in) {
        // Sorts in place by MediaItem's natural ordering.
        Collections.sort(in);
    }

    // legacy media save
    public static boolean saveImageLegacy(Application app, Bitmap bitmap) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            // The timestamp has one-second resolution, so two saves in the same second target one
            // name and the second write replaces the first.
            File file = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + TimaCamPaths.folderName + "Images/" + TimaCamPaths.filePrefix + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg");
            // Creates any missing parent directories and throws IOException when it cannot.
            FileUtils.forceMkdirParent(file);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // JPEG at quality 100; the scan is only requested once compression reports
                // success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                    scanFile(app, file);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveImageToMediaStore(Application app, Bitmap bitmap) {
        ContentResolver contentResolver = app.getContentResolver();
        ContentValues contentValues = new ContentValues();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, TimaCamPaths.filePrefix + simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".jpg");

        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + TimaCamPaths.folderName + "Images/");
        // A pending row stays hidden from other apps until the flag is cleared after the write.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri != null) {
            try {
                OutputStream outputStream = contentResolver.openOutputStream(uri);
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                if (compressed) {
                    // The values are cleared so the update changes only IS_PENDING, which
                    // publishes the image.
                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(uri, contentValues, null, null);
                    return true;
                }
                // A failed compression deletes the row too.
                contentResolver.delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening, writing, closing or publishing removes the row, so no
                // pending entry is left behind.
                contentResolver.delete(uri, null, null);
            }
        }
        return false;
    }

    public static boolean saveImage(Application app, Bitmap bitmap) {
        // Q and earlier take the file path route; later releases go through MediaStore.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            return saveImageLegacy(app, bitmap);
        return saveImageToMediaStore(app, bitmap);
    }

    public static boolean copyVideoLegacy(Application app, String videoFilePath, String videoFileName) {
        try {
            File originVideo = FileUtils.getFile(videoFilePath);
            File copyCurrentVideo = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + TimaCamPaths.folderName + "Videos/" + videoFileName);
            // Commons IO copyFile creates the destination's parent directories and overwrites an
            // existing file.
            FileUtils.copyFile(originVideo, copyCurrentVideo);
            app.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(copyCurrentVideo)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean insertVideoMediaStore(Application app, String videoFilePath, String videoFileName) {
        try {
            ContentResolver contentResolver = app.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, videoFileName);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + TimaCamPaths.folderName + "Videos/");
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                // try-with-resources closes both streams before the catch block deletes the row.
                try (InputStream inputStream = new FileInputStream(videoFilePath);
                     OutputStream outputStream = contentResolver.openOutputStream(uri)) {
                    // copyLarge streams through a buffer, so files over 2 GB copy without loading
                    // into memory.
                    IOUtils.copyLarge(inputStream, outputStream);
                } catch (IOException e) {
                    // A failed copy deletes the half-written row.
                    contentResolver.delete(uri, null, null);
                    // The rethrown exception reaches the outer catch, which prints it and returns
                    // false.
                    throw e;
                }
                // Reached only after a full copy with both streams closed; clearing IS_PENDING
                // makes the video visible.
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(uri, contentValues, null, null);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveVideo(Application app, String videoFilePath, String videoFileName) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            return copyVideoLegacy(app, videoFilePath, videoFileName);
        return insertVideoMediaStore(app, videoFilePath, videoFileName);
    }

    public static void scanFile(Context context, File file) {
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }
}

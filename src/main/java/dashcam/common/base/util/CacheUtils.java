/*
 * Measures and empties the app's cache directory through StorageUtil and commons-io.
 */
package dashcam.common.base.util;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.IOException;

import app.util.StorageUtil;

/**
 * The app's cache folder: its size as text and clearing it.
 */
public class CacheUtils {
    public static String sizeOf(Context context) throws Exception {
        return StorageUtil.formatBytes(StorageUtil.dirSize(context.getCacheDir()));
    }

    public static void clear(Context context) {
        try {
            // Deletes the folder's contents but keeps the folder; a failure is printed and not
            // passed on to the caller.
            FileUtils.cleanDirectory(context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

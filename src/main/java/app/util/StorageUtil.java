/*
 * Manages a warning threshold for the media cache size. The chosen index into notifyOptions is
 * stored under "notify" in the "StorageUtil" preferences (default 2, "5GB"), converted to bytes by
 * thresholdBytes and compared by isStorageLow with the recursive size of
 * MediaConfig.getCachePath(). formatBytes renders byte counts for display.
 */
package app.util;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.media.model.MediaConfig;

public class StorageUtil {
    /**
     * Positions match thresholdBytes: index 0, "Close", has no case there and gives -1, which
     * turns the check off.
     */
    public static final List<String> notifyOptions = new ArrayList();

    static {
        notifyOptions.add("Close");
        notifyOptions.add("2GB");
        notifyOptions.add("5GB");
        notifyOptions.add("10GB");
        notifyOptions.add("20GB");
        notifyOptions.add("30GB");
    }

    public static long dirSize(File dir) throws Exception {
        long result = 0L;
        try {
            File[] children = dir.listFiles();
            // Sums file lengths recursively; when listFiles returns null the exception is caught
            // and the sum so far is returned.
            for (int i = 0; i < children.length; i++) {
                result += children[i].isDirectory() ? dirSize(children[i]) : children[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base 1024, rounded half up to two places from Double.toString: 1536 gives 1.5 KB, so
     * "1.50KB"; 5·1024³ gives "5.00GB"; anything under 1024 bytes is "0KB".
     */
    public static String formatBytes(double byteNumber) {
        double KB_IN_BYTES = 1024;

        double KB = byteNumber / KB_IN_BYTES;
        // Without decimal fraction
        if (KB < 1) return "0KB";

        double MB = KB / KB_IN_BYTES;
        if (MB < 1) return new BigDecimal(Double.toString(KB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";

        double GB = MB / KB_IN_BYTES;
        if (GB < 1) return new BigDecimal(Double.toString(MB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";

        double TB = GB / KB_IN_BYTES;
        if (TB < 1) return new BigDecimal(Double.toString(GB)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";

        return new BigDecimal(TB).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    public static int getNotifyIndex() {
        int index = SpUtils.get("StorageUtil").getInt("notify", 2);
        // An out-of-range stored index becomes -1, which thresholdBytes maps to -1 and
        // getOptionLabel maps to "Close".
        if (index < 0 || index > notifyOptions.size() - 1) return -1;
        return index;
    }

    public static long getNotifyBytes() {
        return thresholdBytes(getNotifyIndex());
    }

    public static String getNotifyLabel() {
        return getOptionLabel(getNotifyIndex());
    }

    public static String getCacheSizeText() throws Exception {
        // Walks the whole cache tree on every call, as getCacheSize does.
        long cacheSize = dirSize(new File(MediaConfig.getCachePath()));
        return formatBytes(cacheSize);
    }

    public static long getCacheSize() throws Exception {
        return dirSize(new File(MediaConfig.getCachePath()));
    }

    public static String getOptionLabel(int index) {
        try {
            return notifyOptions.get(index);
        } catch (Exception ignore) {
        }
        // Any invalid index, including -1, falls back to the first option.
        return notifyOptions.get(0);
    }

    public static void setNotifyIndex(int index) {
        SpUtils.get("StorageUtil").putInt("notify", index);
    }

    public static double parseDoubleSafe(String text) {
        try {
            // Null or malformed text yields 0.0, e.g. "2.5" gives 2.5 and "abc" gives 0.0.
            return Double.parseDouble(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0D;
    }

    public static long thresholdBytes(int index) {
        switch (index) {
            case 1:
                // The L suffixes keep the product in long: 2·1024³ is 2147483648, which exceeds
                // the int range.
                return 2L * 1024L * 1024L * 1024L;

            case 2:
                return 5L * 1024L * 1024L * 1024L;

            case 3:
                return 10L * 1024L * 1024L * 1024L;

            case 4:
                return 20L * 1024L * 1024L * 1024L;

            case 5:
                return 30L * 1024L * 1024L * 1024L;
        }
        return -1L;
    }

    public static boolean isStorageLow() {
        long threshold = getNotifyBytes();
        // A threshold of -1 skips the directory walk; a size equal to the threshold already counts
        // as low.
        if (threshold > 0L) {
            try {
                long cacheSize = getCacheSize();
                if (cacheSize >= threshold) return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

/*
 * Gathers small app-wide helpers: path and date formatting, a device label, a click debounce and a
 * local share broadcast. The date and time helpers share one Date instance, which each call resets
 * to the current time before formatting with the static formatters. The debounce keeps its state
 * in the static lastClickTime.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarero.dr.novatek.bs.en.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS ", Locale.ENGLISH);
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static Date now = new Date();

    /**
     * convert spaces to '%20'
     */
    public static String encodeSpaces(String path) {
        // replaceAll takes a regex, but a single space matches literally, so "a b c" becomes
        // "a%20b%20c".
        if (path != null) return path.replaceAll(" ", "%20");
        return path;
    }

    public static String reformatDate(String date, String inputformat, String outputformat) {
        String formatted = "";
        try {
            // Both patterns use the default locale; on a ParseException the trace is printed and
            // the empty string is returned.
            SimpleDateFormat format = new SimpleDateFormat(inputformat);
            Date parsed = format.parse(date);
            formatted = new SimpleDateFormat(outputformat).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Strip off the extension of a file
     *
     * @return the name without extension,
     * or same as input if no extension was found
     */
    public static String stripExtension(String strName) {
        if (strName != null && strName.length() > 0) {
            // The last dot wins, so "clip.tar.gz" becomes "clip.tar" and ".nomedia" becomes an
            // empty string; a name with no dot comes back unchanged.
            int dotIndex = strName.lastIndexOf('.');

            if (dotIndex > -1 && dotIndex < strName.length()) {
                strName = strName.substring(0, dotIndex);
            }
        }
        return strName;
    }

    public static String getDateString() {
        now.setTime(System.currentTimeMillis());
        // The trailing newline is part of the result, as the trailing space is for timeFormat.
        return dateFormat.format(now) + "\n";
    }

    public static String getTimeString() {
        now.setTime(System.currentTimeMillis());
        return timeFormat.format(now);
    }

    /**
     * Brand (or manufacturer when the brand is empty) and model of the device.
     */
    public static String getBrandModel() {
        String brand = Build.BRAND;

        if (TextUtils.isEmpty(brand)) {
            brand = Build.MANUFACTURER;
        }

        String model = Build.MODEL;
        // brand_model is a format string resource that receives brand first and model second.
        return AppHolder.getApplication().getString(R.string.brand_model, brand, model);
    }

    public static long lastClickTime;

    /**
     * The first call records the time and returns false. A later call 1 to 500 ms after the
     * recorded time returns true without moving it, so a burst is measured from its first accepted
     * click; anything else records a new time. Clicks at 1000, 1300 and 1600 ms give false, true
     * (300 ms), then false (600 ms) with 1600 as the new base.
     */
    public static boolean isRapidRepeat() {
        boolean rapidRepeat;
        long interval;
        if (lastClickTime == 0L) {
            lastClickTime = System.currentTimeMillis();
            rapidRepeat = false;
        } else {
            interval = System.currentTimeMillis() - lastClickTime;
            if (interval > 0L && interval <= 500L) {
                rapidRepeat = true;
            } else {
                lastClickTime = System.currentTimeMillis();
                rapidRepeat = false;
            }
        }
        return rapidRepeat;
    }

    public static void shareToSns(Context context, String path, boolean isVideo) {
        Intent share = new Intent("com.quarero.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        share.putExtra("SNS_MEDIA", path);
        share.putExtra("SNS_IS_VIDEO", isVideo);
        // A local broadcast reaches only receivers in this process registered for this action; the
        // path and the isVideo flag travel as extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(share);
    }
}

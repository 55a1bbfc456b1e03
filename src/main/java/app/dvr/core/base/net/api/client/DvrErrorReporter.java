/*
 * Maps codes to notices: -100 sends the record-refused text with the first flag true, any other
 * negative code such as -3 sends the generic text with that code filled in, and zero or positive
 * codes send nothing.
 */
package app.dvr.core.base.net.api.client;

import com.quarero.dr.novatek.bs.en.R;

import app.util.AppHolder;
import app.util.DrNotifier;

/**
 * Turns an error code from the dashcam into a notice the user sees; other codes pass silently.
 */
public class DvrErrorReporter {
    public static final int START_RECORD_REFUSED = -100;

    public static void report(int code) {
        if (code == START_RECORD_REFUSED) {
            DrNotifier.sendNotify(true, AppHolder.getApplication().getString(R.string.dvr_error_record_refused));
        } else if (code < 0) {
            DrNotifier.sendNotify(false, AppHolder.getApplication().getString(R.string.dvr_error_code, code));
        }
    }
}

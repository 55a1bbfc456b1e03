/*
 * Wraps one Android Toast so callers can keep it and cancel it later, for example to hide a
 * message before showing the next.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that can be shown and cancelled.
 */
public class ToastUtils {
    public final Toast toast;

    public ToastUtils(Toast toast) {
        this.toast = toast;
    }

    public static ToastUtils makeText(Context context, CharSequence text, int duration) {
        return new ToastUtils(Toast.makeText(context, text, duration));
    }

    /**
     * resId must name a string resource; Toast.makeText throws Resources.NotFoundException
     * otherwise.
     */
    public static ToastUtils makeText(Context context, int resId, int duration) {
        return new ToastUtils(Toast.makeText(context, resId, duration));
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}

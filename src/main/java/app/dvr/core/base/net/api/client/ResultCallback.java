/*
 * Carries only the sync flag; onResult and onError do nothing until a subclass overrides them, so
 * a sync caller can use the return value alone.
 */
package app.dvr.core.base.net.api.client;

/**
 * Hears back from a dashcam command. A sync callback makes the DvrApi call return the parsed reply
 * on the calling thread; any other gets onResult or onError on a worker thread.
 */
public class ResultCallback<T> {
    public final boolean sync;

    public ResultCallback() {
        // The no-argument form is async.
        this(false);
    }

    public ResultCallback(boolean sync) {
        this.sync = sync;
    }

    public static <T> ResultCallback<T> newSync() {
        return new ResultCallback<>(true);
    }

    public static <T> ResultCallback<T> forType(Class<T> type) {
        return new ResultCallback<>(true);
    }

    public void onResult(T result) {
    }

    public void onError(int code, String message) {
    }
}

/*
 * Lets a caller stop a running batch without knowing its kind; MediaDataAccess.Task hands itself
 * over as one.
 */
package app.media.data;

/**
 * A running media task that can be cancelled.
 */
public interface Cancelable {
    void cancel();
}

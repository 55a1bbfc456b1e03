/*
 * Base with empty hooks; a caller overrides only those it needs, and MediaDataAccess.loadList
 * posts every call to handler.
 */
package app.media.data;

import android.os.Handler;

import com.quarero.app.common.medialist.beans.MediaItem;

import java.util.List;

/**
 * Hears a list request on its handler: onRequestStart, then onLoaded or onFailed, then
 * onRequestEnd.
 */
public class MediaListCallback {
    public final Handler handler;

    public MediaListCallback(Handler handler) {
        this.handler = handler;
    }

    public void onRequestStart() {
    }

    public void onLoaded(List<MediaItem> items) {
    }

    public void onFailed(String message) {
    }

    public void onRequestEnd() {
    }
}

/*
 * Lazily created single instance owning a SharedPrefsCache for location_short_db_sp; clear empties
 * its in-memory map and synchronously wipes that preferences file.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class ShortLocationCache {
    public static ShortLocationCache instance;
    public SharedPrefsCache cache = SharedPrefsCache.create("location_short_db_sp", "location_cache");

    public static ShortLocationCache getInstance() {
        if (null == instance) instance = new ShortLocationCache();
        return instance;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void clear(Context context) {
        cache.clear(context);
    }
}

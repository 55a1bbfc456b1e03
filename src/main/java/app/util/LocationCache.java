/*
 * Lazily created single instance owning a SharedPrefsCache for the location_db_sp preferences
 * file; clear empties that cache's in-memory map and synchronously wipes the backing file.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class LocationCache {
    public static LocationCache instance;
    public SharedPrefsCache cache = SharedPrefsCache.create("location_db_sp", "location_cache");

    public static LocationCache getInstance() {
        if (null == instance) instance = new LocationCache();
        return instance;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void clear(Context context) {
        cache.clear(context);
    }
}

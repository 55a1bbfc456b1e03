/*
 * Pairs an in-memory HashMap with a named SharedPreferences file; clear empties the map when
 * present and wipes the file.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

public class SharedPrefsCache {
    public String spName = "Common_DB_SP";
    public HashMap<String, String> cache;

    public SharedPrefsCache(String spName, String cacheName) {
        this.spName = spName;
        cache = new HashMap<>();
    }

    public static SharedPrefsCache create(String spName, String cacheName) {
        return new SharedPrefsCache(spName, cacheName);
    }

    @SuppressLint({"CommitPrefEdits"})
    public void clear(Context context) {
        if (null != cache) cache.clear();
        // commit writes synchronously on the calling thread, unlike apply.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}

/*
 * Keeps one SpUtils per preferences file name in the static instances map, created on first
 * request and reused after. get maps a blank name to "spUtils", so getDefault and get("  ") share
 * one file. Each wrapper opens its file through AppHolder's Application, and writes use apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.SimpleArrayMap;

public final class SpUtils {
    public static SimpleArrayMap<String, SpUtils> instances = new SimpleArrayMap<>();
    public SharedPreferences prefs;

    public SpUtils(String spName) {
        prefs = AppHolder.getApplication().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Null, empty and whitespace-only text count as blank, judged by Character.isWhitespace, so "
     * \t" is blank.
     */
    public static boolean isBlank(String text) {
        if (null == text) return true;

        int length = text.length();
        for (int i = 0; i < length; ++i) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static SpUtils getDefault() {
        return get("");
    }

    public static SpUtils get(String name) {
        if (isBlank(name)) name = "spUtils";

        SpUtils spu = instances.get(name);
        if (null == spu) {
            spu = new SpUtils(name);
            instances.put(name, spu);
        }
        return spu;
    }

    public void putInt(String key, int v) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs.edit().putInt(key, v).apply();
    }

    public void putBoolean(String key, boolean v) {
        prefs.edit().putBoolean(key, v).apply();
    }

    public boolean getBoolean(String key, boolean dValue) {
        return prefs.getBoolean(key, dValue);
    }

    public int getInt(String key, int dValue) {
        return prefs.getInt(key, dValue);
    }

    public void putString(String key, String v) {
        prefs.edit().putString(key, v).apply();
    }
}

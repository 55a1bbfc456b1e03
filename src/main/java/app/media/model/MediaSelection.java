/*
 * Holds the player's selection in static fields, so it is shared across the process and outlives
 * the screen that set it. A session key ties a selection to the list that made it; startSession
 * with a new key drops the old items.
 */
package app.media.model;

import com.quarero.app.common.medialist.beans.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a list hands to a player, the one chosen, and the list session they come from.
 */
public class MediaSelection {
    public static List<MediaItem> items = new ArrayList<>();
    public static int index;
    public static boolean local;
    public static boolean deletable;
    public static String session;

    public static void setSelection(List<MediaItem> selected, int selectedIndex, boolean isLocal) {
        // Copies the list, so later changes to the caller's list do not move the player's items.
        items = new ArrayList<>(selected);
        index = selectedIndex;
        local = isLocal;
    }

    public static void setLocal(boolean isLocal) {
        local = isLocal;
    }

    public static void setDeletable(boolean canDelete) {
        deletable = canDelete;
    }

    public static void clearSelection() {
        // Leaves local and deletable as they were; only items and index reset.
        items = new ArrayList<>();
        index = 0;
    }

    public static boolean matchesSession(String key) {
        // false until startSession has run, since session starts as null; a null key throws
        // NullPointerException.
        return key.equals(session);
    }

    /**
     * A new list session drops the selection of the last one.
     */
    public static void startSession(String key) {
        session = key;
        clearSelection();
    }

    public static List<MediaItem> getItems() {
        return items;
    }

    public static int getIndex() {
        return index;
    }

    public static boolean isLocal() {
        return local;
    }

    public static boolean canDelete() {
        return deletable;
    }
}

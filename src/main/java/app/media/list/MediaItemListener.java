/*
 * Lets a list report row taps, leaving what a tap does to the implementer.
 */
package app.media.list;

import com.quarero.app.common.medialist.beans.MediaItem;

/**
 * Hears taps on a list's rows: the item and its position in the shown list.
 */
public interface MediaItemListener {
    void onItemClick(MediaItem item, int position);

    void onItemLongClick(MediaItem item, int position);
}

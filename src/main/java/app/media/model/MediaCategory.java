/*
 * Pairs a category's title and type with its lists; MediaConfig builds each category with a single
 * subgroup.
 */
package app.media.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of media: 0 general, 1 urgent, 2 park, 3 photo.
 */
public class MediaCategory {
    public final String title;
    public final int type;
    public final List<MediaSubGroup> subGroups = new ArrayList<>();

    public MediaCategory(String title, int type, MediaSubGroup... subGroups) {
        this.title = title;
        this.type = type;
        for (MediaSubGroup subGroup : subGroups) this.subGroups.add(subGroup);
    }

    /**
     * Subgroups keep the order passed to the constructor, so index 0 is the first; an index past
     * the end throws IndexOutOfBoundsException.
     */
    public MediaSubGroup getSubGroup(int index) {
        return subGroups.get(index);
    }
}

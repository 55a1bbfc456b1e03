/*
 * An immutable value for one option of a dashcam setting. fromIdsAndTexts joins three parallel
 * lists by index, and every item shares one attr. The length of texts drives the loop, so ids and
 * values must be at least that long, or get throws IndexOutOfBoundsException. Empty texts give an
 * empty list.
 */
package com.quarero.app.common.setting.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a dashcam setting: the setting id, its attribute name, the value sent to the
 * dashcam and the label shown.
 */
public class ItemWrapper {
    public final int id;
    public final String attr;
    public final String value;
    public final String text;

    public ItemWrapper(int id, String attr, String value, String text) {
        this.id = id;
        this.attr = attr;
        this.value = value;
        this.text = text;
    }

    public static List<ItemWrapper> fromIdsAndTexts(List<Integer> ids, String attr, List<String> values, List<String> texts) {
        List<ItemWrapper> items = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            items.add(new ItemWrapper(ids.get(i), attr, values.get(i), texts.get(i)));
        }
        return items;
    }
}

/*
 * update rebuilds both maps from a capabilities report. Each lookup reads the map or, for an
 * attribute missing from it, a string array resource named after the attribute plus _labels or
 * _values. getOptionLabel joins the two: it finds the value's index in one list and reads the same
 * index in the other.
 */
package dashcam.common.app.core.session;

import android.content.Context;
import android.content.res.Resources;

import com.quarero.app.common.setting.config.ItemWrapper;

import app.dvr.core.base.net.api.client.model.DeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The option table of the dashcam's settings: per attribute, the labels shown and the values sent,
 * in the same order. An attribute the dashcam supports takes the options it reports (none if it
 * reports none); any other takes the app's default list, the string arrays attr_labels and
 * attr_values.
 */
public class SettingOptions {
    public final Context context;
    public final Map<String, List<String>> labels = new HashMap<>();
    public final Map<String, List<String>> values = new HashMap<>();

    public SettingOptions(Context context) {
        this.context = context;
    }

    public void update(DeviceConfig.Capabilities capabilities) {
        // Clearing first drops attributes from an earlier report. Lists are made for every
        // reported attribute before any item is read, so an attribute with no items keeps an empty
        // list and never falls back to defaults; items whose attribute was not reported are
        // dropped.
        labels.clear();
        values.clear();
        for (String attr : capabilities.attrs) {
            labels.put(attr, new ArrayList<String>());
            values.put(attr, new ArrayList<String>());
        }
        for (ItemWrapper item : capabilities.getItems()) {
            if (labels.containsKey(item.attr)) {
                labels.get(item.attr).add(item.text);
                values.get(item.attr).add(item.value);
            }
        }
    }

    public List<String> getOptionLabels(String attr) {
        return labels.containsKey(attr) ? labels.get(attr) : defaults(attr + "_labels");
    }

    public List<String> getOptionValues(String attr) {
        return values.containsKey(attr) ? values.get(attr) : defaults(attr + "_values");
    }

    /**
     * The label of value, or value itself when it is not among the options.
     */
    public String getOptionLabel(String attr, String value) {
        // Example: values [0, 1] and labels [Low, High]; value 1 gives index 1 and so High, while
        // value 2 gives -1 and comes back as 2.
        int index = getOptionValues(attr).indexOf(value);
        return index < 0 ? value : getOptionLabels(attr).get(index);
    }

    public List<String> defaults(String name) {
        Resources res = context.getResources();
        // getIdentifier yields 0 when no array of that name exists, and getStringArray then throws
        // Resources.NotFoundException. The returned list is fixed-size.
        return Arrays.asList(res.getStringArray(res.getIdentifier(name, "array", context.getPackageName())));
    }
}

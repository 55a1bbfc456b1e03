/*
 * parse fills the setting values and supported attributes from the reply. The option lists come in
 * separately through SettingsList.setItems, and Capabilities reads both.
 */
package app.dvr.core.base.net.api.client.model;

import com.quarero.app.common.setting.config.ItemWrapper;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The dashcam's current settings (setting id to value), the attributes it supports, and the
 * option lists it reports for them.
 */
public class DeviceConfig extends ApiResponse {
    public Map<Integer, String> settingsMap = new HashMap<>();
    public SettingsList settingsList = new SettingsList();
    public Capabilities capabilities = new Capabilities();

    @Override
    public void parse(Element root) {
        super.parse(root);
        for (Element setting : children(root, "Setting")) {
            // A later Setting with the same Id overwrites the earlier value, and a missing or
            // non-numeric Id throws, failing the whole reply.
            settingsMap.put(Integer.parseInt(text(setting, "Id")), text(setting, "Value"));
        }
        for (Element attr : children(root, "Attr")) {
            // Each attribute is trimmed, and duplicates collapse in the set.
            capabilities.attrs.add(attr.getTextContent().trim());
        }
    }

    public static class SettingsList {
        public List<ItemWrapper> items = new ArrayList<>();

        /**
         * The given items replace those of the same attributes.
         */
        public void setItems(List<ItemWrapper> newItems) {
            // With items [A1, B1] and new items [A2, C], where letters are attributes, A1 is
            // removed and the result is [B1, A2, C]. Replacements go to the end, and duplicates
            // within newItems are all kept.
            Set<String> attrs = new HashSet<>();
            for (ItemWrapper item : newItems) attrs.add(item.attr);
            for (Iterator<ItemWrapper> it = items.iterator(); it.hasNext(); ) {
                if (attrs.contains(it.next().attr)) it.remove();
            }
            items.addAll(newItems);
        }
    }

    /**
     * What the dashcam supports: its attributes, with the option lists of its settings list.
     */
    public class Capabilities {
        public Set<String> attrs = new HashSet<>();

        public boolean supports(String attr) {
            return attrs.contains(attr);
        }

        /**
         * Capabilities is an inner class, so this returns the enclosing config's own list, not a
         * copy, and later setItems calls show through.
         */
        public List<ItemWrapper> getItems() {
            return settingsList.items;
        }
    }
}

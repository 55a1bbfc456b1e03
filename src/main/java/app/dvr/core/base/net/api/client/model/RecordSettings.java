/*
 * Collects each Item element of a record-settings reply into the settings list, keeping document
 * order.
 */
package app.dvr.core.base.net.api.client.model;

import com.quarero.app.common.setting.config.ItemWrapper;

import org.w3c.dom.Element;

/**
 * The options the dashcam offers for its record settings, one Item each.
 */
public class RecordSettings extends ApiResponse {
    public DeviceConfig.SettingsList settingsList = new DeviceConfig.SettingsList();

    @Override
    public void parse(Element root) {
        super.parse(root);
        for (Element item : children(root, "Item")) {
            // Arguments go as Id, Attr, Value, Text; an Id that is not an integer throws
            // NumberFormatException and stops the loop with the earlier items already added.
            settingsList.items.add(new ItemWrapper(Integer.parseInt(text(item, "Id")), text(item, "Attr"), text(item, "Value"), text(item, "Text")));
        }
    }
}

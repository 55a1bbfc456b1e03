/*
 * Reads the dashcam's id from the generic reply: value takes whatever message holds once
 * super.parse has run on the same root.
 */
package app.dvr.core.base.net.api.client.model;

import org.w3c.dom.Element;

/**
 * The dashcam's id, as "id" or "id@tag".
 */
public class DeviceIdResponse extends ApiResponse {
    public String value;

    @Override
    public void parse(Element root) {
        super.parse(root);
        value = message;
    }
}

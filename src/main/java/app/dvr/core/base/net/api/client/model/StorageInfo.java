/*
 * Keeps the free space exactly as the reply's message text, leaving any conversion to a number to
 * the caller.
 */
package app.dvr.core.base.net.api.client.model;

import org.w3c.dom.Element;

/**
 * The free space of the dashcam's SD card, in bytes as text.
 */
public class StorageInfo extends ApiResponse {
    public String freeSpace;

    @Override
    public void parse(Element root) {
        super.parse(root);
        freeSpace = message;
    }
}

/*
 * Turns a status reply into flags, reading each element's text as "1" or not "1".
 */
package app.dvr.core.base.net.api.client.model;

import org.w3c.dom.Element;

/**
 * The dashcam's live state: recording (Record), sound recording (Audio) and event recording
 * (Event), each 1 or 0; an audio or event state it leaves out stays null.
 */
public class DeviceStatus extends ApiResponse {
    public boolean recording;
    public Boolean audio;
    public Boolean event;

    @Override
    public void parse(Element root) {
        super.parse(root);
        // Only the exact text "1" gives true; "0", any other text or a missing Record all give
        // false.
        recording = "1".equals(text(root, "Record"));
        audio = flag(text(root, "Audio"));
        event = flag(text(root, "Event"));
    }

    /**
     * Three-way result: null for a missing element, true for "1", false for any other text such as
     * "0".
     */
    public static Boolean flag(String text) {
        return text == null ? null : "1".equals(text);
    }
}

/*
 * Spreads each Item of a resolution reply across three parallel lists that share one index.
 */
package app.dvr.core.base.net.api.client.model;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The video resolutions the dashcam offers: setting id, value and label of each.
 */
public class VideoSettings extends ApiResponse {
    public List<Integer> ids = new ArrayList<>();
    public List<String> values = new ArrayList<>();
    public List<String> texts = new ArrayList<>();

    @Override
    public void parse(Element root) {
        super.parse(root);
        for (Element item : children(root, "Item")) {
            // The Id is parsed first, so a bad Id throws before anything of that Item is added:
            // after k good Items each list holds exactly k entries.
            ids.add(Integer.parseInt(text(item, "Id")));
            values.add(text(item, "Value"));
            texts.add(text(item, "Text"));
        }
    }
}

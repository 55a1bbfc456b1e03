/*
 * Builds one MediaItem per File element of a list reply, in document order, turning the dashcam's
 * path into a full url and its size, time and camera into numbers.
 */
package app.dvr.core.base.net.api.client.model;

import com.quarero.app.common.medialist.beans.MediaItem;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import app.dvr.connect.DvrConnector;
import app.util.MediaUtils;

/**
 * The dashcam's file list: per File its name, path, size, time, camera and lock state.
 */
public class MediaListResponse extends ApiResponse {
    /**
     * Starts empty and parse only appends, so parsing a second root adds to the same list.
     */
    public List<MediaItem> items = new ArrayList<>();

    @Override
    public void parse(Element root) {
        super.parse(root);
        for (Element file : children(root, "File")) {
            MediaItem item = new MediaItem();
            item.name = text(file, "NAME");
            // The base url and FPATH are joined with no separator added; MediaDataAccess.path
            // later takes the path part of this url back for the delete and lock commands.
            item.url = DvrConnector.getHttpUrl() + text(file, "FPATH");
            // A SIZE or CAM that is not a number throws NumberFormatException, which ends the
            // whole parse, not just this File.
            item.size = Long.parseLong(text(file, "SIZE"));
            item.sizeStr = MediaUtils.formatSize(item.size);
            item.time = MediaUtils.parseTime(text(file, "TIME"));
            item.camId = Integer.parseInt(text(file, "CAM"));
            // Only ATTR "1" sets isEvent; any other text, or none, leaves it false.
            item.isEvent = "1".equals(text(file, "ATTR"));
            items.add(item);
        }
    }
}

/*
 * Holds the three fields every reply shares, filled by parse from the XML root, with static
 * helpers that subclasses use to read their own elements.
 */
package app.dvr.core.base.net.api.client.model;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashcam reply: an XML document whose root is Function, with the command's Status code and its
 * Value. A negative status is the dashcam refusing the command.
 */
public class ApiResponse {
    /**
     * -1 with dvr false means an unparsed reply counts neither as from the dashcam nor as a
     * success.
     */
    public int code = -1;
    public String message;
    public boolean dvr;

    public boolean isDvr() {
        return dvr;
    }

    public boolean isSuccess() {
        return dvr && code >= 0;
    }

    public void parse(Element root) {
        dvr = "Function".equals(root.getTagName());
        // A missing or non-numeric Status throws NumberFormatException, which DvrApi.request turns
        // into a failed reply.
        code = Integer.parseInt(text(root, "Status"));
        message = text(root, "Value");
    }

    /**
     * The text of the first child element named tag, or null.
     */
    public static String text(Element parent, String tag) {
        // getElementsByTagName searches every descendant in document order, not only direct
        // children.
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }
}

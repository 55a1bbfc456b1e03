/*
 * Reads the dashcam's Wi-Fi name and key from the SSID and PASSPHRASE elements of a reply.
 */
package app.dvr.core.base.net.api.client.model;

import org.w3c.dom.Element;

public class WifiInfo extends ApiResponse {
    public String ssid;
    public String password;

    @Override
    public void parse(Element root) {
        super.parse(root);
        ssid = text(root, "SSID");
        password = text(root, "PASSPHRASE");
    }
}

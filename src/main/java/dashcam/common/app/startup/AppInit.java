package dashcam.common.app.startup;

import app.dvr.connect.DvrConnector;

/**
 * The app's one-time start, run on the main thread before any connect.
 */
public class AppInit {
    public static void init() {
        DvrConnector.initHandler();
    }
}

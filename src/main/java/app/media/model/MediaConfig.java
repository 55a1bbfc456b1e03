package app.media.model;

import app.tima.constants.TimaCamPaths;
import app.util.AppHolder;

/**
 * Where the app keeps the media it takes from the dashcam.
 */
public class MediaConfig {

    /**
     * The folder of media downloaded to the phone, in the app's external files.
     */
    public static String getCachePath() {
        return AppHolder.getApplication().getExternalFilesDir(null) + TimaCamPaths.folderName;
    }
}

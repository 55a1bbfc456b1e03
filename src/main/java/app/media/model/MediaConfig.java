/*
 * Builds the category tabs for either the phone's downloads or the dashcam's files, each with its
 * allowed actions, and names the phone folders the downloads go to. The folder paths all end in a
 * separator, so callers append a file name directly.
 */
package app.media.model;

import com.quarero.dr.novatek.bs.en.R;

import app.util.AppHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * The media lists of the open media session, the dashcam's or the phone's, and the phone's
 * download folders.
 */
public class MediaConfig {
    public static MediaConfig instance;

    /**
     * Decides in the constructor which set of categories is built.
     */
    public final boolean local;
    public final Categories categories = new Categories();

    public MediaConfig(boolean local) {
        this.local = local;
        if (local) {
            // On the phone only delete is allowed, for videos and photos alike.
            MediaSubGroup.Permissions deleteOnly = new MediaSubGroup.Permissions(true, false, false, false);
            categories.add(new MediaCategory(text(R.string.media_video), 0, new MediaSubGroup(true, true, deleteOnly)));
            categories.add(new MediaCategory(text(R.string.media_photo), 3, new MediaSubGroup(false, true, deleteOnly)));
        } else {
            // Permission order is delete, lock, unlock, download: general and park can be locked,
            // urgent only unlocked, photos deleted or downloaded. The ints are MediaCategory's
            // types, 3 for photo in both sets.
            MediaSubGroup.Permissions lockable = new MediaSubGroup.Permissions(true, true, false, true);
            categories.add(new MediaCategory(text(R.string.media_general), 0, new MediaSubGroup(true, false, lockable)));
            categories.add(new MediaCategory(text(R.string.media_urgent), 1, new MediaSubGroup(true, false, new MediaSubGroup.Permissions(true, false, true, true))));
            categories.add(new MediaCategory(text(R.string.media_park), 2, new MediaSubGroup(true, false, lockable)));
            categories.add(new MediaCategory(text(R.string.media_photo), 3, new MediaSubGroup(false, false, new MediaSubGroup.Permissions(true, false, false, true))));
        }
    }

    /**
     * The open session's config, or null when none is open.
     */
    public static MediaConfig getInstance() {
        return instance;
    }

    static String text(int id) {
        // Titles are resolved when the config is built, so they follow the locale of that moment.
        return AppHolder.getApplication().getString(id);
    }

    public Categories getCategories() {
        return categories;
    }

    /**
     * The phone's folder for downloaded videos, ending in a separator.
     */
    public String getVideoKey() {
        return getCachePath() + "Videos/";
    }

    /**
     * The phone's folder for downloaded photos, ending in a separator.
     */
    public String getPhotoKey() {
        return getCachePath() + "Photos/";
    }

    /**
     * The app's media folder, which holds the downloads.
     */
    public static String getCachePath() {
        // An external files dir of /x/files gives "/x/files/dr/"; nothing here creates the folder,
        // the mkdirs in downloadItems does.
        return new File(AppHolder.getApplication().getExternalFilesDir(null), "dr").getAbsolutePath() + "/";
    }

    /**
     * Where the data of older versions is moved to: the app's media folder.
     */
    public static String getBackupDir() {
        // Same folder as getCachePath, so moved data and downloads share one folder.
        return getCachePath();
    }

    public static class Categories extends ArrayList<MediaCategory> {
        /**
         * Index follows the order the constructor added categories: on the dashcam 0 general, 1
         * urgent, 2 park, 3 photo; on the phone 0 video, 1 photo.
         */
        public MediaCategory getCategory(int index) {
            return get(index);
        }
    }
}

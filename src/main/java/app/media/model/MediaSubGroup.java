/*
 * Describes one list and its allowed actions as final flags set once in the constructor.
 */
package app.media.model;

/**
 * One list of a category: the dashcam's or the phone's, videos or photos, and what may be done
 * with its items.
 */
public class MediaSubGroup {
    public final boolean isVideo;
    public final boolean isLocal;
    public final Permissions permissions;

    public MediaSubGroup(boolean isVideo, boolean isLocal, Permissions permissions) {
        this.isVideo = isVideo;
        this.isLocal = isLocal;
        this.permissions = permissions;
    }

    public static class Permissions {
        /**
         * The constructor takes them in the order delete, lock, unlock, download; MediaConfig
         * passes (true, true, false, true) for lists that can be locked.
         */
        public final boolean delete, lock, unlock, download;

        public Permissions(boolean delete, boolean lock, boolean unlock, boolean download) {
            this.delete = delete;
            this.lock = lock;
            this.unlock = unlock;
            this.download = download;
        }

        public boolean canDelete() {
            return delete;
        }

        public boolean canLock() {
            return lock;
        }

        public boolean canUnlock() {
            return unlock;
        }

        public boolean canDownload() {
            return download;
        }
    }
}

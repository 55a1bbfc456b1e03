/*
 * Thin wrappers over java.io.File and Commons IO: exists checks a path, deleteDir removes a tree
 * recursively and only prints an IOException, while copyDir copies a tree and passes its
 * IOException on to the caller.
 */
package app.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DirectoryUtils {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static void deleteDir(String path) {
        try {
            FileUtils.deleteDirectory(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyDir(String src, String dst) throws IOException {
        FileUtils.copyDirectory(new File(src), new File(dst));
    }
}

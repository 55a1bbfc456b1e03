/*
 * Holds two public static strings, a folder name wrapped in slashes and a file-name prefix. They
 * are not final, so any code can reassign them.
 */
package app.tima.constants;

/**
 * 文件路径常量
 */
public class TimaCamPaths {

    public static String folderName = "/DemoCam/";
    public static String filePrefix = "DemoCam_";
}

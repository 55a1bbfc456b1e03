/*
 * Supplies the process's Application from anywhere: getApplication returns the value given to
 * setApplication, or else looks it up once by reflection on the platform ActivityThread and caches
 * it. Both accessors are synchronized on the class, so a set and a lazy lookup never interleave.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Application;

import java.lang.reflect.Method;

/**
 * 保持对Application的引用
 *
 */

public class AppHolder {
    @SuppressLint({"StaticFieldLeak"})
    public static Application app;

    public static synchronized Application getApplication() {
        if (null == app) app = findApplication();
        // A failed reflective lookup returns null and becomes an unchecked exception here, so
        // callers never receive null.
        if (null == app) throw new RuntimeException("Boom! Can't Get Application!");
        return app;
    }

    @SuppressLint({"PrivateApi"})
    public static Application findApplication() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");

            Method method = clazz.getMethod("currentApplication");

            return (Application) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized void setApplication(Application application) {
        app = application;
    }
}

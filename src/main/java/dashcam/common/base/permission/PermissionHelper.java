/*
 * checkPermissions requests only the permissions not yet granted. The system's answer reaches the
 * activity or fragment later, which passes its arrays to handleResult; that collects the denied
 * ones and reports them through Callback.
 */
package dashcam.common.base.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and sorts out the answers.
 */
public class PermissionHelper {

    public interface Callback {
        /**
         * never is true when a denied permission may no longer be asked for.
         */
        void onPermissionResult(int requestCode, List<String> denied, boolean never);
    }

    /**
     * True when all are granted; otherwise asks for the missing ones and returns false.
     */
    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static void handleResult(Activity activity, Fragment fragment, int requestCode, String[] permissions, int[] results, Callback callback) {
        List<String> denied = new ArrayList<>();
        boolean never = false;
        // permissions and results are parallel arrays; if both are empty, the callback gets an
        // empty list and never stays false.
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) continue;
            denied.add(permissions[i]);
            // The fragment's own rationale check is used when the request went through a fragment.
            // A single denied permission with no rationale to show sets never for the whole
            // result.
            boolean rationale = fragment != null ? fragment.shouldShowRequestPermissionRationale(permissions[i])
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            if (!rationale) never = true;
        }
        callback.onPermissionResult(requestCode, denied, never);
    }
}

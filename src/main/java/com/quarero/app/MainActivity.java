/*
 * Splash entry screen: on creation it checks the startup permissions and, once they pass, runs
 * AppInit.init, then opens DROLDActivity one second later and finishes itself. Request code 101
 * ties the steps together. A permission-dialog result or an activity result with that code
 * re-enters either the permission check or the delayed launch. A result flagged never closes the
 * screen instead.
 */
package com.quarero.app;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import dashcam.common.app.startup.AppInit;

import com.quarero.app.common.DROLDActivity;
import com.quarero.dr.novatek.bs.en.R;

import dashcam.common.base.permission.PermissionHelper;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Runtime permissions checked at startup under request code 101.
     */
    public static final String PERMISSIONS[] = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    public MainActivity() {
    }

    /**
     * The empty body skips super, so the back key does nothing while this screen waits to launch.
     */
    @Override   // ざーんねん
    public void onBackPressed() {
    }

    public void requestPermissions() {
        // On false the launch is deferred; it resumes only from the request-code-101 handlers
        // below.
        if (!PermissionHelper.checkPermissions(this, 101, PERMISSIONS)) {
            return;
        }
        openHomeDelayed();
    }

    public final void openHomeDelayed() {
        AppInit.init();

        // The Handler is bound to the looper of the calling thread, and every caller here runs on
        // the UI thread, so the launch runs there one second later. Calling finish afterwards
        // removes this screen from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, DROLDActivity.class));
                finish();
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            requestPermissions();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, null, requestCode, permissions, grantResults,
                new PermissionHelper.Callback() {
                    @Override
                    public void onPermissionResult(int requestCode, List<String> denied, boolean never) {
                        if (requestCode == 101) {   // start permission
                            // When never is set the app closes; otherwise it continues even if
                            // some permissions in denied were refused.
                            if (never) {
                                finish();
                            } else {
                                proceedToHome(MainActivity.this);
                            }
                        }
                    }
                });
    }

    public static void proceedToHome(final MainActivity activity) {
        activity.openHomeDelayed();
    }

}

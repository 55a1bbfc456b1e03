/*
 * Device home screen that first checks that a device code is present, then initialises the device
 * layer and runs a one-off low-storage check. The check's warning dialog links to StorageActivity.
 * Buttons open the settings, media and Wi-Fi screens, and back disconnects any live connection or
 * stream before finishing. onDestroy releases the shared AppSettings session even when onCreate
 * finished early.
 */
package com.quarero.app.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import dashcam.common.app.core.session.AppSettings;
import dashcam.common.app.core.session.BaseActivity;
import dashcam.common.app.core.session.DeviceCode;
import dashcam.common.base.util.DeviceInit;
import app.util.StorageUtil;

import com.quarero.app.SettingActivity;
import com.quarero.app.common.connect.ConnectAdvanceActivity;
import com.quarero.app.common.helper.StorageActivity;
import com.quarero.dr.novatek.bs.en.R;

import dashcam.common.base.dialog.AppDialogs;

public class DRActivity extends BaseActivity {

    public ImageView iconView;

    /**
     * Only the latest check may show its dialog; startStorageCheck cancels the previous one.
     */
    public StorageCheckThread storageCheckThread;

    /**
     * Cancelling the old thread only suppresses its dialog; the old thread may still be measuring
     * storage when the new one starts.
     */
    public final void startStorageCheck() {
        if (storageCheckThread != null) {
            storageCheckThread.cancel();
        }

        storageCheckThread = new StorageCheckThread();
        storageCheckThread.start();
    }

    public DRActivity() {
    }

    public final void exitActivity() {
        // Disconnects only when a connection or stream is active, so finishing an idle screen
        // makes no disconnect call.
        if (AppSettings.getInstance().isConnected() || AppSettings.getInstance().isStreaming()) {
            AppSettings.getInstance().disconnect();
        }

        finish();
    }

    public void clickAppSettings(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickMedia(View v) {
        AppSettings.getInstance().openMedia(this);
    }

    public void clickWiFi(View v) {
        startActivity(new Intent(this, ConnectAdvanceActivity.class));
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no device code the screen closes before inflating its layout, so iconView stays
        // null and no storage check runs.
        if (TextUtils.isEmpty(DeviceCode.code())) {
            Log.d("DRActivity", "code() is empty, run in error stage");
            finish();
            return;
        }

        setContentView(R.layout.activity_dr);

        iconView = findViewById(R.id.iv_dr_icon);

        DeviceInit.init();

        startStorageCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance().release();
    }

    /**
     * Measures storage off the UI thread and switches to it only to show the dialog.
     */
    public class StorageCheckThread extends Thread {
        public boolean cancelled = false;

        public StorageCheckThread() {

        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (StorageUtil.isStorageLow()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked on the UI thread because, while storage was being measured,
                        // the activity may have begun finishing or a newer check may have replaced
                        // this one.
                        if (isFinishing()) {
                            return;
                        }

                        if (cancelled) {
                            return;
                        }

                        AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(DRActivity.this);
                        builder.setMessage(R.string.stroage_clean_note);
                        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(DRActivity.this, StorageActivity.class));
                            }
                        });

                        // No action is attached to the negative button.
                        builder.setNegativeButton(R.string.got_it, null);
                        builder.show();
                    }
                });
            }
        }
    }
}

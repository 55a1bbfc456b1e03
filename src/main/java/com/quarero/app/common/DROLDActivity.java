/*
 * Device home screen variant that adds banner and interstitial ads. On Android 11 and later it
 * also moves an old external data folder into the media backup directory before any low-storage
 * check. onCreate sets up both ads, initialises the device layer and calls startStorageCheck,
 * which first tries upgradeData and checks storage only when no upgrade starts. Taps on the media
 * and Wi-Fi buttons go through a loaded interstitial: pendingAdAction records the target and the
 * close callback opens it, and with no ad loaded the target opens straight away. The upgrade
 * thread reports through the progress and message helpers, which post their work to the UI thread.
 */
package com.quarero.app.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import app.tima.ads.AdRequests;
import dashcam.common.app.core.session.AppSettings;
import dashcam.common.app.core.session.BaseActivity;
import dashcam.common.app.core.session.DeviceCode;
import app.media.model.MediaConfig;
import dashcam.common.base.util.DeviceInit;
import app.util.DirectoryUtils;
import app.util.StorageUtil;
import app.util.ToastUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.quarero.app.SettingActivity;
import com.quarero.app.common.connect.ConnectAdvanceActivity;
import com.quarero.app.common.helper.StorageActivity;
import com.quarero.dr.novatek.bs.en.R;

import dashcam.common.base.dialog.ActivityDialog;
import dashcam.common.base.dialog.AppDialogs;

import java.io.IOException;

public class DROLDActivity extends BaseActivity {

    public LegacyStorageCheckThread storageCheckThread;

    public AdView adView;

    public InterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures and is reset to 0 on a successful load.
     */
    public int adFailCount = 0;

    private static final int ACTION_NONE = 0;
    private static final int ACTION_WIFI = 1;
    private static final int ACTION_MEDIA = 2;

    /**
     * The target remembered while an interstitial is shown; onAdClosed reads it to decide which
     * screen to open.
     */
    public int pendingAdAction = ACTION_NONE;

    public DROLDActivity() {
    }

    /**
     * Returns true only when this call started an upgrade thread, which tells startStorageCheck to
     * skip the storage check.
     */
    public final boolean upgradeData() {
        // android 11
        // Only runs when SDK_INT is 30 or higher.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return false;
        }

        // onCreate returns early on an empty device code, so by the time it reaches
        // startStorageCheck the code here is non-empty.
        String code = DeviceCode.code();
        final String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/carnet/dr/" + code + "/";
        if (!DirectoryUtils.exists(dataDir)) {
            return false;
        }

        // upgradeThread is set once and not cleared in this class, so any later call on the same
        // instance returns false and falls through to the normal storage check.
        if (upgradeThread != null) {
            return false;
        }

        showProgress();
        showMessageById(R.string.data_upgrading);
        upgradeThread = new Thread() {
            @Override
            public void run() {
                String dstDir = MediaConfig.getBackupDir();

                try {
                    // The source is deleted only after copyDir returns without throwing; an
                    // IOException leaves it in place and toasts the exception message instead.
                    DirectoryUtils.copyDir(dataDir, dstDir);
                    DirectoryUtils.deleteDir(dataDir);

                    showMessageById(R.string.data_upgrade_done);
                } catch (IOException e) {
                    runOnUiThread(() -> showMessageText(e.getMessage()));
                    e.printStackTrace();
                }

                // Reached after both the success path and the IOException path, so the progress
                // dialog is closed either way.
                finishProgress();
            }
        };
        upgradeThread.start();
        return true;
    }

    public final void startStorageCheck() {
        // android 11
        if (upgradeData()) {
            return;
        }

        if (storageCheckThread != null) {
            storageCheckThread.cancel();
        }

        storageCheckThread = new LegacyStorageCheckThread();
        storageCheckThread.start();
    }

    public final void exitActivity() {
        if (AppSettings.getInstance().isConnected() || AppSettings.getInstance().isStreaming()) {
            AppSettings.getInstance().disconnect();
        }

        finish();
    }

    public void clickAppSettings(View v) {
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickMedia(View v) {
        // With an ad ready, media opens only when the ad closes; otherwise it opens at once.
        if (interstitialAd.isLoaded()) {
            pendingAdAction = ACTION_MEDIA;
            interstitialAd.show();
        } else {
            AppSettings.getInstance().openMedia(this);
        }
    }

    public void clickWiFi(View v) {
        if (interstitialAd.isLoaded()) {
            pendingAdAction = ACTION_WIFI;
            interstitialAd.show();
        } else {
            startActivity(new Intent(this, ConnectAdvanceActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(DeviceCode.code())) {
            Log.d("DRActivity", "code() is empty, run in error stage");
            finish();
            return;
        }

        setContentView(R.layout.activity_dr_old);

        MobileAds.initialize(this);
        MobileAds.setRequestConfiguration(AdRequests.createRequestConfiguration());

        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("DROLDActivity", "adView onAdFailedToLoad:" + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.d("DROLDActivity", "adView onAdLoaded");
            }
        });

        adView.loadAd(AdRequests.createAdRequest());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("DROLDActivity", "interstitialAd onAdClosed");
                // Starts loading the next interstitial before routing, so a later tap can show a
                // fresh ad.
                interstitialAd.loadAd(AdRequests.createAdRequest());
                // Every show is preceded by setting pendingAdAction in clickMedia or clickWiFi, so
                // the value here names the tap that triggered this ad.
                if (pendingAdAction == ACTION_WIFI) {
                    startActivity(new Intent(DROLDActivity.this, ConnectAdvanceActivity.class));
                } else if (pendingAdAction == ACTION_MEDIA) {
                    AppSettings.getInstance().openMedia(DROLDActivity.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("DROLDActivity", "interstitialAd onAdFailedToLoad:" + errorCode);
                adFailCount++;
                // Retries through ten consecutive failures: failures 1 to 10 each request a
                // reload, and the eleventh raises the count to 11, after which no further reload
                // is requested here.
                if (adFailCount <= 10) {
                    interstitialAd.loadAd(AdRequests.createAdRequest());
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d("DROLDActivity", "interstitialAd onAdLoaded");
                adFailCount = 0;
            }
        });
        interstitialAd.loadAd(AdRequests.createAdRequest());

        DeviceInit.init();

        ImageButton infoButton = findViewById(R.id.btn_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DROLDActivity.this, SettingActivity.class));
            }
        });

        startStorageCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance().release();

        // adView stays null when onCreate returned early for a missing device code, hence the null
        // checks here and in onPause and onResume.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    public Thread upgradeThread;
    public ActivityDialog progressDialog;

    /**
     * Posted to the UI thread so the background upgrade thread can call it. Clearing the field
     * marks that no dialog is open.
     */
    public final void finishProgress() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    public final void showProgress() {
        runOnUiThread(() -> {
            // This already runs on the UI thread, where runOnUiThread executes its action
            // immediately, so any old dialog is dismissed before the new one is created.
            finishProgress();

            progressDialog = new ActivityDialog(DROLDActivity.this, null);
            progressDialog.show();
        });
    }

    /**
     * Skips the toast when the activity is finishing, since the upgrade thread can report after
     * the screen closes.
     */
    public final void showMessageById(int resId) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }

            showMessageText(getString(resId));
        });
    }

    /**
     * Must run on the UI thread; background callers go through showMessageById or wrap it in
     * runOnUiThread, as upgradeData does.
     */
    public final void showMessageText(String text) {
        ToastUtils.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Measures storage off the UI thread. cancel only suppresses the dialog, and the dialog
     * appears only if, when the result reaches the UI thread, the activity is not finishing and no
     * newer check has replaced this one.
     */
    public class LegacyStorageCheckThread extends Thread {
        public boolean cancelled = false;

        public LegacyStorageCheckThread() {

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
                        if (isFinishing()) {
                            return;
                        }

                        if (cancelled) {
                            return;
                        }

                        AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(DROLDActivity.this);
                        builder.setMessage(R.string.stroage_clean_note);
                        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(DROLDActivity.this, StorageActivity.class));
                            }
                        });

                        builder.setNegativeButton(R.string.got_it, null);
                        builder.show();
                    }
                });
            }
        }
    }
}

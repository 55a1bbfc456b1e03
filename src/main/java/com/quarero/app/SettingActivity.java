/*
 * Settings screen that shows the cache size and storage reminder, clears caches, and toggles
 * hidden options. Work that touches storage runs on plain background threads. Those threads hand
 * their results back through the handler field, which updates the two text views on the UI thread.
 * Both context and handler are assigned in onCreate, so clickCleanCache and onResume depend on
 * onCreate having run first. Long presses on the version panel switch the Wi-Fi bind compatibility
 * mode, and long presses on the version text open the debug panel.
 */
package com.quarero.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dashcam.common.app.core.session.AppSettings;
import dashcam.common.app.core.session.BaseActivity;
import dashcam.common.base.util.CacheUtils;
import app.util.LocationCache;
import app.util.ShortLocationCache;
import app.util.StorageUtil;
import app.util.ToastUtils;
import dashcam.common.base.util.WifiBindSettings;

import com.quarero.app.common.helper.StorageActivity;
import com.quarero.dr.novatek.bs.en.R;

import app.shared.common.analytics.AnalyticsEvent;
import app.shared.common.analytics.tracker.Analytics;

public class SettingActivity extends BaseActivity {


    /**
     * Set to this activity in onCreate and read from worker threads.
     */
    public Context context;
    public TextView cacheSizeText;
    /**
     * Created last in onCreate on the UI thread; worker threads post their text updates through
     * it.
     */
    public Handler handler;
    public TextView storageNotifyText;

    public SettingActivity() {
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickCleanCache(View view) {
        // The two location caches are cleared synchronously on the UI thread before the general
        // cache clear starts in the background.
        LocationCache.getInstance().clear(this);
        ShortLocationCache.getInstance().clear(this);

        Analytics.logEvent(AnalyticsEvent.CLEAR_CACHE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheUtils.clear(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(context, getString(R.string.clean_cache_success), Toast.LENGTH_LONG).show();
                        // Writes a fixed zero size rather than re-measuring; the real figure is
                        // read again on the next onResume.
                        cacheSizeText.setText("0KB");
                    }
                });
            }
        }).start();

    }

    public void clickStorageReminder(View v) {
        startActivity(new Intent(this, StorageActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;

        cacheSizeText = findViewById(R.id.cache_size_tx);
        storageNotifyText = findViewById(R.id.storage_notify_tx);

        View panel = findViewById(R.id.version_panel);
        panel.setLongClickable(true);
        panel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press flips the flag and toasts its new state; returning false leaves
                // the long press unconsumed.
                if (WifiBindSettings.isCompatMode()) {
                    WifiBindSettings.setCompatMode(false);
                    ToastUtils.makeText(SettingActivity.this, "Bind Wi-Fi compatible mode off", Toast.LENGTH_SHORT).show();
                } else {
                    WifiBindSettings.setCompatMode(true);
                    ToastUtils.makeText(SettingActivity.this, "Bind Wi-Fi compatible mode on", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        TextView versionView = findViewById(R.id.version);
        versionView.setText("1.1.40");
        versionView.setLongClickable(true);
        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppSettings.getInstance().showDebugPanel();
                return false;
            }
        });

        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new measuring thread starts on every resume, so coming back from StorageActivity or
        // after a cache clear refreshes both labels.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults are kept when measuring throws, so the labels then read 0KB.
                String cacheSize = "0KB";
                try {
                    cacheSize = CacheUtils.sizeOf(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String storageSizeText = "0KB";

                try {
                    storageSizeText = StorageUtil.getCacheSizeText();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String notifyLabel = StorageUtil.getNotifyLabel();

                final String cacheText = cacheSize;
                final String storageText = storageSizeText;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeText.setText(cacheText);

                        // Index 0 shows the label alone; any other index prefixes the measured
                        // size, so a size text of 120MB gives 120MB/ followed by the label.
                        if (StorageUtil.getNotifyIndex() == 0) {
                            storageNotifyText.setText(notifyLabel);
                        } else {
                            storageNotifyText.setText(storageText + "/" + notifyLabel);
                        }
                    }
                });
            }
        }).start();
    }
}

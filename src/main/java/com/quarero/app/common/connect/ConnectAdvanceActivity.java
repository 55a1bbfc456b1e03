/*
 * Scans for Wi-Fi networks, shows those whose SSID DeviceBrandMatcher accepts, and joins the one
 * tapped. A join that starts sets joiningSsid and shows loading; the Wi-Fi receiver then waits for
 * a network change onto that SSID and calls DvrConnector.connect. The AppSettings state listener
 * closes the loop: CONNECTED opens ConnectingActivity and finishes, DISCONNECTED only hides the
 * loading. The receiver and the listener are added in onCreate and removed in onDestroy.
 */
package com.quarero.app.common.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarero.dr.novatek.bs.en.R;

import app.dvr.common.util.WifiController;
import app.dvr.connect.DvrConnector;
import app.tima.wifi.DeviceBrandMatcher;
import app.tima.wifi.WifiConnector;
import app.util.WifiAssistDialog;
import dashcam.common.app.core.session.AppSettings;
import dashcam.common.app.core.session.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the dashcam's Wi-Fi: lists the networks that look like a dashcam, joins the chosen one
 * (asking the key of a secured one that is not saved), then connects to the dashcam on it.
 */
public class ConnectAdvanceActivity extends BaseActivity implements AppSettings.StateListener {
    public WifiManager wifiManager;
    /**
     * Kept in step with adapter: both are cleared and filled together, so a row's position is its
     * index here.
     */
    public List<ScanResult> results = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    /** The SSID being joined; the connect starts once the Wi-Fi is up on it. */
    public String joiningSsid;

    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scan results come with the first action; the other, a network state change, checks
            // whether the join has landed.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                showResults();
            } else if (joiningSsid != null && WifiController.getInstance().isWifiConnected()
                    && joiningSsid.equals(WifiController.getInstance().getCurrentSsid())) {
                // Cleared first, so the repeated state broadcasts after a connect do not start
                // DvrConnector.connect again.
                joiningSsid = null;
                AppSettings.setAdvancedConnect(true);
                DvrConnector.connect();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_advance);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView networkList = findViewById(R.id.wifi_list);
        networkList.setAdapter(adapter);
        networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(results.get(position));
            }
        });
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered before startScan, so the broadcast for the finished scan is not missed.
        registerReceiver(wifiReceiver, filter);
        AppSettings.addStateListener(this);
        wifiManager.startScan();
        // Shows the last scan's results at once; fresh ones replace them when the broadcast comes.
        showResults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both removals pair with onCreate's additions; leaving one out would keep the finished
        // activity getting events.
        unregisterReceiver(wifiReceiver);
        AppSettings.removeStateListener(this);
    }

    public void showResults() {
        results.clear();
        adapter.clear();
        // getScanResults returns the last scan, which may be empty before any scan has finished.
        for (ScanResult result : wifiManager.getScanResults()) {
            if (DeviceBrandMatcher.containsBrandKeyword(result.SSID)) {
                results.add(result);
                adapter.add(result.SSID);
            }
        }
    }

    public void choose(final ScanResult result) {
        // A security type of 0 or a saved matching network joins without asking for a key, passing
        // null as the key.
        if (WifiConnector.getSecurityType(result) == 0 || WifiConnector.findMatchingNetwork(wifiManager, result) != null) {
            join(result, null);
            return;
        }
        showPasswordInputDialog(result.SSID, getString(R.string.connect_wifi_key), new InputListener() {
            @Override
            public void onInput(DialogInterface dialog, String text) {
                dialog.dismiss();
                // The entered text is passed as the key as is; cancelling the dialog joins
                // nothing.
                join(result, text);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    public void join(ScanResult result, String key) {
        // A false return means the join did not start: WifiAssistDialog is shown instead and
        // joiningSsid stays as it was.
        if (WifiConnector.connectToScanResult(wifiManager, result, key)) {
            joiningSsid = result.SSID;
            showLoading();
        } else {
            WifiAssistDialog.showWifiAssistDialog(this);
        }
    }

    @Override
    public void onStateChanged(final AppSettings.DvrState state) {
        // State changes may come on another thread, so the UI work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == AppSettings.DvrState.CONNECTED) {
                    hideLoading();
                    startActivity(new Intent(ConnectAdvanceActivity.this, ConnectingActivity.class));
                    // finish removes this screen, so back from ConnectingActivity does not return
                    // here.
                    finish();
                } else if (state == AppSettings.DvrState.DISCONNECTED) {
                    // Only the loading is hidden, so the list stays for another try.
                    hideLoading();
                }
            }
        });
    }

    public void clickWifiSettings(View view) {
        WifiAssistDialog.openWifiSettings();
    }

    public void clickBack(View view) {
        onBackPressed();
    }
}

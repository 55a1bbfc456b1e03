/*
 * Runs once the dashcam has connected. onCreate builds a ConnectingPresenter around this activity.
 * onAutoDownloadFinished opens PlayActivity and closes this screen, so Back from the live view
 * does not come back here.
 */
package com.quarero.app.common.connect;

import android.content.Intent;
import android.os.Bundle;

import com.quarero.app.common.play.PlayActivity;
import com.quarero.dr.novatek.bs.en.R;

import app.tima.wifi.ConnectingPresenter;
import dashcam.common.app.core.session.BaseActivity;

/**
 * Shown right after the dashcam connects: downloads its urgent videos, then opens the live view.
 */
public class ConnectingActivity extends BaseActivity {
    public ConnectingPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        presenter = new ConnectingPresenter(this);
    }

    public void onAutoDownloadFinished() {
        // A callback that arrives after the user has left the screen starts no live view.
        if (isFinishing()) return;
        startActivity(new Intent(this, PlayActivity.class));
        finish();
    }
}

/*
 * Shows how much downloaded media takes up and lets the user choose the warning threshold from
 * StorageUtil.notifyOptions. The list opens with the saved index checked, and each tap saves its
 * position at once, with no confirm step. The size is worked out on a background thread and then
 * posted to sizeText on the UI thread.
 */
package com.quarero.app.common.helper;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.dr.novatek.bs.en.R;

import app.util.StorageUtil;
import dashcam.common.app.core.session.BaseActivity;

/**
 * The storage reminder: the size of the downloaded media, and the size at which the home screen
 * warns.
 */
public class StorageActivity extends BaseActivity {
    public TextView sizeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        sizeText = findViewById(R.id.storage_size_tx);
        ListView options = findViewById(R.id.storage_options);
        options.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, StorageUtil.notifyOptions));
        options.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The saved index picks the checked row, so it has to be a position within notifyOptions.
        options.setItemChecked(StorageUtil.getNotifyIndex(), true);
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StorageUtil.setNotifyIndex(position);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If getCacheSizeText throws, the field still shows "0KB" instead of staying
                // blank.
                String size = "0KB";
                try {
                    size = StorageUtil.getCacheSizeText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The inner Runnable can only capture a final value, and size is reassigned above.
                final String text = size;
                // Views may only be touched on the UI thread, so the text is posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sizeText.setText(text);
                    }
                });
            }
        }).start();
    }

    public void clickBack(View view) {
        onBackPressed();
    }
}

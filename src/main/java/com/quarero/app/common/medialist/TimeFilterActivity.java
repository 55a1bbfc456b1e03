/*
 * Turns the "times" strings into epoch-ms longs in days and shows each one as yyyy/MM/dd in a
 * single-choice list, with the "start" day checked. A tap returns that day's range through
 * finishWith, and the clear button returns -1 and -1. Both paths end with RESULT_OK.
 */
package com.quarero.app.common.medialist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarero.dr.novatek.bs.en.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dashcam.common.app.core.session.BaseActivity;

/**
 * Picks one of the list's days ("times": each day's start in epoch ms, as text; "start" marks the
 * current one). Returns the day's "start" and "end" in epoch ms, or both -1 to show all days.
 */
public class TimeFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public final List<Long> days = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_time_filter, Color.WHITE);
        setTitle(R.string.time_filter_title);
        // The pattern formats in the device's default time zone, which is also the zone Calendar
        // uses below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        List<String> labels = new ArrayList<>();
        // days and labels share indexes, so a list position maps straight back into days. A string
        // that is not a number throws NumberFormatException.
        for (String time : getIntent().getStringArrayListExtra("times")) {
            days.add(Long.parseLong(time));
            labels.add(format.format(new Date(Long.parseLong(time))));
        }
        ListView dayList = findViewById(R.id.time_filter_days);
        dayList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        // The match is by exact millisecond value, so "start" only checks a row when it equals one
        // of the times.
        dayList.setItemChecked(days.indexOf(getIntent().getLongExtra("start", -1)), true);
        dayList.setOnItemClickListener(this);
        setClickListeners(findViewById(R.id.time_filter_clear));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The range ends 1 ms before the next calendar day begins, so it is inclusive. For a start
        // of 0 in a UTC zone, end = 86,400,000 − 1 = 86,399,999. Because Calendar adds a calendar
        // day, a day that crosses a daylight-saving change spans 23 or 25 hours.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(days.get(position));
        end.add(Calendar.DAY_OF_MONTH, 1);
        finishWith(days.get(position), end.getTimeInMillis() - 1);
    }

    /** The clear button: no filter. */
    @Override
    public void onClick(View v) {
        finishWith(-1, -1);
    }

    public void finishWith(long start, long end) {
        setResult(RESULT_OK, new Intent().putExtra("start", start).putExtra("end", end));
        finish();
    }
}

/*
 * A ViewPager with only the constructor that inflation calls; it adds no behaviour of its own.
 */
package com.quarero.lib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's horizontal pager, as used in layouts.
 */
public class HViewPager extends ViewPager {

    public HViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

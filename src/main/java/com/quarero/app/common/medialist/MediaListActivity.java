/*
 * Builds one pager page per category and subgroup pair of MediaConfig, each page a
 * MediaListFragment, and links the pages and the title bar through local broadcasts. The title
 * buttons send the selection requests. checkingReceiver hears the selection state come back and
 * updates the bar through setChecking. Every page change goes through showPage, which re-flags
 * MediaUtils.flagCache and announces the new category. The lifecycle methods forward resume and
 * pause broadcasts and drive PauseOnHomeHelper. The receiver lives from onCreate to onDestroy.
 */
package com.quarero.app.common.medialist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quarero.dr.novatek.bs.en.R;

import java.util.ArrayList;
import java.util.List;

import app.media.list.MediaListFragment;
import app.media.model.MediaConfig;
import app.util.MediaUtils;
import app.util.PauseOnHomeHelper;
import dashcam.common.app.core.session.BaseActivity;

/**
 * The media lists of the open media session: one MediaListFragment page per category and subgroup
 * of MediaConfig, and a title bar that enters and leaves selection through the list broadcasts.
 */
public class MediaListActivity extends BaseActivity {
    /**
     * Sent after switchLayout flips gridMode; listeners read the new mode through isGridMode.
     */
    public static final String ACTION_SWITCH_LAYOUT = "com.quarero.app.common.dr.medialist.ACTION_SWITCH_LAYOUT";

    public PauseOnHomeHelper lifecycleWatcher;
    /**
     * Starts in grid mode; only switchLayout changes it.
     */
    public boolean gridMode = true;
    /**
     * Mirrors the title bar's selection state and changes only through setChecking.
     */
    public boolean checking;
    /** Each page's category and subgroup index. */
    public final List<int[]> pages = new ArrayList<>();
    public MediaConfig config;
    public ViewPager pager;
    public Button leftButton;
    public Button rightButton;
    public TextView titleText;
    public BroadcastReceiver checkingReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleWatcher = PauseOnHomeHelper.wrap(this);
        setContentLayout(R.layout.activity_media_list, Color.WHITE);
        leftButton = findViewById(R.id.media_title_left);
        rightButton = findViewById(R.id.media_title_right);
        titleText = findViewById(R.id.media_title);
        setClickListeners(leftButton, rightButton);
        // Puts the bar in its normal state before any broadcast arrives: Back, Select and the list
        // title.
        setChecking(false);

        // ACTION_ON_CHECKING_ITEM puts the sender's "msg" text in the title, which is empty during
        // selection. The ALL_DONE and ALL_CANCEL actions switch the right button between deselect
        // all and select all.
        checkingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "MediaUtils.ACTION_ENTER_CHECKING":
                        setChecking(true);
                        break;
                    case "MediaUtils.ACTION_EXIT_CHECKING":
                        setChecking(false);
                        break;
                    case "MediaUtils.ACTION_ON_CHECKING_ITEM":
                        titleText.setText(intent.getStringExtra("msg"));
                        break;
                    case "MediaUtils.ACTION_CHECKING_ALL_DONE":
                        rightButton.setText(R.string.deselect_all);
                        break;
                    case "MediaUtils.ACTION_CHECKING_ALL_CANCEL":
                        rightButton.setText(R.string.select_all);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter("MediaUtils.ACTION_ENTER_CHECKING");
        filter.addAction("MediaUtils.ACTION_EXIT_CHECKING");
        filter.addAction("MediaUtils.ACTION_ON_CHECKING_ITEM");
        filter.addAction("MediaUtils.ACTION_CHECKING_ALL_DONE");
        filter.addAction("MediaUtils.ACTION_CHECKING_ALL_CANCEL");
        LocalBroadcastManager.getInstance(this).registerReceiver(checkingReceiver, filter);

        config = MediaConfig.getInstance();
        // Pages are flattened in order. For example, categories with 2 subgroups and 1 subgroup
        // give {0,0}, {0,1}, {1,0}.
        for (int i = 0; i < config.getCategories().size(); i++) {
            for (int j = 0; j < config.getCategories().getCategory(i).subGroups.size(); j++) {
                pages.add(new int[]{i, j});
            }
        }
        // The first page is flagged before its fragment is made, so it loads when it shows.
        showPage(0);
        // The adapter reads pages, so the list has to be complete before setAdapter.
        pager = findViewById(R.id.media_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                // position yet, so each page is built once with its two indices.
                return MediaListFragment.newInstance(pages.get(position)[0], pages.get(position)[1]);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title comes from the category alone, so the subgroup pages of one category
                // share a title.
                return config.getCategories().getCategory(pages.get(position)[0]).title;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    /**
     * Flags the shown page's category in MediaUtils.flagCache and tells the pages; a selection on
     * the page left is ended first.
     */
    public void showPage(int position) {
        // sendBroadcastSync delivers before it returns, so the page being left drops its selection
        // while its category is still the flagged one.
        if (checking) {
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("MediaUtils.ACTION_EXIT_CHECKING"));
        }
        int categoryIndex = pages.get(position)[0];
        // Clearing first leaves exactly one flagged category. For example, moving from page {0,1}
        // to {1,0} leaves flagCache as {1: true}.
        MediaUtils.flagCache.clear();
        MediaUtils.flagCache.put(categoryIndex, true);
        // Subgroup pages of the same category send the same idx.
        send(new Intent("MediaUtils.GROUP_CHANGED_ACTION").putExtra("idx", categoryIndex));
    }

    public void setChecking(boolean on) {
        checking = on;
        // In selection the left button cancels and the right one selects all; the title is emptied
        // so the per-item text can fill it.
        leftButton.setText(on ? R.string.cancel : R.string.back);
        rightButton.setText(on ? R.string.select_all : R.string.select);
        titleText.setText(on ? "" : getString(R.string.media_list_title));
    }

    public boolean isGridMode() {
        return gridMode;
    }

    public void switchLayout() {
        gridMode = !gridMode;
        send(new Intent(ACTION_SWITCH_LAYOUT));
    }

    public void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            if (checking) {
                // This only asks the pages to leave selection; checking changes when the broadcast
                // comes back to checkingReceiver.
                send(new Intent("MediaUtils.ACTION_EXIT_CHECKING"));
            } else {
                onBackPressed();
            }
        } else if (v == rightButton) {
            // checking is not set here. The receiver above also hears ACTION_ENTER_CHECKING, and
            // it flips the bar from that broadcast.
            send(new Intent(checking ? "MediaUtils.ACTION_CHECKING_ALL" : "MediaUtils.ACTION_ENTER_CHECKING"));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is no home press: the screen below must not hear a pause request.
        lifecycleWatcher.setPauseOnHome(false);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on every resume because onBackPressed turns it off before leaving.
        lifecycleWatcher.setPauseOnHome(true);
        send(new Intent("MediaUtils.ACTION_MEDIA_LIST_ON_RESUME"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is told on every pause; whether a pause request goes out depends on
        // setPauseOnHome, which a Back press has already cleared.
        lifecycleWatcher.onHomePressed();
        send(new Intent("MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkingReceiver);
    }
}

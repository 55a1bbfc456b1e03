/*
 * Shows the photos chosen in MediaSelection as swipeable full-screen pages, either from local
 * storage or from a remote list. The pages are loaded with Glide from the local path, the saved
 * copy or the network URL. A popup menu offers open, download, delete and share for the current
 * photo. Download and delete go through MediaDataAccess with DownloadCallback and DeleteCallback,
 * which change this activity's public fields (mediaItems, adapter, currentItem, cancelled,
 * needRefresh) and call updateCurrentItem. Leaving returns NEED_REFRESH and the last photo name as
 * the activity result.
 */
package com.quarero.app.common.medialist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;
import com.quarero.lib.views.HViewPager;

import dashcam.common.app.core.session.BaseActivity;
import app.media.model.MediaConfig;
import app.media.model.MediaSelection;
import app.media.data.MediaDataAccess;
import app.shared.ui.dvr.media.menu.MenuAdapter;
import app.shared.ui.dvr.media.menu.MenuEntry;
import app.util.AppUtils;
import app.util.MediaUtils;
import app.util.PauseOnHomeHelper;
import app.util.ToastUtils;
import dashcam.common.base.dialog.AppDialogs;
import app.shared.common.analytics.AnalyticsEvent;
import app.shared.common.analytics.tracker.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Builds each page from scratch. items is the activity's mediaItems list, so removals made
     * here also change mediaItems.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        public List<MediaItem> items;

        public PhotoPagerAdapter(List<MediaItem> items) {
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MediaItem item = items.get(position);
            Log.d("PlayPhotoActivity.java", "instantiateItem:" + item);
            // Inflated without attaching; the page is added to the container at the end of this
            // method and removed again in destroyItem.
            View layout = inflater.inflate(R.layout.photo_view_item, container, false);
            PhotoView photoView = layout.findViewById(R.id.photo_view);
            final View loadingView = layout.findViewById(R.id.loading_view);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleTopBar();
                }
            });
            // Local photos load straight from their url. Remote photos load from the saved file if
            // one exists. Otherwise they load from the network with a spinner, a placeholder and
            // the thumbnail as a preview.
            if (isLocal) {
                RequestBuilder<Drawable> builder = Glide.with(activity).load(item.url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                builder.into(photoView);
            } else {
                RequestBuilder<Drawable> thumbBuilder = Glide.with(activity).load(item.thumbnail).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                if (MediaUtils.isDownloaded(item, downloadDir)) {
                    String file = MediaUtils.getFilePath(downloadDir, item);
                    RequestBuilder<Drawable> builder = Glide.with(activity).load(file);
                    builder.thumbnail(thumbBuilder);
                    builder.into(photoView);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    // The url tag lets the listener below hide the spinner only when the finished
                    // request's model equals this page's url.
                    loadingView.setTag(item.url);

                    RequestBuilder<Drawable> builder = Glide.with(activity).load(item.url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_pic);
                    builder.thumbnail(thumbBuilder);
                    builder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (model != null && model.equals(loadingView.getTag())) {
                                loadingView.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide still put the error or placeholder
                            // drawable into the PhotoView.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (model != null && model.equals(loadingView.getTag())) {
                                loadingView.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide set the loaded drawable into the
                            // PhotoView as usual.
                            return false;
                        }
                    });
                    builder.into(photoView);
                }
            }
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Mutates the shared list before notifying, so ViewPager sees the new count when it
         * rebuilds.
         */
        public void removeItems(List<MediaItem> items) {
            this.items.removeAll(items);
            notifyDataSetChanged();
        }

        // 刷新adapter时，用于解决ViewPager数据的更新
        @Override
        public int getItemPosition(Object object) {

            // With POSITION_NONE, every notifyDataSetChanged destroys and re-instantiates all
            // pages. Removed photos vanish and newly downloaded ones reload from disk, at the cost
            // of reloading every visible page.
            return POSITION_NONE;
        }

    }

    public View topBar;

    public TextView nameText;

    public PhotoPagerAdapter adapter;

    public Activity activity;

    public LayoutInflater inflater;

    public HViewPager viewPager;

    public MediaConfig mediaConfig;

    /**
     * Shared with the pager adapter; index positions in this list match pager positions.
     */
    public List<MediaItem> mediaItems;

    public int currentIndex = 0;

    public MediaItem currentItem;

    /**
     * Copied from MediaSelection in onCreate; it selects the load path, the file path used for
     * open and share, and the wording of the delete dialog.
     */
    public boolean isLocal;

    /**
     * Obtained from mediaConfig.getPhotoKey() and passed to MediaUtils to find or check the saved
     * copy of a remote photo.
     */
    public String downloadDir;

    public PauseOnHomeHelper screenKeeper;

    /**
     * Set by the download and delete callbacks and returned as NEED_REFRESH so the caller knows
     * its list changed.
     */
    public boolean needRefresh;

    public Handler handler;

    /**
     * Recomputed by updateCurrentItem for the current photo; buildMenuItems reads it each time the
     * menu opens.
     */
    public boolean isDownloaded;

    /**
     * Reset to false before each delete or download, set by the cancel listeners, and read by the
     * callbacks' onComplete to pick the toast.
     */
    public boolean cancelled = false;

    public void clickBack(View v) {
        onBackPressed();
    }

    public void clickMore(View v) {
        try {
            final ListPopupWindow popupMenu = new ListPopupWindow(this);
            popupMenu.setAnchorView(v);
            popupMenu.setDropDownGravity(Gravity.END);
            // Exceptions from building or showing the popup are caught below and only printed.
            popupMenu.setWidth(dpToPx(146));
            popupMenu.setModal(true);
            popupMenu.setAdapter(new MenuAdapter(buildMenuItems()));
            popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Case 0 opens, 1 downloads, 2 asks before deleting and 3 shares;
                    // buildMenuItems only creates entries with ids 1 to 3.
                    switch ((int) id) {
                    case 0:
                        openPhotoWithStats();
                        popupMenu.dismiss();
                        break;
                    case 1:
                        triggerDownload();
                        popupMenu.dismiss();
                        break;
                    case 2:
                        confirmDeleteAction();
                        popupMenu.dismiss();
                        break;
                    case 3:
                        sharePhotoWithStats();
                        popupMenu.dismiss();
                        break;
                    }
                }
            });
            popupMenu.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
            popupMenu.show();
            // The list view only exists after show(), so scrollbars are turned off here.
            popupMenu.getListView().setVerticalScrollBarEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final List<MenuEntry> buildMenuItems() {
        List<MenuEntry> menuItems = new ArrayList<MenuEntry>();
        // A downloaded photo offers delete (if MediaSelection allows it) and share. A photo not
        // yet downloaded offers download and delete, with no canDelete check.
        if (isDownloaded) {
            if (MediaSelection.canDelete()) {
                menuItems.add(new MenuEntry(2, getString(R.string.item_delete)));
            }
            menuItems.add(new MenuEntry(3, getString(R.string.item_share)));
        } else {
            menuItems.add(new MenuEntry(1, getString(R.string.item_download)));
            menuItems.add(new MenuEntry(2, getString(R.string.item_delete)));
        }
        return menuItems;
    }

    public final void confirmDeleteAction() {
        showDeleteConfirm();
    }

    public final void deleteRemote() {
        List<MediaItem> deleteItems = new ArrayList<MediaItem>();
        // Only the current photo is deleted; the same list goes to DeleteCallback so its onSuccess
        // removes exactly this item from the pager.
        deleteItems.add(currentItem);
        // Cleared so a cancellation from an earlier operation does not make this one report as
        // canceled.
        cancelled = false;
        MediaDataAccess.getInstance().deleteItems(3, isLocal, deleteItems, new DeleteCallback(this, handler, deleteItems));
    }

    public final void downloadPhoto() {
        List<MediaItem> downloadItems = new ArrayList<MediaItem>();
        downloadItems.add(currentItem);
        cancelled = false;
        MediaDataAccess.getInstance().downloadItems(downloadItems, false, new DownloadCallback(this, handler));
    }

    public final void sharePhoto() {
        String filePath;
        if (isLocal) {
            filePath = currentItem.url;
        } else {
            filePath = MediaUtils.getFilePath(downloadDir, currentItem);
        }
        File file = new File(filePath);
        if (file.exists()) {
            // The authority string has to match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, "com.quarero.dr.novatek.bs.en", file);
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            builder.setType("image/*");
            builder.setStream(uri);
            Intent intent = builder.getIntent();
            // Lets the receiving app read the content URI without holding storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            showToast(getString(R.string.file_not_exists));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // Keeps currentIndex and currentItem matched to the page the user swiped to before
        // refreshing the name and download state.
        currentItem = mediaItems.get(position);
        updateCurrentItem();
    }

    public void openPhoto() {
        String filePath;
        // A local item's url is already a file path; a remote item is looked up as its saved copy
        // in downloadDir.
        if (isLocal) {
            filePath = currentItem.url;
        } else {
            filePath = MediaUtils.getFilePath(downloadDir, currentItem);
        }
        File file = new File(filePath);
        if (file.exists()) {
            AppUtils.shareToSns(this, filePath, false);
        } else {
            showToast(getString(R.string.file_not_exists));
        }
    }

    public final void triggerDownload() {
        downloadPhoto();
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 146 dp at density 2.75 gives 401.5 + 0.5 = 402.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void openPhotoWithStats() {
        Analytics.logEvent(AnalyticsEvent.WIFI_LOCAL_IMG_RELEASED);
        openPhoto();
    }

    public final void sharePhotoWithStats() {
        Analytics.logEvent(AnalyticsEvent.WIFI_LOCAL_IMG_SHARE);
        sharePhoto();
    }

    public final void showDeleteConfirm() {
        // Nothing to delete without a current photo.
        if (currentItem == null) {
            return;
        }
        String message = null;
        if (isLocal) {
            message = getString(R.string.delete_from_local);
        } else {
            message = getString(R.string.delete_from_dvr);
        }
        AppDialogs.AppDialogBuilder builder = new AppDialogs.AppDialogBuilder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the delete before closing this dialog; DeleteCallback.onStart then shows
                // its own progress dialog.
                deleteRemote();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("NEED_REFRESH", needRefresh);
        // currentItem.name is read without a null check; onCreate sets currentItem on the path
        // that shows the pager.
        intent.putExtra("LAST_NAME", currentItem.name);
        setResult(RESULT_OK, intent);
        // Detaching the adapter makes ViewPager drop its pages before the activity finishes.
        viewPager.setAdapter(null);
        if (screenKeeper != null) {
            screenKeeper.setPauseOnHome(false);
        }
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        inflater = LayoutInflater.from(this);
        handler = new Handler();
        mediaConfig = MediaConfig.getInstance();
        // Without a MediaConfig there is no download directory, so the screen closes at once.
        if (mediaConfig == null) {
            finish();
            return;
        }
        mediaItems = MediaSelection.getItems();
        isLocal = MediaSelection.isLocal();
        downloadDir = mediaConfig.getPhotoKey();
        int index = MediaSelection.getIndex();
        // An empty or missing selection closes the screen and shows a no-photo toast.
        if (mediaItems == null || mediaItems.size() == 0) {
            finish();
            ToastUtils.makeText(this, R.string.no_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        screenKeeper = PauseOnHomeHelper.wrap(this);
        setContentLayout(R.layout.activity_media_play_photo, Color.BLACK);
        nameText = findViewById(R.id.tvPhotoName);
        topBar = findViewById(R.id.photo_view_top_bar);
        viewPager = findViewById(R.id.photo_view_pager);
        adapter = new PhotoPagerAdapter(mediaItems);
        viewPager.setAdapter(adapter);
        // index from MediaSelection must lie inside mediaItems, or get throws.
        currentItem = mediaItems.get(index);
        updateCurrentItem();
        viewPager.setCurrentItem(index);
        // The listener is attached after setCurrentItem, so the initial jump does not call
        // onPageSelected; updateCurrentItem was called directly above instead.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (screenKeeper != null) {
            // Lets the helper handle the screen being left, and in onResume the pause-on-home
            // setting is switched on again.
            screenKeeper.onHomePressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screenKeeper != null) {
            screenKeeper.setPauseOnHome(true);
        }
    }

    public final void toggleTopBar() {
        // Called on a tap on the photo; it shows or hides the top bar with the name, back and menu
        // buttons.
        boolean isVisible = topBar.getVisibility() == View.VISIBLE;
        topBar.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    public void showToast(String text) {
        ToastUtils.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public final void updateCurrentItem() {
        // Does not touch currentIndex; callers set currentItem first, then this refreshes the name
        // text and isDownloaded.
        if (currentItem == null) {
            return;
        }
        nameText.setText(currentItem.name);
        // Local items always count as downloaded. Remote items are checked against the saved copy
        // in downloadDir.
        if (isLocal) {
            isDownloaded = true;
        } else {
            isDownloaded = MediaUtils.isDownloaded(currentItem, downloadDir);
        }
    }
}

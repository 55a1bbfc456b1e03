/*
 * Shows one media sub-group in a staggered grid or a one-column list, with a header row for each
 * day: local files or files on the remote device, either videos or photos. loadData sends local
 * groups to loadLocal. Remote groups go to loadFirstPage, or page by page to loadNextPage when
 * paging is on. Each result reaches MediaAdapter, which rebuilds its visible rows with
 * buildItemsWithHeaders, and a shared footer row requests the next page. Checking mode is driven
 * by local broadcasts, and the fragment answers with the checked count and the all-checked state.
 * Delete, lock, unlock and download run through DownloadCallback subclasses that show progress,
 * update rows and toast the result. A time range from TimeFilterActivity narrows the visible rows,
 * and returning from a player marks the last played row and scrolls back.
 */
package app.media.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.quarero.app.common.medialist.MediaListActivity;
import com.quarero.app.common.medialist.PlayPhotoActivity;
import com.quarero.app.common.medialist.PlayVideoActivity;
import com.quarero.app.common.medialist.TimeFilterActivity;
import com.quarero.app.common.medialist.beans.MediaItem;
import com.quarero.dr.novatek.bs.en.R;
import com.quarero.lib.views.aspectration.AspectRatioImageView;

import app.shared.common.analytics.AnalyticsEvent;
import app.shared.common.analytics.tracker.Analytics;
import dashcam.common.base.dialog.AppDialogs;
import dashcam.common.base.dialog.AppDialogs.AppDialogBuilder;
import dashcam.common.base.dialog.DownloadProgressDialog;
import app.image.ImageLoadRequest;
import app.media.MediaProgressHelper;
import app.media.data.Cancelable;
import app.media.data.MediaDataAccess;
import app.media.data.MediaDataAccess.DownloadCallback;
import app.media.data.MediaListCallback;
import app.media.model.MediaCategory;
import app.media.model.MediaConfig;
import app.media.model.MediaSelection;
import app.media.model.MediaSubGroup;
import dashcam.common.app.core.session.AppSettings;
import app.util.MediaUtils;
import app.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The holder and adapter below are non-static inner classes, so they read fragment fields
 * directly: gridMode, mediaSubGroup, downloadDir, todayKey, adapter, filterRange, footerItem,
 * mediaItems and pagingEnabled. Those fields must be set before the adapter binds rows. onCreate
 * sets the sub-group fields and onCreateView creates the adapter.
 */
public class MediaListFragment extends Fragment implements
        MediaItemListener, View.OnClickListener {
	
    /**
     * Time bounds in milliseconds. filterByTime treats both ends as inclusive. A non-null
     * filterRange means a filter is active, and every reload reapplies it.
     */
    public class TimeRange {
        public long startTime;
        public long endTime;
        
        public TimeRange(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
    
    /**
     * One holder class serves all four view types. Each layout holds only some of these views, so
     * fields for views that are absent stay null. Header rows use only dateView and footer rows
     * only nameView, which is why bindItem touches other views only in the content branch.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public TextView timeView;
        public AspectRatioImageView previewView;
        
        public ImageView cameraIcon;
        
        public View durationPanel;
        public TextView durationView;
        
        public ImageView downloadOkIcon;
        public ImageView downloadSuspendIcon;
        public ImageView lockIcon;
        
        public TextView sizeView;
        public CheckBox checkBox;

        /**
         * Grid rows show lastPlayedMark, while list rows show the same state by switching the row
         * background between lastPlayedColor and normalColor.
         */
        public View lastPlayedMark;
        public int lastPlayedColor = Color.parseColor("#F7F7F7");
        public int normalColor = Color.parseColor("#FFFFFF");
        
        public MediaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.file_name);
            dateView = itemView.findViewById(R.id.date);
            timeView = itemView.findViewById(R.id.time);
            previewView = itemView.findViewById(R.id.preview);
            
            cameraIcon = itemView.findViewById(R.id.camera_indicator);
            
            durationPanel = itemView.findViewById(R.id.duration_panel);
            durationView = itemView.findViewById(R.id.duration);
            
            downloadOkIcon = itemView.findViewById(R.id.download_ok_indicator);
            downloadSuspendIcon = itemView.findViewById(R.id.download_suspend_indicator);
            lockIcon = itemView.findViewById(R.id.lock_indicator);
            
            sizeView = itemView.findViewById(R.id.size);
            checkBox = itemView.findViewById(R.id.checkbox);

            lastPlayedMark = itemView.findViewById(R.id.last_played_mark);

            // Preview width to height is 16:9 for video (1.7777778) and 4:3 for photos
            // (1.3333333). The list layout may have no preview, hence the null check.
            if (previewView != null) {
                if (mediaSubGroup.isVideo) {
                    previewView.setWidthHeightRatio(1.7777778F);
                } else {
                    previewView.setWidthHeightRatio(1.3333333F);
                }
            }
        }
        
        /**
         * The row kind decides which views are written. A header compares its showTime with
         * todayKey, which uses the same header date format, so the header for the current day
         * shows the "today" string instead of the date. The footer shows its name, which holds the
         * paging state text. Content rows fill every badge and view.
         */
        public void bindItem(MediaItem item, int position) {
            if (item.header) {
                if (todayKey.equals(item.showTime)) {
                    dateView.setText(R.string.today);
                } else {
                    dateView.setText(item.showTime);
                }
            } else if (item.footer) {
                nameView.setText(item.name);
            } else {
                if (nameView != null) {
                    nameView.setText(item.name);
                }

                if (timeView != null) {
                    timeView.setText(item.showTime);
                }
                sizeView.setText(item.sizeStr);
                
                // Holders are recycled, so the duration text from an earlier row is blanked before
                // this row is shown.
                durationView.setText("");
                
                // Only grid mode changes size and duration visibility, and photos hide both. In
                // list mode these views keep whatever visibility their layout gives them.
                if (gridMode) {
                    if (mediaSubGroup.isVideo) {
                        sizeView.setVisibility(View.VISIBLE);
                        durationPanel.setVisibility(View.VISIBLE);
                    } else {
                        sizeView.setVisibility(View.GONE);
                        durationPanel.setVisibility(View.GONE);
                    }
                }

                if (gridMode) {
                    lastPlayedMark.setVisibility(item.isLastPlayed ? View.VISIBLE : View.GONE);
                } else {
                    itemView.setBackgroundColor(item.isLastPlayed ? lastPlayedColor : normalColor);
                }

                // Previews load only in grid mode, because the list layout can lack the preview
                // view.
                if (gridMode && previewView != null) {
                    bindPreview(item, position);
                }

                boolean downloaded;
                boolean hasTemp;
                // Local items already live on the phone, so the downloaded and partial-download
                // badges are never shown for them. Remote items check downloadDir for a finished
                // file or a temp file.
                if (mediaSubGroup.isLocal) {
                    downloaded = false;
                    hasTemp = false;
                } else {
                    downloaded = MediaUtils.isDownloaded(item, downloadDir);
                    hasTemp = MediaUtils.hasTempFile(item, downloadDir);
                }
                downloadOkIcon.setVisibility(downloaded ? View.VISIBLE : View.GONE);
                downloadSuspendIcon.setVisibility(hasTemp ? View.VISIBLE : View.GONE);
                lockIcon.setVisibility(item.isEvent ? View.VISIBLE : View.GONE);
                
                // INVISIBLE rather than GONE keeps the checkbox's space, so rows don't shift width
                // when checking mode is turned on or off.
                if (adapter.isSelectionMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
                checkBox.setChecked(item.checked);

                // Each camId of 2, 4, 6 or 8 selects its own corner icon drawable, and any other
                // value hides the icon. countCameras also splits items on camId 8 against all the
                // rest.
                switch (item.camId) {
                    case 2:
                        cameraIcon.setVisibility(View.VISIBLE);
                        cameraIcon.setImageResource(R.drawable.back_icon);
                        break;
                    case 4:
                        cameraIcon.setVisibility(View.VISIBLE);
                        cameraIcon.setImageResource(R.drawable.left_icon);
                        break;
                    case 6:
                        cameraIcon.setVisibility(View.VISIBLE);
                        cameraIcon.setImageResource(R.drawable.right_icon);
                        break;
                    case 8:
                        cameraIcon.setVisibility(View.VISIBLE);
                        cameraIcon.setImageResource(R.drawable.front_icon);
                        break;
                    default:
                        cameraIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Any Glide request still attached to the view is cleared first, so a recycled holder
         * doesn't finish loading the previous row's image into this row. On failure the listener
         * calls notifyItemChanged with the position captured at bind time, which makes the adapter
         * bind that row again and retry the preview.
         */
        public final void loadUrlPreview(String url, final int position) {
            if (previewView == null) {
                return;
            }

            Glide.with(instance).clear(previewView);

            ImageLoadRequest request = ImageLoadRequest.with(MediaListFragment.this);
            request.load(url);
            request.placeholder(R.drawable.default_pic);
            request.error(R.drawable.default_pic_failed);
            request.listener(new ImageLoadRequest.ImageLoadListener() {
                @Override
                public void onResult(String path, boolean successful) {
                    if (!successful) {
                        adapter.notifyItemChanged(position);
                    }
                }
            });
            request.into(previewView);
        }


        /**
         * Loads a thumbnail path straight through Glide with centerCrop, after clearing any
         * ImageLoadRequest still attached to the view.
         */
        public final void loadThumbnailPreview(String path, int position) {
            if (previewView == null) {
                return;
            }

            ImageLoadRequest.clear(previewView);
            Glide.with(
                    getContext())
                    .load(path)
                    .placeholder(R.drawable.default_pic)
                    .error(R.drawable.default_pic_failed)
                    .centerCrop()
                    .into(previewView);
        }
        
        /**
         * Picks the preview source. For video: a downloaded file through ImageLoadRequest,
         * otherwise a non-empty thumbnail, otherwise the URL. For photos: a downloaded file,
         * otherwise the full URL when the file is under 524288 bytes (512 KiB), otherwise the
         * thumbnail. For example, a 300000-byte photo loads its URL, and a 600000-byte one loads
         * its thumbnail.
         */
        public final void bindPreview(MediaItem item, final int position) {
            if (previewView == null) {
                return;
            }

            // Unlike bindItem, this checks for a downloaded copy even for local sub-groups. The
            // file path is worked out on every call.
            boolean downloaded = MediaUtils.isDownloaded(item, downloadDir);
            String filePath = MediaUtils.getFilePath(downloadDir, item);

            if (mediaSubGroup.isVideo) {
                if (downloaded) {
                    Glide.with(instance).clear(previewView);

                    ImageLoadRequest request = ImageLoadRequest.with(MediaListFragment.this);
                    request.load(filePath);
                    request.placeholder(R.drawable.default_pic);
                    request.error(R.drawable.default_pic_failed);
                    request.listener(new ImageLoadRequest.ImageLoadListener() {
                        @Override
                        public void onResult(String path, boolean successful) {
                            if (!successful) {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    });
                    request.into(previewView);
                } else {
                    if (!TextUtils.isEmpty(item.thumbnail)) {
                        loadThumbnailPreview(item.thumbnail, position);
                    } else {
                        loadUrlPreview(item.url, position);
                    }
                }
            } else {
                if (downloaded) {
                    Glide.with(
                            instance)
                            .load(filePath)
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.default_pic_failed)
                            .centerCrop()
                            .into(previewView);
                } else {
                    // small files are loaded in full, larger ones through their thumbnail
                    String path = item.thumbnail;
                    if (item.size < 524288L) {
                        path = item.url;
                    }

                    Glide.with(
                            instance)
                            .load(path)
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.default_pic_failed)
                            .centerCrop()
                            .into(previewView);
                }
            }
        }
    }
    
    /**
     * allItems holds only content items, kept sorted. visibleItems is what RecyclerView shows: day
     * headers, content rows and at most one footer. Every change rebuilds or edits visibleItems
     * and then calls notifyDataSetChanged, so positions are never updated one by one, except for
     * the single-row checkbox toggles made elsewhere.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {
        
        public LayoutInflater inflater;
        public ArrayList<MediaItem> allItems;
        
        public ArrayList<MediaItem> visibleItems;
        
        public RecyclerView recyclerView;

        public MediaItemListener itemListener;
        
        public boolean selectionMode = false;
        
        public MediaAdapter(Context context, RecyclerView recyclerView, MediaItemListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.recyclerView = recyclerView;
            this.itemListener = listener;

            this.allItems = new ArrayList<MediaItem>();
            this.visibleItems = new ArrayList<MediaItem>();
        }
        
        /**
         * Appends to allItems, but builds headers only from the passed items and appends those
         * rows to visibleItems. Both lists stay in step only when the adapter was empty first.
         * Every caller in this class calls clearAll just before this.
         */
        public void addItems(List<MediaItem> items) {
            allItems.addAll(items);
            MediaUtils.sortItems(allItems);
            
            visibleItems.addAll(buildItemsWithHeaders(items));

            notifyDataSetChanged();
        }

        /**
         * Rebuilds the visible rows from allItems, keeping items whose time lies within both
         * bounds. With start 1000 and end 2000, an item at 2000 is kept and one at 2001 is
         * dropped. The footer is not put back here.
         */
        public void filterByTime(long startTime, long endTime) {
            visibleItems.clear();
            
            List<MediaItem> filteredItems = new ArrayList<MediaItem>();
            for (MediaItem item : allItems) {
                if (item.time >= startTime && item.time <= endTime) {
                    filteredItems.add(item);
                }
            }
            
            visibleItems.addAll(buildItemsWithHeaders(filteredItems));

            notifyDataSetChanged();
        }
        
        /**
         * Headers and the footer are skipped. Every other visible row is checked.
         */
        public void checkAll() {
            for (MediaItem item : visibleItems) {
                if (!item.header && !item.footer) {
                    item.checked = true;
                }
            }

            notifyDataSetChanged();
        }
        
        /**
         * Unlike checkAll, this loop skips only header rows, so the footer's checked flag is also
         * reset.
         */
        public void clearChecks() {
            for (MediaItem item : visibleItems) {
                if (!item.header) {
                    item.checked = false;
                }
            }

            notifyDataSetChanged();
        }
        
        /**
         * Removes the footer as well, since the footer lives only in visibleItems.
         */
        public void clearAll() {
            visibleItems.clear();
            allItems.clear();

            notifyDataSetChanged();
        }

        /**
         * The cast relies on the StaggeredGridLayoutManager set in onCreateView. Headers (type 0)
         * and the footer (type 3) span every column, and content rows take one column.
         */
        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            MediaItem item = visibleItems.get(position);
            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            
            switch (getItemViewType(position)) {
                case 0:
                case 3:
                    lp.setFullSpan(true);
                    break;
                default:
                    lp.setFullSpan(false);
                    break;
            }
            
            holder.itemView.setLayoutParams(lp);
            holder.bindItem(item, position);
        }

        /**
         * View types are: 0 is a header, 1 a grid content row, 2 a list content row and 3 the
         * footer. Only content rows get this adapter as click and long-click listener, and the
         * position is looked up when the click happens. A footer tap asks loadRemote for the next
         * page.
         */
        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case 0:
                    itemView = inflater.inflate(R.layout.media_item_header, parent, false);
                    break;
                case 1:
                    itemView = inflater.inflate(R.layout.media_item_content, parent, false);
    
                    itemView.setOnClickListener(this);
                    itemView.setLongClickable(true);
                    itemView.setOnLongClickListener(this);
                    break;
                case 2:
                    itemView = inflater.inflate(R.layout.media_item_content_list, parent, false);
    
                    itemView.setOnClickListener(this);
                    itemView.setLongClickable(true);
                    itemView.setOnLongClickListener(this);
                    break;
                case 3:
                    itemView = inflater.inflate(R.layout.media_item_footer, parent, false);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRemote(false);
                        }
                    });
                    break;
            }
            
            return new MediaViewHolder(itemView);
        }

        /**
         * NO_POSITION goes straight to the content type. Because the content type follows
         * gridMode, calling notifyDataSetChanged after a layout switch makes new holders inflate
         * the other content layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (position != RecyclerView.NO_POSITION) {
                if (visibleItems.get(position).header) {
                    return 0;
                } else if (visibleItems.get(position).footer) {
                    return 3;
                }
            }

            return gridMode ? 1 : 2;
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        /**
         * Rebinding all rows is what makes every checkbox visible, because bindItem reads
         * isSelectionMode.
         */
        public void enterSelection() {
            selectionMode = true;

            notifyDataSetChanged();
        }

        /**
         * clearChecks also calls notifyDataSetChanged, so the checkboxes are hidden again in the
         * same pass.
         */
        public void exitSelectionMode() {
            selectionMode = false;
            adapter.clearChecks();
        }

        /**
         * Always returns true, so the long press is consumed even when the view no longer has an
         * adapter position.
         */
        @Override
        public boolean onLongClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                MediaItem item = visibleItems.get(position);
                itemListener.onItemLongClick(item, position);
            }
            
            return true;
        }

        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                MediaItem item = visibleItems.get(position);
                itemListener.onItemClick(item, position);
            }
        }
        
        public boolean isSelectionMode() {
            return selectionMode;
        }
        
        /**
         * Scans every visible row, so checked items hidden by a time filter are not counted.
         */
        public boolean hasCheckedItems() {
            for (MediaItem item : visibleItems) {
                if (item.checked) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Headers and the footer are ignored, so a list of only headers counts as all checked.
         */
        public boolean areAllChecked() {
            for (MediaItem item : visibleItems) {
                if (!item.header && !item.footer && !item.checked) {
                    return false;
                }
            }
            
            return true;
        }

        public int getVisibleCount() {
            return visibleItems.size();
        }
        
        /**
         * Only visible rows are collected. Items filtered out by time keep their checked flag, but
         * batch actions don't include them.
         */
        public List<MediaItem> getCheckedItems() {
            ArrayList<MediaItem> checked = new ArrayList<MediaItem>();
            for (MediaItem item : visibleItems) {
                if (item.checked) {
                    checked.add(item);
                }
            }
            
            return checked;
        }
        
        /**
         * Footer presence is saved first, because rebuilding visibleItems drops it. The rebuild
         * goes through the active time filter when one is set. With paging on, the items are also
         * removed from mediaItems and the camera counts are worked out again, so the next
         * loadRemotePage call receives counts for the remaining items. addFooter(null) then puts
         * the footer back with its current text.
         */
        public void removeItems(List<MediaItem> deleted) {
            boolean containsFooter = containsFooter();

            allItems.removeAll(deleted);
            if (filterRange != null) {
                filterByTime(filterRange.startTime, filterRange.endTime);
            } else {
                List<MediaItem> withHeaders = buildItemsWithHeaders(allItems);

                visibleItems.clear();
                visibleItems.addAll(withHeaders);
            }

            if (pagingEnabled) {
                mediaItems.removeAll(deleted);
                countCameras();
                if (containsFooter) {
                    addFooter(null);
                }
            }

            notifyDataSetChanged();
        }
        
        public List<MediaItem> getVisibleItems() {
            return visibleItems;
        }
        
        public List<MediaItem> getAllItems() {
            return allItems;
        }
        
        /**
         * There is only one footerItem instance, so this checks whether that instance is currently
         * shown.
         */
        public boolean containsFooter() {
            return visibleItems.contains(footerItem);
        }

        public void refreshVisible() {
            visibleItems.clear();
            
            visibleItems.addAll(buildItemsWithHeaders(allItems));

            notifyDataSetChanged();
        }

        /**
         * The blank name is itself state: loadRemote and the scroll listener compare
         * footerItem.name with loadMoreText and nowLoadingText, and an empty name matches neither.
         */
        public void removeFooter() {
            if (visibleItems.contains(footerItem)) {
                visibleItems.remove(footerItem);
            }

            footerItem.name = "";
            notifyDataSetChanged();
        }

        /**
         * The footer is removed first so it always ends up as the last row. A null text keeps the
         * existing name, which lets removeItems re-add it unchanged.
         */
        public void addFooter(String text) {
            if (visibleItems.contains(footerItem)) {
                visibleItems.remove(footerItem);
            }

            if (text != null) {
                footerItem.name = text;
            }

            visibleItems.add(footerItem);
            notifyDataSetChanged();
        }
        
        /**
         * True only when there are no rows at all. A list holding only the footer is not empty.
         */
        public boolean isVisibleEmpty() {
            return visibleItems.size() == 0;
        }
    }

	/**
	 * Bundle keys for the category index and the sub-group index inside it, written by newInstance
	 * and read in onCreate.
	 */
	public static final String ARG_IDX = "ARG_IDX";
	public static final String ARG_SUB_IDX = "ARG_SUB_IDX";
    
    /**
     * Request codes that onActivityResult uses to tell the time filter apart from the photo and
     * video players.
     */
    private static final int REQ_CODE_TIME_FILTER = 123;

    private    static final int REQ_CODE_VIDEO    = 1;
    private    static final int REQ_CODE_PHOTO    = 2;
    
	/**
	 * These strings are static, shared by every instance of this fragment, and loadStrings fills
	 * them again in each onCreate.
	 */
	public static String dvrHint;
	public static String noDataHint;
    public static String noDataRightNowText;
    public static String loadingText;
    public static String noFilterDataText;
    public static String nowLoadingText;
    public static String loadMoreText;
    public static String loadFailedText;

    /**
     * Header key for the current day, worked out once in onCreate with the header date format.
     */
    public String todayKey;

    /**
     * Formats both ends of the time filter for filterText, as "yyyy/MM/dd HH:mm".
     */
    public SimpleDateFormat rangeFormat;
    
	public MediaDataAccess dataAccess;
	public MediaCategory mediaCategory;
	public MediaSubGroup mediaSubGroup;

	public int categoryIndex;
	public int subGroupIndex;

	public String downloadDir;

    public boolean gridMode = true;

	public Activity activity;
    public MediaListFragment instance;

    public int refreshTriggerDistance;

    public BroadcastReceiver actionReceiver;
    public BroadcastReceiver groupChangedReceiver;
    public BroadcastReceiver switchLayoutReceiver;

    public StaggeredGridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public MediaAdapter adapter;
    
    public boolean allChecked = false;
    public boolean autoLoadDone;

    /**
     * First visible adapter position recorded before a player opens. restoreLastPlayed scrolls
     * back to it once and then resets it to 0, so 0 means nothing to restore.
     */
    public int scrollPosBeforePlay; 

	public View actionPanel;
	
	public Button deleteButton;
	public Button lockButton;
	public Button unlockButton;
	public Button downloadButton;
    
    public View filterPanel;
    public TextView filterText;
    public ImageButton filterButton;
    public ImageButton filterCloseButton;
    public TimeRange filterRange;
    public String sessionKey;

    public ImageButton layoutButton;

    /**
     * Reset to false at the start of each batch action and set to true by either cancel path.
     * onComplete reads it to choose between the canceled and failed toasts.
     */
    public boolean operationCanceled;

    public SimpleDateFormat headerDateFormat;
    public SimpleDateFormat itemTimeFormat;
    
    /**
     * A scratch Date reused by every format helper here. Each helper sets its time just before
     * formatting, so none may keep it between calls.
     */
    public Date tempDate;
    
    /**
     * Name of the item last shown in a player. A non-empty value makes restoreLastPlayed mark the
     * matching row, and pull-to-refresh and auto-load set it to null.
     */
    public	String lastPlayedName;
    /**
     * Every remote item from the pages loaded so far, used only when paging is on. Each new page
     * is appended here and the adapter is rebuilt from the whole list.
     */
    public List<MediaItem>   mediaItems = new ArrayList<MediaItem>();
    /**
     * Page size from AppSettings. A value above 0 turns paging on.
     */
    public int              pageSize = -1;
    public boolean           pagingEnabled = false;
    /**
     * The only footer row. Its name also acts as paging state: empty means no footer, loadMoreText
     * means more can load, nowLoadingText means a request is running, and loadFailedText means the
     * last page failed.
     */
    public MediaItem         footerItem = MediaItem.newFooterItem();

    /**
     * Handed to every data callback as its dispatch handler, and created in onCreateView.
     */
    public Handler uiHandler;
    
    /**
     * Counts of loaded items with camId 8 and of all others. loadRemotePage receives them, and
     * countCameras works them out from mediaItems.
     */
    public int frontCamCount;
    public int otherCamCount;

    public View emptyView;
    public TextView emptyMessageView;
    public SimpleDateFormat dayKeyFormat;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Stores both indexes in the argument Bundle, so the fragment can be recreated with the same
     * indexes.
     */
    public static MediaListFragment newInstance(int index, int subIndex) {
		MediaListFragment fragment = new MediaListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_IDX, index);
		args.putInt(ARG_SUB_IDX, subIndex);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Reads the layout mode back from the activity, then updates the toggle icon and span count
	 * and rebinds every row, so getItemViewType returns the other content type. Nothing happens
	 * once the activity is finishing.
	 */
	public final void updateLayoutMode() {
	    if (activity.isFinishing()) {
	        return;
        }

	    if (activity instanceof MediaListActivity) {
            gridMode = ((MediaListActivity) activity).isGridMode();
        }

        layoutButton.setImageResource(gridMode ? 
                R.drawable.media_list_grid : R.drawable.media_list_list);

        layoutManager.setSpanCount(getSpanCount());

        adapter.notifyDataSetChanged();
    }

    /**
     * The activity owns the grid or list mode. This fragment reads it back from the activity in
     * updateLayoutMode.
     */
    public final void requestActivityLayoutSwitch() {
	    if (activity instanceof MediaListActivity) {
            ((MediaListActivity) activity).switchLayout();
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        instance = this;
		activity = getActivity();

		loadStrings();

        if (activity instanceof MediaListActivity) {
            gridMode = ((MediaListActivity) activity).isGridMode();
        }

        switchLayoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateLayoutMode();
            }
        };
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(switchLayoutReceiver,
                        new IntentFilter(MediaListActivity.ACTION_SWITCH_LAYOUT));

		MediaConfig config = MediaConfig.getInstance();
		if (config == null) {
		    ToastUtils.makeText(activity, "MediaConfig is gone!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		dataAccess = MediaDataAccess.getInstance();
        if (dataAccess == null) {
            ToastUtils.makeText(activity, "MediaDataAccess is gone!", Toast.LENGTH_SHORT).show();
            return;
        }
        
        headerDateFormat = new SimpleDateFormat(
                getString(R.string.media_date_format));
        itemTimeFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm");

        dayKeyFormat = new SimpleDateFormat("yyyy-MM-dd");

        rangeFormat  = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        
        tempDate = new Date();
        // Uses the same format as the day headers, so bindItem can compare it with a header's
        // showTime as plain strings.
        todayKey = formatHeaderDate(System.currentTimeMillis());

		Bundle args = getArguments();
		categoryIndex = args.getInt(ARG_IDX);
		subGroupIndex = args.getInt(ARG_SUB_IDX);

		mediaCategory = config.getCategories().getCategory(categoryIndex);
		mediaSubGroup = mediaCategory.getSubGroup(subGroupIndex);

		// Remote items are looked up in the video or photo download key. sessionKey joins locality
		// and both indexes, for example "REMOTE:PAGE:1:0" for category 1, sub-group 0.
		downloadDir = mediaSubGroup.isVideo ? config.getVideoKey() : config.getPhotoKey();
		sessionKey = mediaSubGroup.isLocal ? "LOCAL" : "REMOTE";
		sessionKey += ":PAGE:" + categoryIndex + ":" + subGroupIndex;
		
		pageSize = AppSettings.getInstance().getPageSize();
		// Paging applies only to remote loads. loadRemote and setupScrollListener both check this
		// flag.
		pagingEnabled = pageSize > 0;

		// Starts in the "no footer" state, which both paging checks rely on.
		footerItem.name = "";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_list, container, false);

		recyclerView = view.findViewById(R.id.recycleView);
		actionPanel = view.findViewById(R.id.action_panel);

        emptyView = view.findViewById(R.id.empty_view);
        emptyMessageView = view.findViewById(R.id.empty_view_message);

        // Converts 64 dp to pixels, for example 128 px at density 2.0. It is saved so
        // exitCheckingMode and clearTimeFilter can restore the pull distance after it has been set
        // to an unreachable value.
        refreshTriggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
		
        swipeRefresh = view.findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeResources(R.color.list_refresh);
        
        // This fragment is the item listener, so a row click reaches onItemClick and a long press
        // reaches onItemLongClick.
        adapter = new MediaAdapter(activity, recyclerView, this);
        uiHandler = new Handler();

        layoutManager = new StaggeredGridLayoutManager(getSpanCount(), 
                StaggeredGridLayoutManager.VERTICAL);
	    recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh forgets the last played item, so no row is marked again, and reloads
        // from the start.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastPlayedName = null;
                loadData(true);
            }
        });

        // Every list fragment receives these broadcasts. The checking actions are handled only
        // when MediaUtils.flagCache holds true for this fragment's category, while pause and
        // resume toggle the refresh block whatever the flag says.
        actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
			    boolean requested = isAutoLoadRequested();

			    switch (action) {
                    case "MediaUtils.ACTION_ENTER_CHECKING":
                        if (requested) {
                            // With nothing to select, the fragment shows a hint and tells the
                            // activity to leave checking mode instead of entering it.
                            if (adapter.isVisibleEmpty()) {
                                if (mediaSubGroup.isLocal) {
                                    showToast(dvrHint);
                                } else {
                                    showToast(noDataHint);
                                }
                                MediaUtils.sendExitChecking(getContext());
                            } else {
                                enterCheckingMode();
                                broadcastCheckedCount();
                            }
                        }
                        break;
                    case "MediaUtils.ACTION_EXIT_CHECKING":
                        if (requested) {
                            exitCheckingMode();
                        }
                        break;
                    case "MediaUtils.ACTION_CHECKING_ALL":
                        if (requested) {
                            toggleSelectAll();
                        }
                        break;
                    case "MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE":
                        AppSettings.getInstance().setRefreshBlocked(true);
                        break;
                    case "MediaUtils.ACTION_MEDIA_LIST_ON_RESUME":
                        AppSettings.getInstance().setRefreshBlocked(false);
                        break;
                }
			}
		};

        // When the broadcast carries this category's index, the first auto-load starts if it
        // hasn't run yet, rows are rebound so download badges refresh, and an analytics event is
        // logged.
        groupChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case "MediaUtils.GROUP_CHANGED_ACTION":
                        int idx = intent.getIntExtra("idx", -1);
                        if (idx != -1 && idx == categoryIndex) {
                            checkAutoLoad();
                            adapter.notifyDataSetChanged();
                            reportDownloadType();
                        }
                        break;
                }
            }
        };

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("MediaUtils.ACTION_ENTER_CHECKING");
        actionFilter.addAction("MediaUtils.ACTION_EXIT_CHECKING");
        actionFilter.addAction("MediaUtils.ACTION_CHECKING_ALL");
        actionFilter.addAction("MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE");
        actionFilter.addAction("MediaUtils.ACTION_MEDIA_LIST_ON_RESUME");
        actionFilter.setPriority(2);
        LocalBroadcastManager.getInstance(getContext())
		    .registerReceiver(actionReceiver, actionFilter);

        IntentFilter groupFilter = new IntentFilter("MediaUtils.GROUP_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(groupChangedReceiver, groupFilter);

        // Order matters here: the adapter already exists, so bindFilterViews can call
        // clearTimeFilter, which rebuilds the adapter's rows. All views are bound before
        // checkAutoLoad, whose callbacks write to the empty view, the filter views and the refresh
        // spinner.
        bindActionButtons(view);
        bindFilterViews(view);

        setupScrollListener();

        showEmptyMessage(loadingText);
        checkAutoLoad();

		return view;
	}
	
	/**
	 * A missing entry in flagCache counts as not requested.
	 */
	public final boolean isAutoLoadRequested() {
        Boolean flag = MediaUtils.flagCache.get(categoryIndex);
	    return flag == null ? false : flag;
    }

    /**
     * Runs at most once per fragment instance, because autoLoadDone is never reset. Later loads
     * come from pull-to-refresh, the footer or a player result.
     */
    public final void checkAutoLoad() {
	    if (isAutoLoadRequested() && !autoLoadDone) {
            autoLoadDone = true;

            lastPlayedName = null;
            loadData(false);
        }
    }

    /**
     * reset only matters for remote loads: true starts from the first page, and false asks for the
     * next page when paging is on.
     */
    public final void loadData(boolean reset) {
        if (mediaSubGroup.isLocal) {
            loadLocal();
        } else {
            loadRemote(reset);
        }
    }
    
	/**
	 * Reads every hint string from resources, which needs the fragment attached, so it is called
	 * from onCreate.
	 */
	public final void loadStrings() {
        dvrHint = getString(R.string.please_download_from_dvr);
        noDataHint = getString(R.string.no_data_right_now);
        noDataRightNowText = getString(R.string.no_data_right_now);
        loadingText = getString(R.string.loading_wait);
        noFilterDataText = getString(R.string.no_data_filter);
        nowLoadingText = getString(R.string.now_loading);
        loadMoreText = getString(R.string.tap_to_load_more);
        loadFailedText = getString(R.string.load_failed_retry);
    }
	
	/**
	 * Removes the receivers registered in onCreateView, because they touch views that are
	 * destroyed here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(groupChangedReceiver);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after removal, so a second onDestroy doesn't unregister it again.
        if (switchLayoutReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(switchLayoutReceiver);
            switchLayoutReceiver = null;
        }
    }

    /**
     * Outside checking mode, a long press asks the activity to enter checking mode and toggles
     * this item straight away. Entering the mode itself happens when the broadcast comes back
     * through actionReceiver. Inside checking mode, a long press does nothing.
     */
    @Override
    public void onItemLongClick(MediaItem item, int position) {
        if (!adapter.isSelectionMode()) {
            MediaUtils.sendEnterChecking(getContext());

            item.checked = !item.checked;
            adapter.notifyItemChanged(position);
        }
    }

	/**
	 * For remote groups whose setting forbids multi-select, every check is cleared before the
	 * toggle, so after each click exactly the clicked item is checked. Clicking an already checked
	 * item leaves it checked. Otherwise a click opens the matching player.
	 */
	@Override
	public void onItemClick(MediaItem item, int position) {
		if (adapter.isSelectionMode()) {
            if (!mediaSubGroup.isLocal && !AppSettings.getInstance().isRemoteSelectable()) {
                adapter.clearChecks();
            }

			item.checked = !item.checked;
			adapter.notifyItemChanged(position);

			broadcastCheckingAll();
			updateActionButtons();
			broadcastCheckedCount();
		} else {
			if (mediaSubGroup.isVideo) {
				openVideo(item);
			} else {
				openPhoto(item);
			}
		}
	}
	
    /**
     * Hands the whole sorted allItems list and the item's index in it to MediaSelection. That list
     * has no headers, so the player's index doesn't count header rows.
     */
    public void openPhoto(MediaItem item) {
        if (activity instanceof MediaListActivity) {
            ((MediaListActivity) activity).lifecycleWatcher.setPauseOnHome(false);
        }
        
        if (mediaSubGroup.isLocal) {
            Analytics.logEvent(AnalyticsEvent.T_E_WIFI_LOCAL_LOOK_PHOTO);
        } else {
            Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_LOOK_PHOTO);
        }

        // Records the first visible position in the first span, so restoreLastPlayed can scroll
        // back after the player returns.
        scrollPosBeforePlay = layoutManager.findFirstVisibleItemPositions(null)[0];
        
        List<MediaItem> allItems = adapter.getAllItems();
        int pos = allItems.indexOf(item);
        MediaSelection.setSelection(allItems, pos, mediaSubGroup.isLocal);
        MediaSelection.setDeletable(mediaSubGroup.permissions.canDelete());
        
        Intent intent = new Intent(activity, PlayPhotoActivity.class);
        startActivityForResult(intent, REQ_CODE_PHOTO);
    }
    
    /**
     * Logs the local or remote play event and records the scroll position before playVideo hands
     * off to the player.
     */
    public void openVideo(MediaItem item) {
        if (mediaSubGroup.isLocal) {
            Analytics.logEvent(AnalyticsEvent.T_E_WIFI_LOCAL_PLAY_VIDEO);
        } else {
            Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_PLAY_VIDEO);
        }
        
        scrollPosBeforePlay = layoutManager.findFirstVisibleItemPositions(null)[0];
        
        playVideo(item);
    }
    
    /**
     * Like openPhoto, but it also tells MediaSelection whether the items are local.
     */
    public final void playVideo(MediaItem item) {
        if (activity instanceof MediaListActivity) {
            ((MediaListActivity) activity).lifecycleWatcher.setPauseOnHome(false);
        }
        
        List<MediaItem> selected = adapter.getAllItems();
        int pos = selected.indexOf(item);
        MediaSelection.setSelection(selected, pos, mediaSubGroup.isLocal);
        MediaSelection.setLocal(mediaSubGroup.isLocal);
        MediaSelection.setDeletable(mediaSubGroup.permissions.canDelete());

        Intent intent = new Intent(activity, PlayVideoActivity.class);
        startActivityForResult(intent, REQ_CODE_VIDEO);
    }

    /**
     * Player results carry LAST_NAME and NEED_REFRESH. A refresh reloads from the start and marks
     * the row through the load callbacks, and otherwise only the mark and scroll are restored. A
     * time filter result with both ends at -1 clears the filter, and any other pair applies it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_PHOTO:
            case REQ_CODE_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    MediaSelection.clearSelection();
                    
                    lastPlayedName = data.getStringExtra("LAST_NAME");
                    boolean needRefresh = data.getBooleanExtra("NEED_REFRESH", false);
                    if (needRefresh) {
                        loadData(true);
                    } else {
                        restoreLastPlayed();
                    }
                }
                break;
            case REQ_CODE_TIME_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    long startTime = data.getLongExtra("start", -1);
                    long endTime = data.getLongExtra("end", -1);
                    
                    if (startTime == -1 && endTime == -1) {
                        clearTimeFilter();
                    } else {
                        applyTimeFilter(startTime, endTime);
                    }
                }
                break;
        }
    }

	/**
	 * An empty list never counts as all checked. A broadcast is sent only when the state changes,
	 * for example 3 of 3 checked after 2 of 3 sends DONE once, and checking a fourth row later
	 * sends nothing.
	 */
	public final void broadcastCheckingAll() {
		boolean isAllChecked = true;
		if (adapter.getVisibleCount() == 0 || !adapter.areAllChecked()) {
			isAllChecked = false;
		}
		
		if (allChecked != isAllChecked) {
			allChecked = isAllChecked;
			if (allChecked) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MediaUtils.ACTION_CHECKING_ALL_DONE"));
			} else {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MediaUtils.ACTION_CHECKING_ALL_CANCEL"));
			}
		}
	}

	/**
	 * A huge trigger distance together with setEnabled(false) stops pull-to-refresh while items
	 * are selected. The filter panel is hidden too.
	 */
	public final void enterCheckingMode() {
        swipeRefresh.setDistanceToTriggerSync(99999999);
        swipeRefresh.setEnabled(false);

        adapter.enterSelection();
		updateActionButtons();
        updateFilterPanel();
	}
	
	/**
	 * Restores the saved pull distance and resets allChecked, so the next all-checked broadcast is
	 * sent again.
	 */
	public final void exitCheckingMode() {
        swipeRefresh.setDistanceToTriggerSync(refreshTriggerDistance);
        swipeRefresh.setEnabled(true);

		allChecked = false;
		adapter.exitSelectionMode();
		updateActionButtons();
        updateFilterPanel();
	}
	
	/**
	 * The panel shows only in checking mode. The four buttons become enabled, with their enabled
	 * icons and black text, only when at least one visible row is checked. Otherwise they are
	 * disabled with their disabled icons and grey text.
	 */
	public final void updateActionButtons() {
		boolean checkingMode = adapter.isSelectionMode();
        actionPanel.setVisibility(checkingMode ? View.VISIBLE : View.GONE);
        
        int disabledTextColor = Color.parseColor("#B2B2B2");
        int enabledTextColor = Color.parseColor("#000000");
        int textColor = disabledTextColor;
        
        if (checkingMode && adapter.hasCheckedItems()) {
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.delete_ava, 0, 0);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.lock_ava, 0, 0);
            unlockButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.unlock_ava, 0, 0);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.download_ava, 0, 0);

            deleteButton.setEnabled(true);
            lockButton.setEnabled(true);
            unlockButton.setEnabled(true);
            downloadButton.setEnabled(true);
            textColor = enabledTextColor;
        } else {
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.delete_dis, 0, 0);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.lock_dis, 0, 0);
            unlockButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.unlock_dis, 0, 0);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.download_dis, 0, 0);

            deleteButton.setEnabled(false);
            lockButton.setEnabled(false);
            unlockButton.setEnabled(false);
            downloadButton.setEnabled(false);
            textColor = disabledTextColor;
        }

        deleteButton.setTextColor(textColor);
        lockButton.setTextColor(textColor);
        unlockButton.setTextColor(textColor);
        downloadButton.setTextColor(textColor);
	}

	/**
	 * Sends the category title with the number of checked visible rows, for example title "(3)"
	 * appended as "title(3)", and only while in checking mode.
	 */
	public final void broadcastCheckedCount() {
		if (adapter.isSelectionMode()) {
			String msg = mediaCategory.title + "(" + adapter.getCheckedItems().size() + ")";
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MediaUtils.ACTION_ON_CHECKING_ITEM").putExtra("msg", msg));
		}
	}

	/**
	 * Clears every check when all are already checked, otherwise checks every content row, then
	 * updates the all-checked broadcast, the buttons and the count.
	 */
	public final void toggleSelectAll() {
		if (adapter.areAllChecked()) {
			adapter.clearChecks();
		} else {
			adapter.checkAll();
		}

		broadcastCheckingAll();
		updateActionButtons();
		broadcastCheckedCount();
	}

    /**
     * The delete analytics event is logged when the confirmation dialog opens, before the user
     * confirms.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_delete) {
            confirmDelete();

            Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_DELETE);
        } else if (id == R.id.action_lock) {
            confirmLock();
        } else if (id == R.id.action_unlock) {
            confirmUnlock();
        } else if (id == R.id.action_download) {
            startDownload();
        } else if (id == R.id.media_filter) {
            openTimeFilter();
        } else if (id == R.id.media_filter_close) {
            clearTimeFilter();
        } else if (id == R.id.media_list_layout) {
            requestActivityLayoutSwitch();
        }
    }

    /**
     * Ends by calling clearTimeFilter, so each new view starts with no filter, pull-to-refresh on
     * and the full list shown.
     */
    public final void bindFilterViews(View root) {
        filterPanel = root.findViewById(R.id.ext_panel);
        filterButton = root.findViewById(R.id.media_filter);
        filterText = root.findViewById(R.id.media_filter_text);
        filterCloseButton = root.findViewById(R.id.media_filter_close);

        layoutButton = root.findViewById(R.id.media_list_layout);
        layoutButton.setImageResource(gridMode ? R.drawable.media_list_grid : R.drawable.media_list_list);

        filterButton.setOnClickListener(this);
        filterCloseButton.setOnClickListener(this);
        layoutButton.setOnClickListener(this);
        
        clearTimeFilter();
    }
    
    /**
     * The sub-group's permissions decide which action buttons exist. A button hidden here stays
     * GONE, because updateActionButtons changes only enabled state and icons.
     */
    public final void bindActionButtons(View root) {
		deleteButton = root.findViewById(R.id.action_delete);
		lockButton = root.findViewById(R.id.action_lock);
		unlockButton = root.findViewById(R.id.action_unlock);
		downloadButton = root.findViewById(R.id.action_download);

		deleteButton.setVisibility(mediaSubGroup.permissions.canDelete() ? View.VISIBLE : View.GONE);
		lockButton.setVisibility(mediaSubGroup.permissions.canLock() ? View.VISIBLE : View.GONE);
		unlockButton.setVisibility(mediaSubGroup.permissions.canUnlock() ? View.VISIBLE : View.GONE);
		downloadButton.setVisibility(mediaSubGroup.permissions.canDownload() ? View.VISIBLE : View.GONE);

		deleteButton.setOnClickListener(this);
		lockButton.setOnClickListener(this);
		unlockButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
	}

	/**
	 * The message differs for deleting downloaded local files and deleting files on the device.
	 * isLocal is captured so the dialog passes the same flag to startDelete.
	 */
	public final void confirmDelete() {
	    final boolean local = mediaSubGroup.isLocal;
        String message = getString(local ? R.string.delete_download_files : R.string.delete_dvr_files);
        AppDialogBuilder builder = new AppDialogBuilder(getContext());
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDelete(local);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

    /**
     * The empty view lies over the list. Callers use it for loading, no-data, failure and
     * empty-filter messages.
     */
    public void showEmptyMessage(String message) {
	    emptyMessageView.setText(message);
	    emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

	/**
	 * Shows a confirm dialog, and only the positive button starts the lock.
	 */
	public final void confirmLock() {
        AppDialogBuilder builder = new AppDialogBuilder(getContext());
		builder.setTitle(R.string.lock_files);
		builder.setMessage(R.string.lock_files_des);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startLock();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Shows a confirm dialog, and only the positive button starts the unlock.
	 */
	public final void confirmUnlock() {
        AppDialogBuilder builder = new AppDialogBuilder(getContext());
		builder.setTitle(R.string.unlock_files);
		builder.setMessage(R.string.unlock_files_des);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startUnlock();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	/**
	 * Works on the rows checked when the call is made. The callback keeps its dialog state in
	 * fields set in onStart, so onItemStart and onFinished expect onStart to have run first.
	 */
	public final void startDelete(final boolean isLocal) {
	    operationCanceled = false;
        List<MediaItem> checked = adapter.getCheckedItems();
        dataAccess.deleteItems(mediaCategory.type, isLocal, checked, new DownloadCallback(uiHandler) {
            TextView statusText;
            AppDialogs dialog;
            MediaProgressHelper progressHelper;

            @Override
            public void onFinished() {
                if (progressHelper != null) {
                    progressHelper.stop();
                }

                // The progress helper is stopped even when the fragment is detached. The dialog is
                // dismissed only while the fragment is attached.
                if (!isAdded()) {
                    return;
                }

                dialog.dismiss();
            }

            @Override
            public void onSuccess(List<MediaItem> successful) {
                // After full success, checking mode ends and the deleted rows are removed.
                // onComplete then calls removeItems again with the same items, which no longer
                // changes allItems.
                MediaUtils.sendExitChecking(getContext());
                adapter.removeItems(successful);
                showToast(getString(R.string.delete_succeed));

                if (adapter.getVisibleCount() == 0) {
                    if (mediaSubGroup.isLocal) {
                        showEmptyMessage(dvrHint);
                    } else {
                        showEmptyMessage(noDataHint);
                    }
                }
            }

            @Override
            public void onComplete(List<MediaItem> total, List<MediaItem> successful, String message) {
                // The base hands a full success on to onSuccess.
                super.onComplete(total, successful, message);
                adapter.removeItems(successful);

                // The toast depends on the counts. None deleted gives the canceled or failed
                // toast. Canceled, or an empty total, gives just the count. Otherwise it shows
                // done and total, for example 3 of 5 gives delete_file_detail with 3 and 5.
                if (isAdded()) {
                    if (successful.size() == 0) {
                        if (operationCanceled) {
                            showToast(getString(R.string.delete_canceled));
                        } else {
                            showToast(getString(R.string.delete_failed));
                        }
                    } else if (total.size() == 0 || operationCanceled) {
                        showToast(getString(R.string.delete_files_count, successful.size()));
                    } else {
                        showToast(getString(R.string.delete_file_detail, successful.size(), total.size()));
                    }
                }

                if (adapter.getVisibleCount() == 0) {
                    if (mediaSubGroup.isLocal) {
                        showEmptyMessage(dvrHint);
                    } else {
                        showEmptyMessage(noDataHint);
                    }
                }
            }

            @Override
            public void onStart(List<MediaItem> total, final Cancelable cancelable) {
                // MediaProgressHelper is a second way to cancel, next to the dialog button. Both
                // set operationCanceled before cancel, so onComplete sees the flag.
                progressHelper = new MediaProgressHelper(activity, new Runnable() {
                    @Override
                    public void run() {
                        operationCanceled = true;
                        cancelable.cancel();
                    }
                });

                AppDialogBuilder builder = new AppDialogBuilder(getContext());
                builder.setTitle(R.string.deleting_files);
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operationCanceled = true;
                        cancelable.cancel();
                        statusText.setText(R.string.canceling);
                    }
                });
                dialog = builder.create();

                // The dialog's message view is kept so onItemStart and the cancel button can
                // update the status text.
                statusText = dialog.getMessageView();
                dialog.show();
            }

            @Override
            public void onItemStart(MediaItem item, List<MediaItem> totalItems) {
                // The position shown starts at 1, for example the second of four items gives 2 and
                // 4.
                String text = getString(R.string.deleting_files_, totalItems.indexOf(item) + 1, totalItems.size());
                statusText.setText(text);
            }
        });
	}

	/**
	 * The analytics event depends on the media kind. The checked rows are downloaded into the
	 * video or photo store according to isVideo.
	 */
	public final void startDownload() {
	    if (mediaSubGroup.isVideo) {
            Analytics.logEvent(AnalyticsEvent.WIFI_TACHOGRAPH_VIDEO_DOWNLOAD);
        } else {
            Analytics.logEvent(AnalyticsEvent.WIFI_TACHOGRAPH_IMG_DOWNLOAD);
        }

        operationCanceled = false;
		List<MediaItem> checked = adapter.getCheckedItems();

		dataAccess.downloadItems(checked, mediaSubGroup.isVideo , new DownloadCallback(uiHandler) {
		    DownloadProgressDialog progressDialog;
		    MediaProgressHelper progressHelper;

			@Override
			public void onFinished() {
			    if (progressHelper != null) {
			        progressHelper.stop();
                }

                if (!isAdded()) {
                    return;
                }

                progressDialog.dismiss();
			}

			@Override
			public void onStart(List<MediaItem> totalItems, final Cancelable cancelable) {
                progressHelper = new MediaProgressHelper(activity, new Runnable() {
                    @Override
                    public void run() {
                        operationCanceled = true;
                        cancelable.cancel();
                    }
                });

                progressDialog = new DownloadProgressDialog(getContext(), getString(R.string.downloading_files));
                // Not cancelable by back or outside touch, so the dialog's own cancel button is
                // the only way to stop from the dialog.
                progressDialog.setCancelable(false);
                progressDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operationCanceled = true;
                        cancelable.cancel();
                        progressDialog.setMessage(R.string.canceling);

                        Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_DOWNLOAD_CANCEL);
                    }
                });
                progressDialog.setProgress(0);
                progressDialog.show();
			}
			
			@Override
            public void onProgress(long curBytes, long totalBytes) {
                // Float math gives the percent, truncated, for example 250 of 1000 bytes gives 25.
                int percent = (int)(curBytes * 100.0f / totalBytes);
                progressDialog.setProgress(percent);
            }

			@Override
			public void onItemStart(MediaItem item, List<MediaItem> totalItems) {
				String text = getString(R.string.downloading_files_, totalItems.indexOf(item) + 1, totalItems.size());
                progressDialog.setMessage(text);
                // Progress starts again for each file, so the bar shows the current file rather
                // than the whole batch.
                progressDialog.setProgress(0);
			}

			@Override
			public void onSuccess(List<MediaItem> successful) {
                MediaUtils.sendExitChecking(getContext());
                // Downloaded rows stay in the list. Rebinding them shows the downloaded badge that
                // bindItem reads from downloadDir.
                adapter.notifyDataSetChanged();
                showToast(getString(R.string.download_succeed));
            }

            @Override
            public void onComplete(List<MediaItem> total, List<MediaItem> successful, String message) {
                super.onComplete(total, successful, message);
                // Only successful items are unchecked, so failed ones stay checked and can be
                // retried.
                for (MediaItem item : successful) {
                    item.checked = false;
                }

                adapter.notifyDataSetChanged();

                // With some success and no cancel, the callback's message and the count are both
                // toasted.
                if (isAdded()) {
                    if (successful.size() == 0) {
                        if (operationCanceled) {
                            showToast(getString(R.string.download_canceled));
                        } else {
                            showToast(message);
                        }
                    } else if (operationCanceled) {
                        showToast(getString(R.string.download_count, successful.size()));
                    } else {
                        showToast(message);
                        showToast(getString(R.string.download_count, successful.size()));
                    }
                }
            }
		});
	}

    /**
     * Same flow as startDelete. Rows that were locked successfully are removed from this list, and
     * when none remain the remote no-data hint is shown.
     */
    public final void startLock() {
	    operationCanceled = false;
        List<MediaItem> checked = adapter.getCheckedItems();
        dataAccess.lockItems(checked, new DownloadCallback(uiHandler) {
            TextView statusText;
            AppDialogs dialog;
            MediaProgressHelper progressHelper;

            @Override
            public void onFinished() {
                if (progressHelper != null) {
                    progressHelper.stop();
                }

                if (!isAdded()) {
                    return;
                }

                dialog.dismiss();
            }

            @Override
            public void onSuccess(List<MediaItem> successful) {
                MediaUtils.sendExitChecking(getContext());
                adapter.removeItems(successful);
                showToast(getString(R.string.lock_succeed));

                if (adapter.getVisibleCount() == 0) {
                    showEmptyMessage(noDataHint);
                }
            }

            @Override
            public void onComplete(List<MediaItem> total, List<MediaItem> successful, String message) {
                super.onComplete(total, successful, message);
                adapter.removeItems(successful);

                if (isAdded()) {
                    if (successful.size() == 0) {
                        if (operationCanceled) {
                            showToast(getString(R.string.lock_canceled));
                        } else {
                            showToast(getString(R.string.lock_failed));
                        }
                    } else {
                        showToast(getString(R.string.lock_files_count, successful.size()));
                    }
                }

                if (adapter.getVisibleCount() == 0) {
                    showEmptyMessage(noDataHint);
                }
            }

            @Override
            public void onStart(List<MediaItem> totalItems, final Cancelable cancelable) {
                progressHelper = new MediaProgressHelper(activity, new Runnable() {
                    @Override
                    public void run() {
                        operationCanceled = true;
                        cancelable.cancel();
                    }
                });

                AppDialogBuilder builder = new AppDialogBuilder(getContext());
                builder.setTitle(R.string.locking_files);
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operationCanceled = true;
                        cancelable.cancel();
                        statusText.setText(R.string.canceling);
                    }
                });
                dialog = builder.create();

                statusText = dialog.getMessageView();
                dialog.show();
            }

            @Override
            public void onItemStart(MediaItem item, List<MediaItem> totalItems) {
                String text = getString(R.string.locaking_files_, totalItems.indexOf(item) + 1, totalItems.size());
                statusText.setText(text);
            }
        });
    }

    /**
     * Same flow as startLock, using the category type. Rows that were unlocked successfully are
     * removed from this list.
     */
    public final void startUnlock() {
        operationCanceled = false;
        List<MediaItem> checked = adapter.getCheckedItems();
        dataAccess.unlockItems(mediaCategory.type, checked, new DownloadCallback(uiHandler) {
            TextView statusText;
            AppDialogs dialog;
            MediaProgressHelper progressHelper;

            @Override
            public void onFinished() {
                if (progressHelper != null) {
                    progressHelper.stop();
                }

                if (!isAdded()) {
                    return;
                }

                dialog.dismiss();
            }

            @Override
            public void onSuccess(List<MediaItem> successful) {
                MediaUtils.sendExitChecking(getContext());
                adapter.removeItems(successful);
                showToast(getString(R.string.unlock_succeed));

                if (adapter.getVisibleCount() == 0) {
                    showEmptyMessage(noDataHint);
                }
            }

            @Override
            public void onComplete(List<MediaItem> total, List<MediaItem> successful, String message) {
                super.onComplete(total, successful, message);
                adapter.removeItems(successful);

                if (isAdded()) {
                    if (successful.size() == 0) {
                        if (operationCanceled) {
                            showToast(getString(R.string.unlock_canceled));
                        } else {
                            showToast(getString(R.string.unlock_failed));
                        }
                    } else {
                        showToast(getString(R.string.unlock_count, successful.size()));
                    }
                }

                if (adapter.getVisibleCount() == 0) {
                    showEmptyMessage(noDataHint);
                }
            }

            @Override
            public void onStart(List<MediaItem> totalItems, final Cancelable cancelable) {
                progressHelper = new MediaProgressHelper(activity, new Runnable() {
                    @Override
                    public void run() {
                        operationCanceled = true;
                        cancelable.cancel();
                    }
                });

                AppDialogBuilder builder = new AppDialogBuilder(getContext());
                builder.setTitle(R.string.unlocking_files);
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operationCanceled = true;
                        cancelable.cancel();
                        statusText.setText(R.string.canceling);
                    }
                });
                dialog = builder.create();

                statusText = dialog.getMessageView();
                dialog.show();
            }

            @Override
            public void onItemStart(MediaItem item, List<MediaItem> totalItems) {
                String text = getString(R.string.unlocking_files_, totalItems.indexOf(item) + 1, totalItems.size());
                statusText.setText(text);
            }
        });
    }

	/**
	 * Each local load clears the list and shows the loading message at request start. A non-empty
	 * result replaces every row, reapplies any active filter and restores the last played mark. An
	 * empty result drops the filter and shows a hint.
	 */
	public final void loadLocal() {
		dataAccess.loadLocal(mediaSubGroup.isVideo, new MediaListCallback(uiHandler) {
			@Override
            public void onRequestStart() {
                showRefreshing();
                adapter.clearAll();

                showEmptyMessage(loadingText);
            }

            @Override
            public void onRequestEnd() {
                hideRefreshing();
            }

            @Override
			public void onLoaded(List<MediaItem> items) {
                if (items.size() > 0) {
                    hideEmptyView();

                    adapter.clearAll();
                    adapter.addItems(items);

                    if (filterRange != null) {
                        applyTimeFilter(filterRange.startTime, filterRange.endTime);
                    }

                    restoreLastPlayed();
                } else {
                    adapter.clearAll();

                    if (filterRange != null) {
                        clearTimeFilter();
                    }

                    if (mediaSubGroup.isLocal) {
                        showEmptyMessage(dvrHint);
                    } else {
                        showEmptyMessage(noDataHint);
                    }
                }
			}

			// A failure keeps whatever rows are present and shows the no-data message over them.
			@Override
            public void onFailed(String message) {
                showEmptyMessage(noDataRightNowText);
            }
		});
	}

	/**
	 * Posted to the view's queue instead of called directly, so it runs after pending view work.
	 * hideRefreshing is posted the same way, which keeps the two in order.
	 */
	public final void showRefreshing() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
	}

	public final void hideRefreshing() {
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(false);
			}
		});
	}

	/**
	 * Paging with reset clears the counts, rows and mediaItems and loads from the start. Paging
	 * without reset loads the next page only when the footer doesn't already show the loading
	 * text, and it sets that text first so a second tap or scroll is ignored. Without paging
	 * everything comes from loadFirstPage.
	 */
	public final void loadRemote(boolean reset) {
        if (pagingEnabled) {
            if (reset) {
                frontCamCount = 0;
                otherCamCount = 0;
                adapter.clearAll();
                mediaItems.clear();
                showEmptyMessage(loadingText);

                AppSettings.getInstance().setRefreshBlocked(false);
                loadNextPage();
            } else {
                // the footer already showing the loading text means a page request is running
                if (nowLoadingText != footerItem.name) {
                    footerItem.name = nowLoadingText;
                    adapter.notifyDataSetChanged();

                    AppSettings.getInstance().setRefreshBlocked(false);
                    loadNextPage();
                }
            }
        } else {
            AppSettings.getInstance().setRefreshBlocked(false);
            loadFirstPage();
        }
    }

    /**
     * Works the counts out again from mediaItems. For camIds 8, 8 and 2 that gives frontCamCount 2
     * and otherCamCount 1.
     */
    public final void countCameras() {
	    frontCamCount = 0;
	    otherCamCount = 0;
        for (MediaItem item : mediaItems) {
            if (item.camId == 8) {
                frontCamCount++;
            } else {
                otherCamCount++;
            }
        }
    }

    /**
     * Loads the whole remote list in one request. It starts a new MediaSelection session when the
     * current one doesn't match this fragment's sessionKey, and then fills the adapter like
     * loadLocal.
     */
    public final void loadFirstPage() {
		dataAccess.loadRemote(mediaCategory.type, new MediaListCallback(uiHandler) {
			@Override
            public void onRequestStart() {
                showRefreshing();
                adapter.clearAll();
                showEmptyMessage(loadingText);
            }

            @Override
            public void onRequestEnd() {
                hideRefreshing();
            }

            @Override
			public void onLoaded(List<MediaItem> items) {
                if (!MediaSelection.matchesSession(sessionKey)) {
                    MediaSelection.startSession(sessionKey);
                }

                if (items.size() > 0) {
                    hideEmptyView();

                    adapter.clearAll();
                    adapter.addItems(items);

                    if (filterRange != null) {
                        applyTimeFilter(filterRange.startTime, filterRange.endTime);
                    }

                    restoreLastPlayed();
                } else {
                    adapter.clearAll();

                    if (filterRange != null) {
                        clearTimeFilter();
                    }

                    if (mediaSubGroup.isLocal) {
                        showEmptyMessage(dvrHint);
                    } else {
                        showEmptyMessage(noDataHint);
                    }
                }
			}

			@Override
			public void onFailed(String message) {
                showEmptyMessage(noDataRightNowText);
			}
		});
	}

    /**
     * Passes the camera counts and the page size, so the data layer can work out where the next
     * page starts. A loaded page is appended to mediaItems and the adapter is rebuilt from the
     * full list. With a page size of 20, a full page of 20 shows the "load more" footer, and 7
     * items mean the end, so the footer goes away.
     */
    public final void loadNextPage() {
        dataAccess.loadRemotePage(mediaCategory.type, frontCamCount, otherCamCount, pageSize, 
                new MediaListCallback(uiHandler) {
                    @Override
                    public void onRequestStart() {
                        showRefreshing();
                    }

                    @Override
                    public void onRequestEnd() {
                        hideRefreshing();
                    }

                    // With rows already loaded, the footer shows the failure text, and tapping it
                    // retries through loadRemote(false). The scroll listener reacts only to
                    // loadMoreText, so a failed page is not retried by scrolling.
                    @Override
                    public void onFailed(String message) {
                        if (mediaItems.size() > 0) {
                            adapter.addFooter(loadFailedText);
                        } else {
                            adapter.removeFooter();
                            showEmptyMessage(noDataRightNowText);
                        }
                    }

                    @Override
                    public void onLoaded(List<MediaItem> items) {
                        if (items.size() > 0) {
                            mediaItems.addAll(items);
                            countCameras();
                            hideEmptyView();

                            adapter.clearAll();
                            adapter.addItems(mediaItems);

                            if (filterRange != null) {
                                applyTimeFilter(filterRange.startTime, filterRange.endTime);
                            }

                            restoreLastPlayed();

                            // This compares against the page size read again from AppSettings, not
                            // the pageSize field.
                            if (items.size() < AppSettings.getInstance().getPageSize()) {
                                adapter.removeFooter();
                            } else {
                                adapter.addFooter(loadMoreText);
                            }
                        } else {
                            // An empty page means no more items, so the footer is dropped. The
                            // hint shows only when nothing was ever loaded.
                            adapter.removeFooter();
                            if (mediaItems.size() > 0) {
                                hideEmptyView();
                            } else {
                                showEmptyMessage(noDataHint);
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing unless a last played name is set. Otherwise every content row's mark is set by
     * name match, so only rows with that name are marked. It scrolls back only when a saved
     * position above 0 exists.
     */
    public final void restoreLastPlayed() {
        if (!TextUtils.isEmpty(lastPlayedName)) {
            List<MediaItem> items = adapter.getVisibleItems();
            for (int i = 0; i < items.size(); i++) {
                MediaItem item = items.get(i);
                if (!item.header) {
                    if (item.name.equals(lastPlayedName)) {
                        item.isLastPlayed= true;
                    } else {
                        item.isLastPlayed = false;
                    }
                }
            }

            adapter.notifyDataSetChanged();

            if (scrollPosBeforePlay > 0) {
                layoutManager.scrollToPosition(scrollPosBeforePlay);
                scrollPosBeforePlay = 0;
            }
        }
    }

	/**
	 * Short toast on the host activity.
	 */
	public void showToast(String message) {
        ToastUtils.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs a download-type event only for local sub-groups, with category types 0 to 3 each mapped
     * to one event. Other types log nothing.
     */
    public final void reportDownloadType() {
        if (mediaSubGroup.isLocal) {
            switch (mediaCategory.type) {
                case 0:
                    Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_GENERAL);
                    break;
                case 1:
                    Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_URGENT);
                    break;
                case 2:
                    Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_PARK);
                    break;
                case 3:
                    Analytics.logEvent(AnalyticsEvent.T_E_WIFI_TACHOGRAPH_PHOTO);
                    break;
            }
        }
    }
    
    /**
     * Formats with the shared tempDate, so the result is a day key in the header format.
     */
    public final String formatHeaderDate(long time) {
        tempDate.setTime(time);
        return headerDateFormat.format(tempDate);
    }
    
    /**
     * Formats the per-item time shown on content rows as "yyyy/MM/dd HH:mm".
     */
    public String formatItemTime(long time) {
        tempDate.setTime(time);
        return itemTimeFormat.format(tempDate);
    }

    /**
     * Sorts the input list in place, then adds a header whenever the day key changes. currentKey
     * is the header's index in the output, worked out as content items so far plus headers so far.
     * For days A, A, B the output is H(A,0), a1, a2, H(B,3), b1. Each content row carries its
     * header's index. A null list gives an empty result.
     */
    public final List<MediaItem> buildItemsWithHeaders(List<MediaItem> items) {
        ArrayList<MediaItem> itemsWithHeaders = new ArrayList<MediaItem>();

        if (items != null) {
            MediaUtils.sortItems(items);

            String lastHeaderKey = null;
            int itemIndex = 0;
            int headerCount = 0;
            int currentKey = 0;
            
            for (MediaItem mi : items) {
                long time = mi.time;
                String headerKey = formatHeaderDate(time);
                String itemTime = formatItemTime(time);

                if (!headerKey.equals(lastHeaderKey)) {
                    currentKey = itemIndex + headerCount;
                    MediaItem header = new MediaItem();
                    header.time = time;
                    itemsWithHeaders.add(header.asHeaderItem(headerKey, currentKey));
                    headerCount++;

                    lastHeaderKey = headerKey;
                }

                itemsWithHeaders.add(mi.asContentItem(itemTime, currentKey));
                itemIndex++;
            }
        }

        return itemsWithHeaders;
    }

    /**
     * Added only when paging. When scrolling stops, the footer shows loadMoreText and any span's
     * last visible row is the footer, the next page is requested. loadRemote then sets the loading
     * text, which blocks further requests until the result arrives.
     */
    public final void setupScrollListener() {
        if (pagingEnabled) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    if (loadMoreText != footerItem.name) {
                        return;
                    }

                    for (int pos : layoutManager.findLastVisibleItemPositions(null)) {
                        if (pos != RecyclerView.NO_POSITION &&
                                adapter.getItemViewType(pos) == 3) {
                            loadRemote(false);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * The filter panel is hidden while items are being checked, and shown again when checking
     * ends.
     */
    public final void updateFilterPanel() {
        boolean checkingMode = adapter.isSelectionMode();

        if (checkingMode) {
            filterPanel.setVisibility(View.GONE);
        } else {
            filterPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grid mode uses 2 columns for video and 3 for photos, and list mode uses 1.
     */
    public final int getSpanCount() {
        int spanCount = 1;
        if (gridMode) {
            spanCount = mediaSubGroup.isVideo ? 2 : 3;
        }

        return spanCount;
    }
    
    /**
     * Pull-to-refresh is turned off while a filter is active and turned on again by
     * clearTimeFilter. Both ends are shown as "yyyy/MM/dd HH:mm" joined by "-", and an empty
     * result shows the no-filter-data message.
     */
    public final void applyTimeFilter(long startTime, long endTime) {
        swipeRefresh.setDistanceToTriggerSync(99999999);
        swipeRefresh.setEnabled(false);

        filterRange = new TimeRange(startTime, endTime);
        adapter.filterByTime(startTime, endTime);

        tempDate.setTime(startTime);
        String start = rangeFormat.format(tempDate);
        
        tempDate.setTime(endTime);
        String end = rangeFormat.format(tempDate);
        
        filterText.setText(start + "-" + end);
        filterText.setVisibility(View.VISIBLE);
        filterCloseButton.setVisibility(View.VISIBLE);

        if (adapter.getVisibleCount() > 0) {
            hideEmptyView();
        } else {
            showEmptyMessage(noFilterDataText);
        }
    }
    
    /**
     * Restores the saved pull distance and rebuilds the rows from allItems. That rebuild doesn't
     * include the footer.
     */
    public final void clearTimeFilter() {
        swipeRefresh.setDistanceToTriggerSync(refreshTriggerDistance);
        swipeRefresh.setEnabled(true);

        filterText.setVisibility(View.INVISIBLE);
        filterCloseButton.setVisibility(View.INVISIBLE);
        filterRange = null;
        adapter.refreshVisible();
    }

    /**
     * Sends TimeFilterActivity one key per day that has items, built from the headers, plus the
     * current range when a filter is active.
     */
    public final void openTimeFilter() {
        if (activity instanceof MediaListActivity) {
            ((MediaListActivity) activity).lifecycleWatcher.setPauseOnHome(false);
        }

        List<MediaItem> withHeaders = buildItemsWithHeaders(adapter.getAllItems());
        ArrayList<String> filterTimes = new ArrayList<String>();
        for (MediaItem item : withHeaders) {
            if (item.header) {
                String key = formatFilterKey(item.time);
                filterTimes.add(key);
            }
        }

        Intent intent = new Intent(getContext(), TimeFilterActivity.class);
        intent.putStringArrayListExtra("times", filterTimes);
        
        if (filterRange != null) {
            intent.putExtra("start", filterRange.startTime);
            intent.putExtra("end", filterRange.endTime);
        }

        startActivityForResult(intent, REQ_CODE_TIME_FILTER);
    }
    
    /**
     * Formats the time as a day and parses it back, which gives midnight of that day in the
     * default time zone, returned as milliseconds in a string. If parsing fails, the raw time is
     * returned.
     */
    public final String formatFilterKey(long time) {
        tempDate.setTime(time);

        String day = dayKeyFormat.format(tempDate);

        try {
            Date parsed = dayKeyFormat.parse(day);
            return String.valueOf(parsed.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(time);
    }
}

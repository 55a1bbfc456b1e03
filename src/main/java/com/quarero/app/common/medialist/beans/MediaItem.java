/*
 * A plain data bean for list rows. One class serves as a content item, a day header (asHeaderItem)
 * and a footer (newFooterItem). The as methods set fields in place and return this, so they chain
 * on a freshly filled item. compareTo sorts newest first, so Collections.sort or a sorted set
 * gives list order directly.
 */
package com.quarero.app.common.medialist.beans;

/**
 * One video or photo of a list, on the dashcam (url is its address there) or on the phone (url is
 * its file path); or a list's day header or footer. Items sort newest first.
 */
public class MediaItem implements Comparable<MediaItem> {
    public String name;
    public String url;
    /** Epoch milliseconds. */
    public long time;
    public String thumbnail;
    public String smallUrl;
    public long size;
    public String sizeStr;
    /** The header's day text, or the item's time text. */
    public String showTime;
    /** 8 front, 2 back, 4 left, 6 right. */
    public int camId;
    /** Locked by an event. */
    public boolean isEvent;
    public boolean checked;
    public boolean header;
    public boolean footer;
    public boolean isLastPlayed;
    /** The list index of the day header this item stands under. */
    public int headerKey;

    public static MediaItem newFooterItem() {
        MediaItem item = new MediaItem();
        item.footer = true;
        return item;
    }

    public MediaItem asHeaderItem(String dayText, int index) {
        header = true;
        showTime = dayText;
        headerKey = index;
        return this;
    }

    public MediaItem asContentItem(String timeText, int headerIndex) {
        showTime = timeText;
        headerKey = headerIndex;
        return this;
    }

    @Override
    public int compareTo(MediaItem other) {
        // The arguments are swapped to give descending time; equal times fall back to descending
        // name. String.valueOf turns a null name into "null", so the comparison does not throw.
        // For example, times 2000 and 1000 sort as 2000 first.
        int byTime = Long.compare(other.time, time);
        return byTime != 0 ? byTime : String.valueOf(other.name).compareTo(String.valueOf(name));
    }
}

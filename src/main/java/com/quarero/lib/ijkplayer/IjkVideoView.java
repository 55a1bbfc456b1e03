/*
 * Adds nothing to VideoView beyond the two-argument constructor that layout inflation calls, so
 * the view can be named in XML.
 */
package com.quarero.lib.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The app's video view, on the platform's media player (VideoView); it plays the dashcam's RTSP
 * or HTTP stream.
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Stand-in for PhotoView 2's zooming ImageView (not served here): the served PhotoView 1.2.4
 * (uk.co.senab.photoview, its PhotoViewAttacher) does the zooming and tap detection.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * This is the only constructor here; PhotoView 2 also has one taking just a context, and one
     * taking a style.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                listener.onPhotoTap(PhotoView.this, x, y);
            }
        });
    }
}

/*
 * Forces both sides to exact sizes before the frame measures its children, working one side out
 * from the other by aspectRatio (width over height, 16:9 unless setAspectRatio changes it).
 */
package com.quarero.lib.views.aspectration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that keeps its width to height ratio: a wrapped side follows the other, exact one.
 */
public class AspectRatioLayout extends FrameLayout {
    public float aspectRatio = 16f / 9f;

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A wrapped height wins over a wrapped width; for example, 1920 wide at 16/9 gives 1080
        // high. If neither side wraps, both spec sizes are used as given.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            height = (int) (width / aspectRatio);
        } else if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

/*
 * Measures as ImageView does, then, if a positive ratio is set, replaces the height with width /
 * ratio. The default of 0 keeps the normal measure.
 */
package com.quarero.lib.views.aspectration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width by a width-to-height ratio.
 */
public class AspectRatioImageView extends ImageView {
    public float widthHeightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidthHeightRatio(float ratio) {
        widthHeightRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthHeightRatio > 0) {
            int width = getMeasuredWidth();
            // The cast truncates. For example, a width of 320 at ratio 1.6 gives 200, and at ratio
            // 3 gives 106.
            setMeasuredDimension(width, (int) (width / widthHeightRatio));
        }
    }
}

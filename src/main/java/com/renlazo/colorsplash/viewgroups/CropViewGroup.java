package com.renlazo.colorsplash.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * View group which handles views in crop activity
 * <ol>
 *     <li>Top and Bottom controls</li>
 *     <li>{@link com.renlazo.colorsplash.views.CropView} where user selects portions of image.</li>
 * </ol>
 */
public class CropViewGroup extends ViewGroup {

    public CropViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CropViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec , heightMeasureSpec);

        // Children are read as top controls (0), bottom controls (1) and crop view (2); with fewer
        // than three, none of them is measured.
        if (getChildCount() > 2 ){
            /** first measure top and bottom control views .Later give up all left space to crop view*/
            measureChild(getChildAt(0) , widthMeasureSpec , heightMeasureSpec);
            measureChild(getChildAt(1) , widthMeasureSpec , heightMeasureSpec);
            // The crop view gets the height left over and keeps the parent's mode. For example, a
            // 1000 px group with 120 px and 80 px controls leaves 800 px.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - (getChildAt(0).getMeasuredHeight() + getChildAt(1).getMeasuredHeight()),
                    View.MeasureSpec.getMode(heightMeasureSpec));

            measureChild(getChildAt(2), widthMeasureSpec, heightMeasureSpec );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 2 ){
            View view = getChildAt(0);
            view.layout(0, 0, getMeasuredWidth(), view.getMeasuredHeight());

            view = getChildAt(1);
            view.layout(0, getMeasuredHeight() -view.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());

            view = getChildAt(2);
            // The crop view sits exactly between the two controls, matching the height it was
            // given in onMeasure.
            view.layout(0, getChildAt(0).getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight() - getChildAt(1).getMeasuredHeight());

        }
    }
}

/*
 * Lays a full-size content child under a pop-up child. The content takes the whole area. The
 * pop-up is measured at 90% of the parent width and centred horizontally near the bottom. How far
 * it rises above the bottom edge is set by the height of its thumb image, which is looked up by id
 * inside the pop-up.
 */
package com.renlazo.colorsplash.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlazo.colorsplash.R;

/**
 * View group containing Pop up slider view.
 * Manages pop up slider view positioning.
 */
public class OuterViewgroup extends ViewGroup {

    public OuterViewgroup(Context context) {
        super(context);
    }

    public OuterViewgroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OuterViewgroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
            // Only the width is narrowed. A 1000 px parent offers the pop-up 900 px, in the same
            // mode as the parent's width spec.
            measureChild(getChildAt(1),
                    View.MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * 0.9f),
                            View.MeasureSpec.getMode(widthMeasureSpec))
                    , heightMeasureSpec);

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout needs exactly two children, while measuring accepts more.
        if (getChildCount() == 2) {
            View child = getChildAt(0);
            View childPopUp = getChildAt(1);

            child.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

            /** Centre the pop up horizontally, its top at the thumb image's height above the bottom */
            ImageView imageView = (ImageView) childPopUp.findViewById(R.id.popupThumbimageView);
            // Shifting right by one halves the spare width, so a 900 px pop-up in a 1000 px parent
            // starts at x 50. Its top sits one thumb-image height above the bottom, so the rest of
            // its height extends below the parent's edge.
            childPopUp.layout((getMeasuredWidth() - childPopUp.getMeasuredWidth()) >> 1,
                    getMeasuredHeight() - imageView.getMeasuredHeight(),
                    ((getMeasuredWidth() - childPopUp.getMeasuredWidth()) >> 1) + childPopUp.getMeasuredWidth(),
                    getMeasuredHeight() - imageView.getMeasuredHeight() + childPopUp.getMeasuredHeight());
        }
    }
}

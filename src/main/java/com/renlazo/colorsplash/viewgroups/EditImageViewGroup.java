/*
 * Stacks three children vertically: child 0 at the top, child 2 at the bottom, and child 1 between
 * them in whatever height the two bars leave. onMeasure must size both bars before the middle
 * child, because the middle child's height is derived from theirs. onLayout then reads those
 * measured heights to place each child.
 */
package com.renlazo.colorsplash.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * View group which handles views in image editing canvas
 * <ol>
 *     <li>Top and Bottom controls</li>
 *     <li>{@link com.renlazo.colorsplash.views.ChangeImageColorView} placed between them.</li>
 * </ol>
 */
public class EditImageViewGroup extends ViewGroup {
    public EditImageViewGroup(Context context) {
        super(context);
    }

    public EditImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Indexes 0 to 2 are all read here, so three children must be present once any are.
        if (getChildCount() > 0) {
            measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
            measureChild(getChildAt(2), widthMeasureSpec, heightMeasureSpec);
            // The middle child gets the parent height minus both bars, in the incoming mode. With
            // a 1000 px parent, a 100 px top bar and a 150 px bottom bar, it is offered 750 px.
            measureChild(getChildAt(1), widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - (getChildAt(0).getMeasuredHeight() + getChildAt(2).getMeasuredHeight()),
                    View.MeasureSpec.getMode(heightMeasureSpec)));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View controlsView = getChildAt(0);
            controlsView.layout(0, 0, controlsView.getMeasuredWidth(), controlsView.getMeasuredHeight());

            controlsView = getChildAt(1);
            // The middle child starts where the top bar ends and takes the top bar's width, not
            // its own.
            controlsView.layout(0, getChildAt(0).getMeasuredHeight(), getChildAt(0).getMeasuredWidth(), getChildAt(0).getMeasuredHeight() + controlsView.getMeasuredHeight());

            controlsView = getChildAt(2);
            // The bottom edge works out to the parent's measured height, so the bar sits flush
            // with the bottom.
            controlsView.layout(0, getMeasuredHeight() - controlsView.getMeasuredHeight(), controlsView.getMeasuredWidth(), getMeasuredHeight() - controlsView.getMeasuredHeight() + controlsView.getMeasuredHeight());
        }
    }
}

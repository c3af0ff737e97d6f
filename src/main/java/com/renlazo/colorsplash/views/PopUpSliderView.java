/*
 * Draws a horizontal track with a thumb and reports the thumb position as a percentage from 0 to
 * 100. thumbX holds the thumb centre in pixels, kept at least half a thumb width from each edge.
 * Every touch converts thumbX back to a percentage for OnPositionChangeListener. A percentage set
 * before the view has a size is held in position and applied in onLayout.
 */
package com.renlazo.colorsplash.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.colorsplash.R;
import com.renlazo.colorsplash.listeners.OnPositionChangeListener;

/**
 * Horizontal slider with a thumb, reporting its position as a percentage.
 *
 */
public class PopUpSliderView extends View implements View.OnTouchListener {

    /**
     * Thumb centre in pixels; the filled part of the track runs from the left end up to here.
     */
    private int thumbX;
    private Bitmap thumb;
    private NinePatchDrawable fillBar;
    private NinePatchDrawable unfillBar;
    /**
     * Percentage last set or reported; onLayout uses a positive value to place the thumb, then
     * clears it.
     */
    private float position;
    private OnPositionChangeListener positionListener;

    public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
        this.positionListener = onPositionChangeListener;
    }

    public PopUpSliderView(Context context, Bitmap bitmap) {
        super(context);
        loadResources(context);
    }

    public PopUpSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources(context);
    }

    public PopUpSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadResources(context);
    }

    private void loadResources(Context context) {
        fillBar = (NinePatchDrawable) getResources().getDrawable(R.drawable.pupup_fill_bar);
        unfillBar = (NinePatchDrawable) getResources().getDrawable(R.drawable.popup_unfill_bar);
        thumb = BitmapFactory.decodeResource(getResources(), R.drawable.popup_thumb);
        // Starts the thumb at the left end of the track, which is 0%.
        thumbX = thumb.getWidth() >> 1;
    }

    public void setThumb(float pos) {
        this.position = pos;
        // The travel length is the width minus one thumb width. With width 500 and a 40 px thumb,
        // 50% gives 230 + 20 = 250. Before measuring the width is 0, which is why onLayout repeats
        // this calculation.
        this.thumbX = (int) ((getMeasuredWidth() - thumb.getWidth()) * position / 100) + (thumb.getWidth() >> 1);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if ((r - l > 0) && (b - t > 0)) {
            // Only a positive pending value is applied; it is cleared once used.
            if (position > 0) {
                thumbX = (int) ((getMeasuredWidth() - thumb.getWidth()) * position / 100) + (thumb.getWidth() >> 1);
                position = 0;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (fillBar != null) {
            // The unfilled bar spans the full travel, vertically centred at its minimum height.
            // The fill bar below is drawn over it up to thumbX.
            unfillBar.setBounds(thumb.getWidth() >> 1, (getMeasuredHeight() - unfillBar.getMinimumHeight()) >> 1,
                    getMeasuredWidth() - (thumb.getWidth() >> 1), ((getMeasuredHeight() - unfillBar.getMinimumHeight()) >> 1) + unfillBar.getMinimumHeight());
            unfillBar.draw(canvas);

            fillBar.setBounds(thumb.getWidth() >> 1, (getMeasuredHeight() - fillBar.getMinimumHeight()) >> 1,
                    thumbX, ((getMeasuredHeight() - fillBar.getMinimumHeight()) >> 1) + fillBar.getMinimumHeight());
            fillBar.draw(canvas);

            /** Drawing bitmap form Rect to seal any padding around thumb*/
            canvas.drawBitmap(thumb, null, new Rect(thumbX - (thumb.getWidth() >> 1), (getMeasuredHeight() - thumb.getHeight()) >> 1,
                    thumbX - (thumb.getWidth() >> 1) + thumb.getWidth(), ((getMeasuredHeight() - thumb.getHeight()) >> 1) + thumb.getHeight()), null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down or move events inside the travel range move the thumb; outside that range the thumb
        // keeps its last place.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getX() >= (thumb.getWidth() >> 1)) &&
                (event.getX() <= getMeasuredWidth() - (thumb.getWidth() >> 1)))
            thumbX = (int) event.getX();

        if ((event.getAction() == MotionEvent.ACTION_MOVE) && (event.getX() >= (thumb.getWidth() >> 1)) &&
                (event.getX() <= getMeasuredWidth() - (thumb.getWidth() >> 1)))
            thumbX = (int) event.getX();

        // This is the inverse of setThumb: thumbX 250 with width 500 and a 40 px thumb gives (230
        // / 460) * 100 = 50. It runs and notifies the listener for every event, including up, so a
        // listener must be set.
        position = (float) (thumbX - (thumb.getWidth() >> 1)) / (float) (getMeasuredWidth() - thumb.getWidth()) * 100;
        positionListener.onPositionChanged(position);
        invalidate();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered here and removed on detach, so touches reach onTouch only while the view is
        // attached.
        setOnTouchListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnTouchListener(null);
        super.onDetachedFromWindow();
    }
}

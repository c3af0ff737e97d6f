/*
 * Draws a row of bitmaps over a translucent dark background, each centred horizontally on the rect
 * with the same index. Bitmaps before splitIndex hang below their rect, and the rest sit above it.
 * The view hides itself on the first touch-down.
 */
package com.renlazo.colorsplash.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class BitmapRowView extends View implements View.OnTouchListener{
    private Vector<Bitmap> bitmaps = new Vector<>();
    private Vector<Rect> rects;
    private int splitIndex;
    /**
     * Rects and bitmaps are matched by index, so rects needs at least as many entries as list.
     */
    public BitmapRowView(Context context, Vector<Rect> rects, Vector<Bitmap> list, int splitIndex){
        super(context);
        this.bitmaps = list;
        this.rects = rects;
        this.splitIndex = splitIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The touch listener exists only while the view is attached, and detaching clears it.
        this.setOnTouchListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.setOnTouchListener(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setBackgroundColor(0x77000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i=0; i<bitmaps.size(); i++) {
            if (i<splitIndex) {
                Rect rect = rects.get(i);
                // x is rect.left plus half the rect width minus half the bitmap width: for left
                // 100, right 300 and a bitmap 50 wide, that is 100+100-25=175.
                int centerWidth = (rect.right-rect.left)/2;
                int centerBitmap = bitmaps.get(i).getWidth()/2;
                canvas.drawBitmap(bitmaps.get(i), centerWidth - centerBitmap + rect.left, rect.bottom, null);
            }
            else {
                Rect rect = rects.get(i);
                int centerWidth = (rect.right-rect.left)/2;
                int centerBitmap = bitmaps.get(i).getWidth()/2;
                // Subtracting the height puts the bitmap's bottom edge on rect.top.
                canvas.drawBitmap(bitmaps.get(i), centerWidth - centerBitmap + rect.left, rect.top-bitmaps.get(i).getHeight(), null);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            setVisibility(GONE);
        }
        // Returning true consumes every event, not only the press.
        return true;
    }
}

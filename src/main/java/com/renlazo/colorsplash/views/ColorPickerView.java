/*
 * Draws a square hue ring with a filled centre circle that shows the current pick, and lets the
 * user choose a colour by touch. Touching or moving over the ring sets the centre colour by
 * blending the colour list at the touch angle. Pressing the centre and releasing inside it reports
 * that colour through OnColorChangedListener. onMeasure fixes the size, centre and centre radius
 * that onDraw and onTouchEvent both rely on, and two flags carry state across the events of one
 * gesture.
 */
package com.renlazo.colorsplash.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.colorsplash.utils.AppUtils;

/**
 * Color picker wheel
 *
 */
public class ColorPickerView extends View {

    /** Call back to notify outer activity about selected color */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * The first and last entries match, so the sweep gradient and interpolateColor join without a
     * seam where the angle wraps from 1 back to 0.
     */
    private final int[] hueColors = new int[]{
            0xFF999999,
            0xFF660000,
            0xFFFF0000,
            0xFFFF00FF,
            0xFF0000FF,
            0xFF00FFFF,
            0xFF00FF00,
            0xFFFFFF00,
            0xFFFFFFFF,
            0xFF999999};

    /**
     * True while the finger is over the centre during a gesture that began there; drawn as an
     * opaque ring.
     */
    private boolean highlighted;
    private int radius;
    private Paint huePaint;
    private Paint centerPaint;
    /**
     * Whether the current gesture began inside the centre circle; set on down and cleared on up.
     */
    private boolean touchInside;
    private OnColorChangedListener colorChangedListener;
    /** Co ordinates to center color picker wheel */
    private int centerX, centerY;

    public ColorPickerView(Context context) {
        super(context);
        initPaints();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setOnColorChangedListener(OnColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    /**
     * Called from every constructor; calling it again resets the picked colour to red.
     */
    public void initPaints() {

        /** Sweep gradient across color list */
        SweepGradient sweepGradient = new SweepGradient(0, 0, hueColors, null);

        // The shader's origin of (0, 0) works because onDraw translates the canvas to the view
        // centre before drawing.
        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        huePaint.setShader(sweepGradient);
        huePaint.setStyle(Paint.Style.STROKE);
        huePaint.setStrokeWidth(AppUtils.dpToPx(30, getContext()));

        /** To show selected color on canvas center */
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(AppUtils.dpToPx(10, getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring radius is pulled in by half the stroke, so the ring's outer edge meets the view
        // edge.
        float r = centerX - huePaint.getStrokeWidth() * 0.5f;
        canvas.translate(centerX, centerY);
        /** Draw color wheel*/
        canvas.drawOval(new RectF(-r, -r, r, r), huePaint);

        /** Draw small circle in center with the color picked from color wheel */
        canvas.drawCircle(0, 0, radius, centerPaint);
        if (touchInside) {
            // setAlpha changes the paint's colour, so the colour is saved here and restored below
            // to keep the picked value intact.
            int color = centerPaint.getColor();
            /** Add some highlight for touch follow up*/
            centerPaint.setStyle(Paint.Style.STROKE);
            if (highlighted)
                centerPaint.setAlpha(0xFF);
            else
                centerPaint.setAlpha(0x80);
            // The ring is fully opaque while the finger stays on the centre and half transparent
            // once it slides off.
            canvas.drawCircle(0, 0, radius + centerPaint.getStrokeWidth(), centerPaint);
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the view square, sized by its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        /** Set color picker size in proportion to parent width */
        setMeasuredDimension((int) (getMeasuredWidth() * 0.6f), (int) (getMeasuredWidth() * 0.6f));
        // The measured width is now the reduced value. A 1000 px exact width spec gives 600x600, a
        // centre radius of 90 and a centre at (300, 300).
        radius = (int) (getMeasuredWidth() * 0.15f);
        centerX = getMeasuredWidth() >> 1;
        centerY = getMeasuredWidth() >> 1;
    }

    /** Linear interpolation between two color channel values */
    private int lerpChannel(int color1, int color2, float fraction) {
        return color1 + Math.round(fraction * (color2 - color1));
    }

    /** Interpolate between a color list to select desired colors */
    private int interpolateColor(int[] colors, float fraction) {
        // Clamping both ends keeps index + 1 within the array below.
        if (fraction <= 0) {
            return colors[0];
        }
        if (fraction >= 1) {
            return colors[colors.length - 1];
        }

        // The fraction is mapped onto the gaps between entries. With ten colours, 0.5 gives
        // position 4.5, so entries 4 and 5 are blended half and half per channel.
        float position = fraction * (colors.length - 1);
        int index = (int) position;
        float partialPosition = position - index;

        int c0 = colors[index];
        int c1 = colors[index + 1];

        int a = lerpChannel(Color.alpha(c0), Color.alpha(c1), partialPosition);
        int r = lerpChannel(Color.red(c0), Color.red(c1), partialPosition);
        int g = lerpChannel(Color.green(c0), Color.green(c1), partialPosition);
        int b = lerpChannel(Color.blue(c0), Color.blue(c1), partialPosition);

        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are taken relative to the wheel centre, matching the translated canvas in
        // onDraw.
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        /** Check if the touch co ordinates lie inside the center circle */
        boolean inCenter = Math.sqrt(x * x + y * y) <= radius;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchInside = inCenter;
                if (inCenter) {
                    highlighted = true;
                    invalidate();
                    break;
                }
                // a touch outside the center picks a color right away, like a move
            case MotionEvent.ACTION_MOVE:
                // A gesture begun in the centre never changes the colour; it only toggles the
                // highlight as the finger enters or leaves the centre.
                if (touchInside) {
                    if (highlighted != inCenter) {
                        highlighted = inCenter;
                        invalidate();
                    }
                } else {
                    /** Get color value based on touch co ordinates */
                    float angle = (float) Math.atan2(y, x);
                    // atan2 returns a value in (-π, π], so dividing by 2π and wrapping negatives
                    // gives [0, 1). A touch straight right gives 0, and one straight below gives
                    // 0.25, since screen y grows downward.
                    float fraction = angle / 6.283185f;
                    if (fraction < 0)
                        fraction += 1;
                    centerPaint.setColor(interpolateColor(hueColors, fraction));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A colour is reported only when the gesture both started and ended in the centre,
                // and a listener must be set by then.
                if (touchInside) {
                    if (inCenter) {
                        colorChangedListener.onColorChanged(centerPaint.getColor());
                    }
                    touchInside = false;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /** Selected color of color picker wheel */
    public int getSelectedColor() {
        return centerPaint.getColor();
    }
}

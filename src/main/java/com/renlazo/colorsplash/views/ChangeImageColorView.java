/*
 * Draws the bitmap held in CropActivity.croppedBitmap, scaled to fit, centred and tinted by the
 * current color filter. Down, move and up touches are forwarded to a listener. onMeasure builds
 * the scale-and-centre matrix that onDraw uses, so the bitmap must be in place when the view is
 * measured; otherwise the matrix keeps its previous value.
 */
package com.renlazo.colorsplash.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.colorsplash.CropActivity;
import com.renlazo.colorsplash.listeners.OnTouchDetectListener;

/**
 * Shows the cropped image with a color filter and reports touches on it
 */
public class ChangeImageColorView extends View {

    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private OnTouchDetectListener touchListener;

    public ChangeImageColorView(Context context) {
        super(context);
    }

    public ChangeImageColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeImageColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchDetectListener(OnTouchDetectListener touchDetectListener){
        this.touchListener = touchDetectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /** Scale image to fit view */
        if (CropActivity.croppedBitmap != null) {
            // Taking the smaller ratio fits the whole bitmap. A 500x500 bitmap in a 1000x800 view
            // gives min(2, 1.6) = 1.6, an 800x800 image.
            float factor = Math.min((float) getMeasuredWidth() / (float) CropActivity.croppedBitmap.getWidth(), (float) getMeasuredHeight() / (float) CropActivity.croppedBitmap.getHeight());
            matrix.setScale(factor, factor);
            // Continuing that example, (1000 - 800) / 2 leaves 100 px on each side horizontally
            // and 0 vertically.
            int paddingLeft = (int) (getMeasuredWidth() - (factor * CropActivity.croppedBitmap.getWidth())) / 2;
            int paddingTop = (int) (getMeasuredHeight() - (factor * CropActivity.croppedBitmap.getHeight())) / 2;

            /** Place image in center of canvas */
            matrix.postTranslate(paddingLeft, paddingTop);
        }
    }

    public void setPaintFilter(ColorFilter paintFilter) {
        paint.setColorFilter(paintFilter);
        // postInvalidate queues the redraw, so the filter may be changed from a thread other than
        // the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (CropActivity.croppedBitmap != null)
            canvas.drawBitmap(CropActivity.croppedBitmap, matrix, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A listener must be set before touches arrive, since each of these calls it directly.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            touchListener.onTouchDown();

        if (event.getAction() == MotionEvent.ACTION_MOVE)
            touchListener.onTouchMove();

        if (event.getAction() == MotionEvent.ACTION_UP)
            touchListener.onTouchUp();

        // Returning true claims the gesture, so later move and up events keep arriving.
        return true;
    }
}

package com.renlazo.colorsplash.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.colorsplash.R;
import com.renlazo.colorsplash.utils.AppUtils;

import java.io.ByteArrayOutputStream;

/**
 * Shows image user picked and let him to crop portion of image.
 * It also displays the image rotated in steps of 90 degrees.
 */
public class CropView extends View implements View.OnTouchListener {

    /**
     * Owned by this view from construction and recycled on detach, so drawing and cropping need
     * the view attached.
     */
    private Bitmap sourceBitmap;
    private float sourceWidth, sourceHeight;
    /**
     * The crop rect is held in view pixels, not bitmap pixels.
     */
    private float cropLeft, cropTop, cropRight, cropBottom;
    private Paint borderPaint = new Paint();
    private float imageHeight, imageWidth;
    private float imageTop, imageLeft;
    private Matrix imageMatrix = new Matrix();
    /**
     * The side of the initial crop square and the minimum side while resizing.
     */
    private float handleSize;

    /** To check if crop view is dragging */
    private boolean draggingCrop;
    /** To check if crop rect top left border is dragging*/
    private boolean draggingTopLeft;
    /** To check if crop rect bottom right border is dragging*/
    private boolean draggingBottomRight;
    /** Crop aspect mode: 0 free, 1 square */
    private int aspectMode;

    /** To detect dragging crop rect , need last touch position */
    private float lastTouchX, lastTouchY;
    /** View rotation degrees, by default 0 degree */
    private float rotation;
    /** Arrow drawn at the crop rect corners */
    private Bitmap arrowBitmap;
    /**
     * Half the side of the square hit box around each corner handle.
     */
    private float touchRadius;

    public CropView(Context context, Bitmap bitmap) {
        super(context);
        sourceBitmap = bitmap;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AppUtils.dpToPx(1f, context));
        sourceHeight = bitmap.getHeight();
        sourceWidth = bitmap.getWidth();
        handleSize = AppUtils.dpToPx(100f, context);
        touchRadius = AppUtils.dpToPx(20f , context);

        // corner scale arrow
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_scale_arrow);
    }

    @Override
    protected void onAttachedToWindow() {
        setOnTouchListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnTouchListener(null);
        sourceBitmap.recycle();
        sourceBitmap = null;
    }

    /** Rotates the image 90 degrees left */
    public void rotateLeft() {
        // rotation stays a multiple of 90 between -360 and 360. A full turn resets to 0 before the
        // next step, so 360 followed by a right turn gives 90.
        if (Math.abs(rotation) == 360) rotation = 0;
        rotation -= 90;
        updateMatrix();

    }

    /** Rotates the image 90 degrees right */
    public void rotateRight() {
        if (Math.abs(rotation) == 360) rotation = 0;
        rotation += 90;
        updateMatrix();
    }


    /**
     * This method updates padding and rotation on user action
     */
    private void updateMatrix() {
        imageMatrix.reset();
        // Scale for a quarter turn, with the bitmap's width and height swapped against the view.
        float factor = Math.min((float) getMeasuredWidth() / (float) sourceBitmap.getHeight(), (float) getMeasuredHeight() / (float) sourceBitmap.getWidth());

        /** If rotated 90 or 270 height and width will be interchanged */
        if ((Math.abs(rotation) == 90) || (Math.abs(rotation) == 270)) {
            imageHeight = sourceBitmap.getWidth() * factor;
            imageWidth = sourceBitmap.getHeight() * factor;
            imageLeft = (getMeasuredWidth() - imageWidth) / 2;
            imageTop = (getMeasuredHeight() - imageHeight) / 2;

            // The scaled, unrotated bitmap is centred on the view, so rotating about the centre
            // keeps it centred. View 1000x1500 and bitmap 2000x1000 give factor 0.75 and a
            // 1500x750 image at (-250, 375), shown as 750x1500 at (125, 0).
            float translateX = (getMeasuredWidth() - imageHeight) / 2;
            float translateY = (getMeasuredHeight() - imageWidth) / 2;

            imageMatrix.preTranslate(translateX, translateY);
            // Scaling about the translated point keeps the top-left corner there.
            imageMatrix.postScale(factor, factor, translateX, translateY);

        } else {
            fitImageToView();
            imageLeft = getMeasuredWidth() / 2 - imageWidth / 2;
            imageTop = getMeasuredHeight() / 2 - imageHeight / 2;
        }
        // Applied last, and always about the view centre.
        imageMatrix.postRotate(rotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // Every rotation resets the crop rect to the centred square.
        updateCropRect();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateMatrix();
    }

    /**
     * This method fits image to the view bounds and centers it.
     * Image height and width are assigned values which fit the current bounds.
     */
    private void fitImageToView() {
        // Fits the whole bitmap. View 1000x1500 and bitmap 2000x1000 give 0.5, a 1000x500 image
        // 500 px from the top.
        float factor = Math.min((float) getMeasuredWidth() / (float) sourceWidth, (float) getMeasuredHeight() / (float) sourceHeight);
        imageHeight = sourceHeight * factor;
        imageWidth = sourceWidth * factor;
        imageLeft = getMeasuredWidth() / 2 - imageWidth / 2;
        imageTop = getMeasuredHeight() / 2 - imageHeight / 2;

        imageMatrix.reset();
        imageMatrix.preTranslate(imageLeft, imageTop);
        imageMatrix.postScale(factor, factor, imageLeft, imageTop);

        if (handleSize >= Math.min(imageWidth, imageHeight))
            handleSize = AppUtils.dpToPx(20f, getContext());
    }

    /**
     * Resets the crop rect co ordinates, later mapped to real bitmap co ordinates to crop out.
     */
    private void updateCropRect() {
        /** Crop rect will be initialised at center of the view */
        cropLeft = getMeasuredWidth() / 2 - handleSize / 2;
        cropTop = getMeasuredHeight() / 2 - handleSize / 2;

        cropRight = cropLeft + handleSize;
        cropBottom = cropTop + handleSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, imageMatrix, null);
            canvas.drawRect(new RectF( cropLeft, cropTop, cropRight, cropBottom), borderPaint);
            // drawing scaleIndicator
            canvas.drawBitmap(arrowBitmap , cropLeft - (arrowBitmap.getWidth() >> 1) ,
                    cropTop - (arrowBitmap.getHeight() >> 1) , null);
            canvas.drawBitmap(arrowBitmap , cropRight - (arrowBitmap.getWidth() >> 1),
                     cropBottom - (arrowBitmap.getHeight() >> 1) , null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The move area stops touchRadius short of the left, right and top edges, so a corner
            // press never also starts a move.
            if ((x > cropLeft + touchRadius) && (x < cropRight - touchRadius) && (y > cropTop + touchRadius) && (y < cropBottom + touchRadius)) {
                draggingCrop = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            } else {
                draggingCrop = false;
            }

            if (((x >= cropLeft - touchRadius) && (x <= cropLeft + touchRadius)) && ((y >= cropTop - touchRadius) && (y <= cropTop + touchRadius))) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                draggingTopLeft = true;
            } else {
                draggingTopLeft = false;
            }

            if (((x >= cropRight - touchRadius) && (x <= cropRight + touchRadius)) && ((y >= cropBottom - touchRadius) && (y <= cropBottom + touchRadius))) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                draggingBottomRight = true;
            } else {
                draggingBottomRight = false;
            }

        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each axis is checked on its own, so the rect can still slide along an edge. A step
            // that would cross is dropped whole, which can leave a small gap.
            if (draggingCrop) {
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                /** Checking for crop rect confine to image bounds */
                if ((cropLeft + dx >= imageLeft) && ((cropRight + dx <= imageLeft + imageWidth))) {
                    cropLeft += dx;
                    cropRight += dx;
                }

                if ((cropTop + dy >= imageTop) && (cropBottom + dy <= imageTop + imageHeight)) {
                    cropTop += dy;
                    cropBottom += dy;
                }

            }
            // If both corner boxes are hit, as with a small rect, top-left wins.
            if (draggingTopLeft) {
                dragTopLeft(x, y);
            } else if (draggingBottomRight) {
                dragBottomRight(x, y);
            }

            // Deltas are per event, so the last touch is updated on every move.
            lastTouchX = x;
            lastTouchY = y;
        }


        if (event.getAction() == MotionEvent.ACTION_UP) {
            draggingCrop = false;
            draggingTopLeft = false;
        }

        invalidate();
        return true;
    }

    private void dragBottomRight(float x, float y) {
        float dx, dy;
        dx = x - lastTouchX;
        dy = y - lastTouchY;

        /** Confine drag to crop aspect ratio */
        if (aspectMode == 1) {
            // Square mode applies the larger component to both axes, and both edges then move by
            // dx so the rect stays square.
            if (Math.abs(dx) > Math.abs(dy)) {
                dy = dx;
            } else {
                dx = dy;
            }

            /** Confine cropping to minimum size and image bounds */
            if ((cropRight + dx >= cropLeft + handleSize) && (cropRight + dx <= imageLeft + imageWidth) &&
                    (cropBottom + dx >= cropTop + handleSize) && (cropBottom + dx < imageTop + imageHeight)) {
                cropRight += dx;
                cropBottom += dx;
            }
        } else if (aspectMode == 0) {
            // Free mode moves each edge on its own, stopping it handleSize from the opposite edge
            // or at the image edge.
            float nextPoint = cropRight + dx;
            /** Confine cropping to minimum size and image bounds */
            if ((nextPoint >= cropLeft + handleSize) && nextPoint <= imageLeft + imageWidth)
                cropRight += dx;

            nextPoint = cropBottom + dy;
            if ((nextPoint >= cropTop + handleSize) && nextPoint <= imageTop + imageHeight)
                cropBottom += dy;
        }
    }

    private void dragTopLeft(float x, float y) {
        float dx, dy;
        dx = x - lastTouchX;
        dy = y - lastTouchY;

        /** Confine drag to crop aspect ratio */
        if (aspectMode == 1) {
            if (Math.abs(dx) > Math.abs(dy)) {
                dy = dx;
            } else {
                dx = dy;
            }

            /** Confine cropping to minimum size and image bounds */
            if ((cropLeft + dx >= imageLeft) && (cropLeft + dx <= cropRight - handleSize) &&
                    (cropTop + dx >= imageTop) && (cropTop + dx <= cropBottom - handleSize)) {
                cropLeft += dx;
                cropTop += dx;
            }
        } else if (aspectMode == 0) {
            /** Confine cropping to minimum size and image bounds */
            if ((cropLeft + dx >= imageLeft) && (cropLeft + dx <= cropRight - handleSize)) {
                cropLeft += dx;
            }
            if ((cropTop + dy >= imageTop) && (cropTop + dy <= cropBottom - handleSize)) {
                cropTop += dy;
            }
        }
    }

    /**
     * Crops the rotated source bitmap to the crop rect.
     *
     * @return cropped Image bytes as PNG
     */
    public byte[] getCropB() {
        /** Align co ordinates along padding, leaving the on-screen rect as it is */
        float cropTop = this.cropTop - imageTop;
        float cropBottom = this.cropBottom - imageTop;
        float cropLeft = this.cropLeft - imageLeft;
        float cropRight = this.cropRight - imageLeft;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, getMeasuredWidth() >> 1, getMeasuredHeight());
        // Passing true filters the pixels while rotating.
        Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        float factor;

        if ((Math.abs(rotation) == 90) || (Math.abs(rotation) == 270))
            factor = Math.min((float) getMeasuredWidth() / (float) sourceBitmap.getHeight(), (float) getMeasuredHeight() / (float) sourceBitmap.getWidth());
        else
            factor = Math.min((float) getMeasuredWidth() / (float) sourceBitmap.getWidth(), (float) getMeasuredHeight() / (float) sourceBitmap.getHeight());

        float imageWidth = (cropRight - cropLeft);
        float imageHeight = (cropBottom - cropTop);

        // Dividing by the display factor maps view pixels to bitmap pixels, e.g. 100 px at factor
        // 0.5 is 200 px.
        cropLeft = cropLeft / factor;
        cropTop = cropTop / factor;
        imageWidth = imageWidth / factor;
        imageHeight = imageHeight / factor;

        // createBitmap throws if the region extends past rotatedBitmap.
        Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, (int) (cropLeft), (int) (cropTop), (int) imageWidth, (int) imageHeight);

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored.
        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
        byte[] returnBytes = bs.toByteArray();

        // With no turn, createBitmap hands back the displayed bitmap itself, as it does for a crop
        // of all of it.
        if (rotatedBitmap != sourceBitmap) rotatedBitmap.recycle();
        if (croppedBitmap != sourceBitmap) croppedBitmap.recycle();

        return returnBytes;
    }

    public void setAspectRatio(int aspectMode) {
        // Square mode trims the rect to a handleSize square at its current top-left corner.
        if (aspectMode == 1){
            cropRight = cropLeft + handleSize;
            cropBottom = cropTop + handleSize;
        }
        this.aspectMode = aspectMode;
        invalidate();
    }
}

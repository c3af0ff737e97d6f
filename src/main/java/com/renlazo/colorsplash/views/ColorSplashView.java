/*
 * Shows a cropped photo scaled to fit the view and lets the user paint colour back onto a
 * grayscale copy of it, with text stickers on top. Touches either edit a sticker (move, resize,
 * rotate, delete), pan the enlarged image, or record strokes in source-bitmap coordinates; onDraw
 * then stamps the newest stroke onto an off-screen bitmap through a shader paint built from the
 * source. Each finished gesture pushes an EditState snapshot onto a history vector. Undo rebuilds
 * the painted bitmap from gray by replaying every stroke, while redo stamps only the strokes added
 * since the previous snapshot. The static CropActivity.croppedBitmap must be set before the view
 * is measured and laid out.
 */
package com.renlazo.colorsplash.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.colorsplash.BoundingBox;
import com.renlazo.colorsplash.CropActivity;
import com.renlazo.colorsplash.EditState;
import com.renlazo.colorsplash.Stroke;
import com.renlazo.colorsplash.TextSticker;
import com.renlazo.colorsplash.listeners.OnTouchDetectListener;
import com.renlazo.colorsplash.utils.AppUtils;
import com.renlazo.colorsplash.utils.ColorFilterUtils;

import java.util.Vector;

/**
 * Registers itself as its own touch listener when attached, so all gestures arrive through
 * onTouch.
 */
public class ColorSplashView extends View implements View.OnTouchListener {
  /**
   * Index into the current layer's text list of the sticker being edited, or -1 when none is
   * selected.
   */
  private int selectedIndex = -1;
  /**
   * Snapshots for undo and redo, indexed by historyIndex; each entry is a layer that is no longer
   * edited directly.
   */
  private Vector<EditState> history;
  /**
   * drawShape and drawCursorOutline also handle shape values 4 (a square drawn with drawRect) and
   * 5 (a filled five-vertex path).
   */
  public static final int CIRCLE = 1;
  public static final int ROUND_RECT = 2;
  public static final int TRIANGLE = 3;
  private int shapeType;
  /**
   * Cursor size in screen pixels; drawShape divides it by a stroke's scale to get bitmap pixels.
   */
  private float cursorSize;
  private float baseCursorSize;
  private float touchDownX;
  private float touchDownY;
  private Paint colorPaint;
  private Paint currentPaint;
  private Paint grayPaint;
  private Paint fullColorPaint;
  /**
   * Same size as the cropped source; holds the grayscale base plus every stamped stroke, and
   * onDraw shows it through the crop rect.
   */
  private Bitmap editedBitmap;
  private Canvas bitmapCanvas;
  /**
   * Screen pixels per source pixel; fitScale is the value that fits the whole bitmap in the view,
   * and zoom adds to it.
   */
  private float scale;
  private float fitScale;
  private Bitmap sourceBitmap;

  /**
   * Reference corner, distance and text size captured on ACTION_DOWN so that a resize drag is
   * measured from the gesture's start rather than from the previous event.
   */
  private float startRefX;
  private float startRefY;
  private double startDistance;
  private float startTextSize;
  private double lastTouchX;
  private double lastTouchY;
  private boolean draggingScale;
  private boolean rotatingItem;
  private int startRotation;
  /**
   * Half the side of the square hit zone around each sticker corner handle.
   */
  private float handleRadius;
  private boolean panEnabled;
  /**
   * Negated position of the image on screen; adding a touch coordinate gives the distance from the
   * image's top-left corner.
   */
  private float panOffsetX;
  private float panOffsetY;
  private EditState currentLayer;
  private float zoomLevel;
  /**
   * Tint multiplier for colorPaint, or -1 when no tint is active; strokes record it, and replay
   * uses -1 to choose between gray and full-colour mode instead of a tint.
   */
  private int colorFilterColor = -1;
  private boolean touchEnabled;
  private OnTouchDetectListener touchDetectListener;
  private GestureDetector gestureDetector;
  private int brightness;
  private int contrast;
  private int saturation;
  private int hue;
  private boolean grayScaleMode;
  private float baseCursorOffset;
  private float cursorOffset;
  private float cornerRadius;
  /**
   * While true, onDraw stops stamping the last stroke, so a zoom change cannot paint a stroke
   * again at a new scale.
   */
  private boolean zooming;
  /**
   * Set by any sticker edit or new stroke; ACTION_UP pushes a history entry only when it is true.
   */
  private boolean hasChanges;

  public ColorSplashView(Context context) {
    super(context);
    history = new Vector<EditState>();
    // Starts true, so the first ACTION_UP pushes a snapshot even if the gesture changed nothing.
    hasChanges = true;
    initPaints();
  }

  private void initPaints() {
    touchEnabled = true;
    shapeType = CIRCLE;
    currentPaint = new Paint();
    colorPaint = new Paint();
    fullColorPaint = new Paint();
    fullColorPaint.setAntiAlias(true);
    grayPaint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);

    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    grayPaint.setColorFilter(f);
    currentLayer = new EditState();
    currentLayer.setCropRect(new BoundingBox());
    currentLayer.setTexts(new Vector<TextSticker>());
    currentLayer.setStrokes(new Vector<Stroke>());
    // zoomLevel still holds its default of 0 at this point.
    currentLayer.setZoomLevel(zoomLevel);
    baseCursorSize = AppUtils.dpToPx(10f, getContext());
    cursorSize = baseCursorSize;
    cornerRadius = AppUtils.dpToPx(3f, getContext());
    handleRadius = AppUtils.dpToPx(20f, getContext());
    baseCursorOffset = AppUtils.dpToPx(10f, getContext());
    cursorOffset = 0;

    // GestureDetector reports a double tap on the second ACTION_DOWN, before onTouch updates
    // selectedIndex, so the check sees the sticker chosen by the first tap. A listener must have
    // been set through setOnTouchDetectListener before this fires.
    gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDoubleTap(MotionEvent e) {
        if (selectedIndex >= 0) {
          touchDetectListener.onTextDoubleTap();
        }
        return super.onDoubleTap(e);
      }
    });
    // Sets the starting size and also clears cursorDirty.
    setCursorSize(30);
  }

  public void setOnTouchDetectListener(OnTouchDetectListener listener) {
    touchDetectListener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // fitScale stays 0 until the first fit, so the fit happens once, on the first measure after a
    // cropped bitmap exists.
    if (CropActivity.croppedBitmap != null && fitScale == 0) {
      fitBitmap();
    }
  }

  public void fitBitmap() {
    // Uses the smaller ratio so the whole bitmap fits. Example: a 1080x1920 view and a 2000x1000
    // bitmap give min(0.54, 1.92) = 0.54.
    fitScale = Math.min((float) getMeasuredWidth() / CropActivity.croppedBitmap.getWidth(),
        (float) getMeasuredHeight() / CropActivity.croppedBitmap.getHeight());
    scale = fitScale;
    sourceBitmap = CropActivity.croppedBitmap;
  }

  public int getBrightness() {
    return brightness;
  }

  public int getContrast() {
    return contrast;
  }

  public int getHue() {
    return hue;
  }

  public int getSaturation() {
    return saturation;
  }

  /**
   * A new sticker is pushed to history at once rather than waiting for a touch to end.
   */
  public void addItem(TextSticker text) {
    currentLayer.getTexts().add(text);
    pushHistory();
    invalidate();
  }

  public void setSelectedText(String text) {
    if (selectedIndex >= 0) {
      currentLayer.getTexts().get(selectedIndex).setText(text);
      invalidate();
    }
  }

  public String getSelectedText() {
    String value = "";
    if (selectedIndex >= 0) {
      value = currentLayer.getTexts().get(selectedIndex).getText();
    }
    return value;
  }

  public void setTextColor(int color) {
    if (selectedIndex >= 0) {
      currentLayer.getTexts().get(selectedIndex).setColor(color);
      invalidate();
    }
  }

  /**
   * Expects selectedIndex to point at an existing sticker.
   */
  private void removeSelected() {
    currentLayer.getTexts().remove(selectedIndex);
    selectedIndex = -1;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (CropActivity.croppedBitmap != null) {
      // editedBitmap is created only once. A layout that changes the view's size recentres the
      // image at zoom 0; one that keeps it (a popup toggling) keeps the zoom and the pan.
      if (editedBitmap == null) {
        rebuildBitmap();
      }
      if (changed) {
        setResizeValueOfBitmap(0);
      }
    }
  }

  /**
   * The crop rect is first set to the source size, so the first draw onto bitmapCanvas is at scale
   * 1; setResizeValueOfBitmap then sizes it for the screen. It relies on sourceBitmap, which
   * fitBitmap sets during measure, before layout calls this.
   */
  public void rebuildBitmap() {
    currentLayer.getCropRect().setHeight(CropActivity.croppedBitmap.getHeight());
    currentLayer.getCropRect().setWidth(CropActivity.croppedBitmap.getWidth());
    editedBitmap = Bitmap.createBitmap(CropActivity.croppedBitmap.getWidth(),
        CropActivity.croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    bitmapCanvas = new Canvas(editedBitmap);
    // grayPaint still carries only the saturation-zero filter from initPaints here, so the new
    // bitmap starts as a grayscale copy.
    currentLayer.getCropRect().draw(bitmapCanvas, sourceBitmap, grayPaint);
    setResizeValueOfBitmap(0);
    resetPaints();
    setGrayScaleMode(false);
  }

  /**
   * All three paints share one clamped shader of sourceBitmap. Because editedBitmap has the same
   * size as the source, a shape drawn at bitmap coordinates picks up the source pixels at the same
   * place. reset() also removes grayPaint's filter, so it is added back at the end.
   */
  public void resetPaints() {
    fullColorPaint.reset();
    grayPaint.reset();
    colorPaint.reset();
    BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    fullColorPaint.setShader(shader);
    fullColorPaint.setStyle(Paint.Style.FILL);
    fullColorPaint.setAntiAlias(true);
    colorPaint.setShader(shader);
    colorPaint.setStyle(Paint.Style.FILL);
    colorPaint.setAntiAlias(true);
    grayPaint.setShader(shader);
    grayPaint.setStyle(Paint.Style.FILL);
    grayPaint.setAntiAlias(true);
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);

    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    grayPaint.setColorFilter(f);
  }

  /**
   * Clears any tint, then makes the full-colour paint current with the brightness, contrast,
   * saturation and hue adjustments, or the gray paint current. Clearing cursorDirty keeps onDraw
   * from stamping the last stroke again with the new paint before the next touch.
   */
  public void setGrayScaleMode(boolean grayScaleMode) {
    colorFilterColor = -1;
    this.grayScaleMode = grayScaleMode;
    if (grayScaleMode) {
      currentPaint = grayPaint;
    } else {
      fullColorPaint.setColorFilter(ColorFilterUtils
          .createColorFilter(brightness, contrast, saturation, hue));
      currentPaint = fullColorPaint;
    }
    cursorDirty = false;
  }

  /**
   * LightingColorFilter multiplies each RGB channel by the colour's channel and adds nothing. For
   * example, 0xFFFF0000 keeps the red channel and zeroes green and blue. The paints are reset
   * first so the tint is not stacked on an earlier filter.
   */
  public void applyColorFilter(int color, boolean fromHistory) {
    resetPaints();
    colorFilterColor = color;
    LightingColorFilter cf = new LightingColorFilter(color, 0);
    colorPaint.setColorFilter(cf);
    currentPaint = colorPaint;
    cursorDirty = false;
  }

  /**
   * Set on each ACTION_DOWN and cleared by every tool setter. onDraw stamps only while it is true,
   * so a paint, size, offset or shape change cannot repaint the last stroke.
   */
  private boolean cursorDirty = true;

  @Override
  protected void onDraw(Canvas canvas) {
    // Only the newest stroke is stamped per frame; older strokes are already in editedBitmap, and
    // each touch event adds one stroke and then invalidates.
    if (currentLayer.getStrokes().size() > 0) {
      int i = currentLayer.getStrokes().size() - 1;
      if (!zooming && cursorDirty) {
        drawShape(i, bitmapCanvas, currentPaint, cursorSize, cursorOffset);
      }
    }
    if (currentLayer.getCropRect() != null) {
      currentLayer.getCropRect().draw(canvas, editedBitmap, null);
      // Draws the cursor outline at the latest screen touch point; an empty points list gives -1,
      // which draws nothing.
      drawCursorOutline(points.size() - 1, canvas);
    }
    for (int i = 0; i < currentLayer.getTexts().size(); i++) {
      TextSticker sticker = currentLayer.getTexts().get(i);
      sticker.draw(canvas, getContext());
    }
  }

  /**
   * Draws in screen coordinates with a default stroke-style Paint, so the outline matches the
   * finger position, not the bitmap. The half size is truncated first: a cursorSize of 45.7
   * becomes (int)45 >> 1 = 22.
   */
  private void drawCursorOutline(int i, Canvas canvas) {
    if (i != -1) {
      Paint fillPaint = new Paint();
      fillPaint.setStyle(Paint.Style.STROKE);
      switch (shapeType) {
      case CIRCLE:
        canvas.drawCircle(points.get(i).x, (points.get(i).y - cursorOffset), (int) cursorSize >> 1, fillPaint);
        break;
      case ROUND_RECT:
        RectF rect = new RectF(points.get(i).x - ((int) cursorSize >> 1), (points.get(i).y - ((int) cursorSize >> 1))
              - cursorOffset, points.get(i).x + ((int) cursorSize >> 1),
              (points.get(i).y + ((int) cursorSize >> 1) - cursorOffset));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        break;
      case TRIANGLE:
        Path triangle = new Path();
        triangle.moveTo(points.get(i).x, (points.get(i).y - ((int) cursorSize >> 1)) - cursorOffset);
        triangle.lineTo(points.get(i).x - ((int) cursorSize >> 1),
            (points.get(i).y + ((int) cursorSize >> 1)) - cursorOffset);
        triangle.lineTo(points.get(i).x + ((int) cursorSize >> 1),
            (points.get(i).y + ((int) cursorSize >> 1)) - cursorOffset);
        triangle.close();
        canvas.drawPath(triangle, fillPaint);
        break;
      case 4:
        RectF rectangle = new RectF(points.get(i).x - ((int) cursorSize >> 1), (points.get(i).y - ((int) cursorSize >> 1))
              - cursorOffset, points.get(i).x + ((int) cursorSize >> 1),
              (points.get(i).y + ((int) cursorSize >> 1) - cursorOffset));
        canvas.drawRect(rectangle, fillPaint);
        break;
      case 5:
        Path star = new Path();
        star.moveTo(points.get(i).x, (points.get(i).y - ((int) cursorSize >> 1)) - cursorOffset);
        star.lineTo(points.get(i).x - ((int) cursorSize >> 1), points.get(i).y - cursorOffset);
        star.lineTo(points.get(i).x - ((int) cursorSize >> 2),
            (points.get(i).y + ((int) cursorSize >> 1)) - cursorOffset);
        star.lineTo(points.get(i).x + ((int) cursorSize >> 2),
            (points.get(i).y + ((int) cursorSize >> 1)) - cursorOffset);
        star.lineTo(points.get(i).x + ((int) cursorSize >> 1), points.get(i).y - cursorOffset);
        star.close();
        canvas.drawPath(star, fillPaint);
      default:
        break;
      }
    }
  }

  /**
   * Stamps stroke i in bitmap coordinates, dividing the screen-pixel size and offset by the scale
   * saved in the stroke. Example: cursorSize 60, offset 20 and scale 0.5 give a circle of radius
   * 30 / 0.5 = 60 bitmap pixels, centred 40 pixels above the stroke point. The shape comes from
   * the shapeType field, so a replay sets it before calling this.
   */
  private void drawShape(int i, Canvas canvas, Paint paint, float cursorSize, float offset) {
    float currentScale = currentLayer.getStrokes().get(i).getScale();
    switch (shapeType) {
    case CIRCLE:
      canvas.drawCircle(currentLayer.getStrokes().get(i).getEndX(), (currentLayer.getStrokes()
          .get(i).getEndY() - (offset / currentScale)), ((int) cursorSize >> 1) / currentScale,
          paint);
      break;
    case ROUND_RECT:
      RectF rect = new RectF(currentLayer.getStrokes().get(i).getEndX()
          - (((int) cursorSize >> 1) / currentScale), (currentLayer.getStrokes().get(i).getEndY()
          - ((int) cursorSize >> 1) / currentScale) - (offset / currentScale),
          (((int) cursorSize >> 1) / currentScale) + currentLayer.getStrokes().get(i).getEndX(),
          currentLayer.getStrokes().get(i).getEndY() + ((int) cursorSize >> 1) / currentScale
              - (offset / currentScale));
      // The corner radius is passed as is, not divided by the scale.
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
      break;
    case TRIANGLE:
      Path triangle = new Path();
      triangle.moveTo(currentLayer.getStrokes().get(i).getEndX(), (currentLayer.getStrokes().get(i)
          .getEndY() - ((int) cursorSize >> 1) / currentScale)
          - (offset / currentScale));
      triangle.lineTo(currentLayer.getStrokes().get(i).getEndX() - ((int) cursorSize >> 1)
          / currentScale,
          (currentLayer.getStrokes().get(i).getEndY() + ((int) cursorSize >> 1) / currentScale)
              - (offset / currentScale));
      triangle.lineTo((((int) cursorSize >> 1) / currentScale)
          + currentLayer.getStrokes().get(i).getEndX(),
          (currentLayer.getStrokes().get(i).getEndY() + ((int) cursorSize >> 1) / currentScale)
              - (offset / currentScale));
      triangle.close();
      canvas.drawPath(triangle, paint);
      break;
    case 4:
      // Unlike the other shapes, this uses the untruncated float size for the side.
      float nativeSize = cursorSize / currentScale;
      float left = currentLayer.getStrokes().get(i).getEndX() - nativeSize / 2F;
      float top = currentLayer.getStrokes().get(i).getEndY() - nativeSize / 2F - offset
          / currentScale;
      RectF rectangle = new RectF(left, top, left + nativeSize, top + nativeSize);
      canvas.drawRect(rectangle, paint);
      break;
    case 5:
      // The path is left open; with the FILL style set in resetPaints, drawing it still fills the
      // closed outline.
      Path star = new Path();
      star.moveTo(currentLayer.getStrokes().get(i).getEndX(), (currentLayer.getStrokes().get(i)
          .getEndY() - ((int) cursorSize >> 1) / currentScale)
          - (offset / currentScale));
      star.lineTo(currentLayer.getStrokes().get(i).getEndX() - ((int) cursorSize >> 1)
          / currentScale,
          currentLayer.getStrokes().get(i).getEndY() - (offset / currentScale));
      star.lineTo(currentLayer.getStrokes().get(i).getEndX() - ((int) cursorSize >> 2)
          / currentScale,
          (currentLayer.getStrokes().get(i).getEndY() + ((int) cursorSize >> 1) / currentScale)
              - (offset / currentScale));
      star.lineTo((((int) cursorSize >> 2) / currentScale)
          + currentLayer.getStrokes().get(i).getEndX(),
          (currentLayer.getStrokes().get(i).getEndY() + ((int) cursorSize >> 1) / currentScale)
              - (offset / currentScale));
      star.lineTo((((int) cursorSize >> 1) / currentScale)
          + currentLayer.getStrokes().get(i).getEndX(),
          currentLayer.getStrokes().get(i).getEndY() - (offset / currentScale));
      canvas.drawPath(star, paint);
    default:
      break;
    }
  }

  public void setCursorSize(float size) {
    cursorDirty = false;
    // Example: with size 30, the value passed is baseCursorSize * 2.5, which dpToPx then
    // converts.
    cursorSize = AppUtils.dpToPx(baseCursorSize + baseCursorSize * (size * 0.05f),
        getContext());
  }

  /**
   * Clearing cursorDirty stops a new offset from repainting the last stroke.
   */
  public void setCursorOffset(float offset) {
    cursorDirty = false;
    // The offset is subtracted from y, so the shape sits above the touch point. Example:
    // offset 10 passes baseCursorOffset * 1.0 to dpToPx.
    cursorOffset = AppUtils.dpToPx(baseCursorOffset * (offset * 0.1f), getContext());
  }

  /**
   * zoomChange is a percentage added to fitScale. Example: fitScale 0.54 and zoomChange 50 give
   * scale 1.04. The image is recentred, so any earlier pan is lost, and the pan offsets are reset
   * to match the new position.
   */
  public void setResizeValueOfBitmap(float zoomChange) {
    if (sourceBitmap != null) {
      scale = fitScale + zoomChange / 100;
      currentLayer.getCropRect().setWidth(sourceBitmap.getWidth() * scale);
      currentLayer.getCropRect().setHeight(sourceBitmap.getHeight() * scale);
      currentLayer.getCropRect().setPosX((getWidth() - currentLayer.getCropRect().getWidth()) / 2.0f);
      currentLayer.getCropRect().setPosY((getHeight() - currentLayer.getCropRect().getHeight()) / 2.0f);
      panOffsetX = -currentLayer.getCropRect().getPosX();
      panOffsetY = -currentLayer.getCropRect().getPosY();
      zoomLevel = zoomChange;
      postInvalidate();
    }
  }

  public float getZoomChange() {
    // This returns the zoom level stored in the layer at the last push.
    return currentLayer.getZoomLevel();
  }

  /**
   * Callers set this true while a zoom control is moving so that onDraw does not stamp strokes.
   */
  public void setIsZooming(boolean status) {
    zooming = status;
  }

  /**
   * Converts each sticker from screen to bitmap coordinates and draws it into editedBitmap.
   * Example: screen x 300, panOffsetX 100 and scale 0.5 give (100 + 300) / 0.5 = 800. It then
   * empties points, history, stickers and strokes, so the stickers can no longer be edited or
   * undone. The returned bitmap is the one the view keeps drawing into.
   */
  public Bitmap getSavedBitmap() {
    deselectAll();
    for (int i = 0; i < currentLayer.getTexts().size(); i++) {
      TextSticker sticker = currentLayer.getTexts().get(i);
      sticker.setOriginX((int) ((panOffsetX + sticker.getOriginX()) / scale));
      sticker.setOriginY((int) ((panOffsetY + sticker.getOriginY()) / scale));
      sticker.forceTextSize(sticker.getTextSize() / scale);
      sticker.draw(bitmapCanvas, getContext());
    }
    points.removeAllElements();
    history.removeAllElements();
    currentLayer.getTexts().removeAllElements();
    currentLayer.getStrokes().removeAllElements();
    historyIndex = -1;
    return editedBitmap;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    if (touchEnabled) {
      float touchX = event.getX();
      float touchY = event.getY();
      // Map the touch point into source bitmap coordinates.
      float adjX = (panOffsetX + touchX) / currentLayer.getCropRect().getWidth();
      float adjY = (panOffsetY + touchY) / currentLayer.getCropRect().getHeight();
      // Since the crop rect width is source width times scale, this reduces to (panOffsetX +
      // touchX) / scale. Example: scale 0.5 and image at x 40 give panOffsetX -40, so a touch at
      // 240 maps to 200 / 0.5 = 400.
      float newX = sourceBitmap.getWidth() * adjX;
      float newY = sourceBitmap.getHeight() * adjY;
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        cursorDirty = true;
        touchDownX = event.getX();
        touchDownY = event.getY();
        lastTouchX = touchDownX;
        lastTouchY = touchDownY;
        // Also clears every sticker's selected flag before marking the one that was hit.
        selectedIndex = findElementAt(touchDownX, touchDownY);
        if (selectedIndex >= 0) {
          hasChanges = true;
          TextSticker text = currentLayer.getTexts().get(selectedIndex);
          startRotation = text.getRotation();
          startRefX = text.getCorner3X();
          startRefY = text.getCorner3Y();
          // Distance from corner 3 to corner 1 at the start; a resize drag changes the text size
          // by how much the finger's distance from corner 3 differs from this.
          startDistance = Math.sqrt(Math.pow(text.getCorner3X() - text.getCorner1X(), 2)
              + Math.pow(text.getCorner3Y() - text.getCorner1Y(), 2));
          startTextSize = text.getTextSize();
          // A touch within handleRadius of corner 0, in both x and y, deletes the sticker.
          // selectedIndex then becomes -1, so the move handling below ignores the rest of the
          // gesture.
          if (touchDownX <= text.getCorner0X() + handleRadius
              && touchDownX >= text.getCorner0X() - handleRadius
              && touchDownY <= text.getCorner0Y() + handleRadius
              && touchDownY >= text.getCorner0Y() - handleRadius) {
            removeSelected();
          }
          if (touchDownX <= text.getCorner1X() + handleRadius
              && touchDownX >= text.getCorner1X() - handleRadius
              && touchDownY <= text.getCorner1Y() + handleRadius
              && touchDownY >= text.getCorner1Y() - handleRadius) {
            draggingScale = true;
          } else {
            draggingScale = false;
          }
          if (touchDownX <= text.getCorner2X() + handleRadius
              && touchDownX >= text.getCorner2X() - handleRadius
              && touchDownY <= text.getCorner2Y() + handleRadius
              && touchDownY >= text.getCorner2Y() - handleRadius) {
            rotatingItem = true;
          } else {
            rotatingItem = false;
          }
        } else if (!panEnabled) {
          // The stroke keeps all that the replay needs to stamp it again: the bitmap point, the
          // scale, the paint and the cursor.
          hasChanges = true;
          Stroke stroke = new Stroke();
          stroke.setEndX(newX);
          stroke.setEndY(newY);
          stroke.setScale(scale);
          stroke.setTintColor(colorFilterColor);
          stroke.setGrayScale(grayScaleMode);
          stroke.setBrightness(brightness);
          stroke.setContrast(contrast);
          stroke.setSaturation(saturation);
          stroke.setHue(hue);
          stroke.setShape(shapeType);
          stroke.setCursorOffset(cursorOffset);
          stroke.setCursorSize(cursorSize);
          currentLayer.getStrokes().add(stroke);
          final PointF point = new PointF(touchDownX, touchDownY);
          points.add(point);
        }
      }

      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // The listener must be set, since it is called on every move.
        touchDetectListener.onTouchMove();
        // These are whole-pixel deltas since the previous event. touchDownX/Y advance by them at
        // the end of each move, so the fraction left over counts towards the next event.
        int deltaX = (int) (touchX - touchDownX);
        int deltaY = (int) (touchY - touchDownY);
        if (selectedIndex >= 0) {
          hasChanges = true;
          if (draggingScale) {
            TextSticker sticker = currentLayer.getTexts().get(selectedIndex);
            // Example: startDistance 100, finger now 130 from corner 3, startTextSize 40 gives a
            // text size of 70.
            double distance = Math.sqrt(Math.pow(touchX - startRefX, 2)
                + Math.pow(touchY - startRefY, 2));
            sticker.setTextSize((float) (startTextSize + (distance - startDistance)));
          } else if (rotatingItem) {
            // The pivot is the origin shifted left by half the width and down by half the height.
            // lastTouchX/Y are set only on ACTION_DOWN, so the angle is measured from where the
            // gesture began and added to the rotation saved then, not built up event by event.
            int cornerX = currentLayer.getTexts().get(selectedIndex)
                .getOriginX()
                - (currentLayer.getTexts().get(selectedIndex).getTextWidth() >> 1);
            int cornerY = currentLayer.getTexts().get(selectedIndex).getOriginY()
                + (currentLayer.getTexts().get(selectedIndex).getTextHeight() >> 1);
            double angle = AppUtils.computeAngle(lastTouchX, lastTouchY, touchX, touchY,
                cornerX, cornerY);
            TextSticker sticker = currentLayer.getTexts().get(selectedIndex);
            sticker.setRotation((int) Math.toDegrees(angle) + startRotation);

          } else {
            currentLayer.getTexts().get(selectedIndex).setOriginX(currentLayer
                .getTexts().get(selectedIndex).getOriginX() + deltaX);
            currentLayer.getTexts().get(selectedIndex).setOriginY(currentLayer
                .getTexts().get(selectedIndex).getOriginY() + deltaY);
          }
        } else if (panEnabled) {
          // An axis pans only when the image is larger than the view on that axis, and only while
          // the image edges still cover the view. Example: width 1500 in a 1080 view allows x from
          // -420 to 0. The pan offset moves the opposite way so touch-to-bitmap mapping stays
          // correct.
          float x = currentLayer.getCropRect().getPosX();
          float y = currentLayer.getCropRect().getPosY();
          if (currentLayer.getCropRect().getWidth() > getMeasuredWidth() && x + deltaX <= 0
              && x + deltaX >= getMeasuredWidth() - currentLayer.getCropRect().getWidth()) {
            currentLayer.getCropRect().setPosX(x + deltaX);
            panOffsetX -= deltaX;
          }
          if (currentLayer.getCropRect().getHeight() > getMeasuredHeight() && y + deltaY <= 0
              && y + deltaY >= getMeasuredHeight() - currentLayer.getCropRect().getHeight()) {
            currentLayer.getCropRect().setPosY(y + deltaY);
            panOffsetY -= deltaY;
          }
        } else {
          hasChanges = true;
          Stroke stroke = new Stroke();
          stroke.setEndX(newX);
          stroke.setEndY(newY);
          stroke.setScale(scale);
          stroke.setTintColor(colorFilterColor);
          stroke.setGrayScale(grayScaleMode);
          stroke.setBrightness(brightness);
          stroke.setContrast(contrast);
          stroke.setSaturation(saturation);
          stroke.setHue(hue);
          stroke.setShape(shapeType);
          stroke.setCursorOffset(cursorOffset);
          stroke.setCursorSize(cursorSize);
          currentLayer.getStrokes().add(stroke);
          final PointF point = new PointF(touchX, touchY);
          points.add(point);
        }
        touchDownX += deltaX;
        touchDownY += deltaY;
      }
      // Ends resize and rotation. A gesture that changed a sticker or drew strokes becomes one
      // history entry.
      if (event.getAction() == MotionEvent.ACTION_UP) {
        touchDetectListener.onTouchUp();
        draggingScale = false;
        rotatingItem = false;
        if (hasChanges) {
          pushHistory();
          hasChanges = false;
        }
      }
      // Redraws after every handled event, and this is what makes onDraw stamp the stroke just
      // added.
      invalidate();
    } else {
      // Always returns true so the view keeps receiving the rest of the gesture, even when touch
      // is disabled.
      touchDetectListener.onTouchDisabled();
    }
    return true;
  }

  public void pushHistory() {
    // Redo entries past historyIndex are dropped first. The live layer object itself is stored and
    // editing continues on a copy, so the stored snapshot is not changed by later edits. The zoom
    // level is kept in the snapshot.
    for (int i = history.size() - 1; i > historyIndex; i--) {
      history.remove(i);
    }
    historyIndex++;
    currentLayer.setZoomLevel(zoomLevel);
    history.add(currentLayer);
    currentLayer = history.get(history.size() - 1).copy();
  }

  /**
   * Scans from the end because later stickers are drawn last and so lie on top.
   */
  private int findElementAt(float x, float y) {
    deselectAll();
    for (int i = currentLayer.getTexts().size() - 1; i >= 0; i--) {
      TextSticker sticker = currentLayer.getTexts().get(i);
      if (sticker.containsPoint(x, y)) {
        sticker.setSelected(true);
        return i;
      }
    }
    return -1;
  }

  /**
   * Moves forward only when a later entry exists and the index is not -1. The adjustments are
   * taken from the snapshot's first stroke without a replay. redrawFromHistory still runs when the
   * index did not move.
   */
  public void redo() {
    if (historyIndex < history.size() - 1 && historyIndex >= 0) {
      historyIndex++;
      currentLayer = history.get(historyIndex).copy();
      if (currentLayer.getStrokes().size() > 0) {
        setAdjustments(currentLayer.getStrokes().get(0).getBrightness(),
            currentLayer.getStrokes().get(0).getContrast(),
            currentLayer.getStrokes().get(0).getSaturation(),
            currentLayer.getStrokes().get(0).getHue(), false);
      }

    }
    redrawFromHistory();
  }

  /**
   * Screen positions of stroke touches; only the last is read, to place the cursor outline.
   */
  private Vector<PointF> points = new Vector<PointF>();
  /**
   * Index of the snapshot the current layer was copied from, or -1 before the first push.
   */
  private int historyIndex = -1;

  /**
   * Stops at index 0, so the first snapshot is never undone. The bitmap is rebuilt from gray
   * because stamped strokes cannot be erased.
   */
  public void undo() {
    if (historyIndex > 0) {
      historyIndex--;
      currentLayer = history.get(historyIndex).copy();
      if (currentLayer.getStrokes().size() > 0) {
        setAdjustments(currentLayer.getStrokes().get(0).getBrightness(),
            currentLayer.getStrokes().get(0).getContrast(),
            currentLayer.getStrokes().get(0).getSaturation(),
            currentLayer.getStrokes().get(0).getHue(), false);
      }
    }
    redrawAll();
  }

  private void deselectAll() {
    for (int i = 0; i < currentLayer.getTexts().size(); i++) {
      if (currentLayer.getTexts().get(i).isSelected()) {
        currentLayer.getTexts().get(i).setSelected(false);
      }
    }
    selectedIndex = -1;
  }

  /**
   * Repaints the grayscale base, then replays each stroke with its own tint or gray mode, shape,
   * scale, size and offset. Full-colour strokes use the view's current adjustments, not the values
   * stored in the stroke. Afterwards the current paint, shape and scale are those of the last
   * stroke replayed.
   */
  private void redrawAll() {
    bitmapCanvas.drawBitmap(sourceBitmap, 0, 0, grayPaint);
    for (int i = 0; i <= currentLayer.getStrokes().size() - 1; i++) {
      if (currentLayer.getStrokes().get(i).getTintColor() == -1) {
        setGrayScaleMode(currentLayer.getStrokes().get(i).isGrayScale());

      } else {
        applyColorFilter(currentLayer.getStrokes().get(i).getTintColor(), true);
      }
      panOffsetX = -currentLayer.getCropRect().getPosX();
      panOffsetY = -currentLayer.getCropRect().getPosY();
      scale = currentLayer.getStrokes().get(i).getScale();
      setCurrentShape(currentLayer.getStrokes().get(i).getShape());
      drawShape(i, bitmapCanvas, currentPaint, currentLayer.getStrokes().get(i).getCursorSize(),
          currentLayer.getStrokes().get(i).getCursorOffset());
    }
    postInvalidate();
  }

  /**
   * Stamps only the strokes past the count held by the previous snapshot. Example: 5 strokes there
   * and 8 now stamps strokes 5, 6 and 7 on the existing bitmap. At index 0 nothing is stamped.
   */
  private void redrawFromHistory() {
    if (historyIndex - 1 >= 0) {
      for (int i = history.get(historyIndex - 1).getStrokes().size(); i <= currentLayer
          .getStrokes().size() - 1; i++) {
        if (currentLayer.getStrokes().get(i).getTintColor() == -1) {
          setGrayScaleMode(currentLayer.getStrokes().get(i).isGrayScale());

        } else {
          applyColorFilter(currentLayer.getStrokes().get(i).getTintColor(), true);
        }

        panOffsetX = -currentLayer.getCropRect().getPosX();
        panOffsetY = -currentLayer.getCropRect().getPosY();
        scale = currentLayer.getStrokes().get(i).getScale();
        setCurrentShape(currentLayer.getStrokes().get(i).getShape());
        drawShape(i, bitmapCanvas, currentPaint, currentLayer.getStrokes().get(i).getCursorSize(),
            currentLayer.getStrokes().get(i).getCursorOffset());
      }
    }
    postInvalidate();
  }

  /**
   * With replace true, every stroke is replayed so that earlier full-colour strokes take on the
   * new adjustments; with false, only later stamps use them.
   */
  public void setAdjustments(int brightness, int contrast, int saturation, int hue, boolean replace) {
    this.brightness = brightness;
    this.saturation = saturation;
    this.contrast = contrast;
    this.hue = hue;
    fullColorPaint.setColorFilter(ColorFilterUtils.createColorFilter(brightness, contrast, saturation, hue));
    if (replace) {
      redrawAll();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setOnTouchListener(this);
  }

  /**
   * Drops stickers and history so that nothing from this session is kept once the view is
   * detached.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setOnClickListener(null);
    currentLayer.getTexts().removeAllElements();
    history.removeAllElements();
    historyIndex = -1;
  }

  public void setPanEnabled(boolean enabled) {
    panEnabled = enabled;
  }

  public void setTouchStatus(boolean status) {
    touchEnabled = status;
  }

  public void setCurrentShape(int i) {
    cursorDirty = false;
    shapeType = i;
  }

  public int getCurrentShape() {
    return shapeType;
  }

  public boolean getGrayScaleMode() {
    return grayScaleMode;
  }

  public int getColor() {
    return colorFilterColor;
  }

  /**
   * Setting the index to 0 before pushing keeps entry 0 and drops the rest. When history was
   * empty, the current layer becomes entry 0 and is the one kept. The view then holds only that
   * first snapshot, restores its zoom and replays its strokes.
   */
  public void resetHistory() {
    historyIndex = 0;
    pushHistory();
    EditState base = history.get(0).copy();
    history.removeAllElements();
    history.add(base);
    historyIndex = 0;
    currentLayer = history.get(history.size() - 1).copy();
    setResizeValueOfBitmap(currentLayer.getZoomLevel());
    redrawAll();
  }

  /**
   * Returns -1 before any push, 0 at the base snapshot.
   */
  public int getCurrentDrawingIndexPosition() {
    return historyIndex;
  }

}

/*
 * Unit tests for the app's rule-bearing helpers, each checked in isolation with Robolectric native
 * graphics. Covered are colour filters, Uri and bitmap decoding, the package check, angles,
 * text-sticker geometry and hit tests, `EditState` copies and the pop-up slider. Results are
 * checked by drawing real pixels or by comparing numbers within stated tolerances.
 */
package com.renlazo.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.renlazo.colorsplash.utils.AppUtils;
import com.renlazo.colorsplash.utils.ColorFilterUtils;
import com.renlazo.colorsplash.views.PopUpSliderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * The application context, used to measure sticker text and to look up packages.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Draws a 1x1 bitmap of the colour through a Paint carrying the filter, so that the result is
     * what native drawing produces and not the filter's matrix read on paper.
     */
    private static int filter(int color, int brightness, int contrast, int saturation, int hue) {
        ColorFilter filter = ColorFilterUtils.createColorFilter(brightness, contrast, saturation, hue);
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.eraseColor(color);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(pixel, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    @Test
    public void colourFilterIsIdentityAtZeroAndEachSliderMovesItsWay() {
        int colour = Color.rgb(200, 100, 50);
        // With all four sliders at zero, the colour must come back exactly.
        assertEquals(colour, filter(colour, 0, 0, 0, 0));
        assertTrue(Color.red(filter(Color.GRAY, 50, 0, 0, 0)) > Color.red(Color.GRAY));
        // Contrast spreads values away from mid-grey, both ways.
        assertTrue(Color.red(filter(Color.rgb(64, 64, 64), 0, 50, 0, 0)) < 64);
        assertTrue(Color.red(filter(Color.rgb(192, 192, 192), 0, 50, 0, 0)) > 192);
        int saturated = filter(colour, 0, 0, 50, 0);
        // At saturation 0 the red–blue gap is 200 − 50 = 150; saturation 50 must widen it.
        assertTrue(Color.red(saturated) - Color.blue(saturated) > 150);
        // A third of a turn takes red towards green.
        int turned = filter(Color.rgb(200, 30, 30), 0, 0, 0, 33);
        assertTrue(Color.green(turned) > Color.red(turned) && Color.green(turned) > Color.blue(turned));
    }

    @Test
    public void pathOfFileUriAndScaledDecodeAndPackageGate() throws Exception {
        File photo = Flow.photo();
        // A file Uri must yield its path directly, without a content lookup.
        assertEquals(photo.getPath(), AppUtils.getPathFromUri(Uri.fromFile(photo), context));
        // Halved while both sides stay at least the size asked for.
        Bitmap half = AppUtils.decodeScaledBitmap(photo.getPath(), 100, 100);
        // A 400x300 photo asked for at 100x100 halves once, to 200x150; halving again would make
        // 75 smaller than 100.
        assertEquals(200, half.getWidth());
        assertEquals(150, half.getHeight());
        // At 320x470 the height of 300 is already below 470, so no halving happens and the width
        // stays 400.
        assertEquals(400, AppUtils.decodeScaledBitmap(photo.getPath(), 320, 470).getWidth());
        assertTrue(AppUtils.isValidPackage(context, "com.renlazo.colorsplash"));
        assertFalse(AppUtils.isValidPackage(context, "com.example.copy"));
    }

    @Test
    public void angleIsPositiveClockwiseOnScreenAndWrapsAroundHalfTurn() {
        // Screen y points down, so turning from (10, 0) to (0, 10) about the origin is clockwise
        // and gives +π/2.
        assertEquals(Math.PI / 2, AppUtils.computeAngle(10, 0, 0, 10, 0, 0), 1e-9);
        assertEquals(-Math.PI / 2, AppUtils.computeAngle(0, 10, 10, 0, 0, 0), 1e-9);
        // From (-10, 1) to (-10, -1) the raw angles sit near +π and −π; the result wraps to about
        // +2/10 instead of nearly a full turn.
        assertEquals(0.2, AppUtils.computeAngle(-10, 1, -10, -1, 0, 0), 0.01);
    }

    private TextSticker sticker(int rotation) {
        TextSticker sticker = new TextSticker("Splash", 10, 100, context);
        sticker.setOriginX(200);
        sticker.setOriginY(200);
        sticker.setRotation(rotation);
        // Corners are computed only here, so this must follow the origin and rotation setters.
        sticker.updateCorners();
        return sticker;
    }

    @Test
    public void stickerCornersRunClockwiseFromTopLeftAndTurnWithIt() {
        TextSticker sticker = sticker(0);
        assertTrue(sticker.getCorner0X() < 200 && sticker.getCorner0Y() < 200);
        assertTrue(sticker.getCorner1X() > 200 && sticker.getCorner1Y() < 200);
        assertTrue(sticker.getCorner2X() > 200 && sticker.getCorner2Y() > 200);
        assertTrue(sticker.getCorner3X() < 200 && sticker.getCorner3Y() > 200);
        // Opposite corners summing to twice the origin put the box's centre on the origin.
        assertEquals(400, sticker.getCorner0X() + sticker.getCorner2X(), 1);
        assertEquals(sticker.getCorner0Y(), sticker.getCorner1Y(), 1);

        TextSticker turned = sticker(90);
        // After a quarter turn clockwise, the top-left corner lies right of the origin by what was
        // the box's half-height.
        assertEquals(sticker.getCorner1Y() - 200, 200 - turned.getCorner0X(), 1);
        assertTrue(turned.getCorner0X() > 200 && turned.getCorner0Y() < 200);
    }

    @Test
    public void stickerHitTestCoversItsBoxOnly() {
        TextSticker sticker = sticker(0);
        assertTrue(sticker.containsPoint(200, 200));
        assertTrue(sticker.containsPoint(sticker.getCorner2X() - 2, sticker.getCorner2Y() - 2));
        assertFalse(sticker.containsPoint(sticker.getCorner2X() + 20, 200));
        assertFalse(sticker.containsPoint(200, sticker.getCorner0Y() - 20));
        TextSticker turned = sticker(90);
        // The hit test follows the rotation: a point just inside the unturned box's right edge
        // falls outside the turned box.
        assertFalse(turned.containsPoint(sticker.getCorner1X() - 2, 200));
    }

    @Test
    public void editStateCopyIsIndependent() {
        EditState state = new EditState();
        Stroke stroke = new Stroke();
        stroke.setEndX(5);
        stroke.setShape(3);
        state.setStrokes(new Vector<Stroke>(List.of(stroke)));
        TextSticker sticker = sticker(30);
        state.setTexts(new Vector<TextSticker>(List.of(sticker)));
        BoundingBox box = new BoundingBox();
        box.setWidth(100);
        state.setCropRect(box);
        state.setZoomLevel(7);

        // The original's stroke, sticker, box and list are all changed after copying, so each
        // assert below shows that the copy holds its own objects.
        EditState copy = state.copy();
        stroke.setEndX(9);
        sticker.setText("changed");
        box.setWidth(1);
        state.getStrokes().add(new Stroke());
        assertEquals(5, copy.getStrokes().get(0).getEndX(), 0);
        assertEquals(3, copy.getStrokes().get(0).getShape());
        assertEquals(1, copy.getStrokes().size());
        assertEquals("Splash", copy.getTexts().get(0).getText());
        assertEquals(30, copy.getTexts().get(0).getRotation());
        assertEquals(100, copy.getCropRect().getWidth(), 0);
        assertEquals(7, copy.getZoomLevel(), 0);
    }

    @Test
    public void sliderAppliesEarlyThumbAtLayoutAndReportsTouchesInsideItsTrack() {
        // The cast to `AttributeSet` picks the two-argument constructor.
        PopUpSliderView slider = new PopUpSliderView(context, (android.util.AttributeSet) null);
        List<Float> reported = new ArrayList<Float>();
        slider.setOnPositionChangeListener(reported::add);
        // Set before the slider has a size: applied once it is laid out, 248 wide with a 24 px thumb.
        slider.setThumb(50);
        slider.measure(View.MeasureSpec.makeMeasureSpec(248, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 248, 40);
        Bitmap drawn = Bitmap.createBitmap(248, 40, Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(drawn));
        // Laid out at 248 px wide, 50% puts the thumb's centre at 124, with the filled part on its
        // left and the empty part on its right.
        assertEquals(0xFFFFC107, drawn.getPixel(124, 20));
        assertEquals(0xFF4CAF50, drawn.getPixel(60, 20));
        assertEquals(0xFF9E9E9E, drawn.getPixel(200, 20));

        // A 24 px thumb makes the track run from 12 to 236, so 236 reports 100, and 68 reports (68
        // − 12) / 224 = 25%. The move to 5, left of the track, leaves the reported value at 100.
        slider.onTouch(slider, Flow.event(MotionEvent.ACTION_DOWN, 236, 20));
        slider.onTouch(slider, Flow.event(MotionEvent.ACTION_MOVE, 5, 20));
        slider.onTouch(slider, Flow.event(MotionEvent.ACTION_MOVE, 68, 20));
        assertEquals(List.of(100f, 100f, 25f), reported);
    }
}

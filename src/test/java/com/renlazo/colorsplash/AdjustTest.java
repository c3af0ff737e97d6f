/*
 * Robolectric tests of the colour adjust screen as the editor opens it. Setup paints a red stroke,
 * taps the Adjust tool, and builds AdjustImageColorActivity from the intent the editor started
 * with request code 4. Two tests move the brightness slider and press OK or Cancel, then hand the
 * result back to the editor and read its pixels. The third checks the sliding panel and the labels
 * that switch slider layouts.
 */
package com.renlazo.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics mode makes the pixel reads come from real drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustTest {

    private ImageEditActivity editor;
    private View editView;
    private Intent request;
    private AdjustImageColorActivity adjust;
    private View image;

    /** An editor with a red stroke at (60, 120), and the adjust screen that its Adjust tool opens. */
    @Before
    public void open() throws Exception {
        editor = Flow.editor();
        editView = ((ViewGroup) editor.findViewById(R.id.outerViewgroup1)).getChildAt(0);
        // The tap at (5, 5) only clears the first-launch overlay, so the tap at (60, 120) is the
        // one that paints.
        Flow.touch(editor, editView, 5, 5, 5, 5);
        Flow.touch(editor, editView, 60, 120, 60, 120);
        Flow.touch(editor, editor.findViewById(R.id.imageButtonBrightness), 5, 5, 5, 5);
        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        // receiveResult later takes this same intent, and Robolectric matches it back to request
        // code 4.
        assertEquals(4, next.requestCode);
        request = next.intent;
        adjust = Robolectric.buildActivity(AdjustImageColorActivity.class, request).setup().get();
        // Gives the adjust screen time to lay out before sizes and pixels are read.
        Flow.idle(50);
        image = adjust.findViewById(R.id.changeImageColorViewImageView);
    }

    /**
     * Each call toggles the slider panel open or shut, then waits 600 ms for the slide to end.
     */
    private void thumb() {
        Flow.touch(adjust, adjust.findViewById(R.id.popupThumbimageView), 5, 5, 5, 5);
        Flow.idle(600);
    }

    @Test
    public void brightnessPreviewsAndOkReappliesItToColourStrokes() throws Exception {
        // Before any change, the image's left edge at mid height shows the stroke's pure red.
        assertEquals(Color.RED, Flow.pixel(adjust, image, 10, image.getHeight() / 2));
        thumb();
        View slider = adjust.findViewById(R.id.popUpSliderViewBrightness);
        // A touch 12 px from the slider's right end sets brightness to its maximum, 100, as the
        // result extra confirms below.
        Flow.touch(adjust, slider, slider.getWidth() - 12, 20, slider.getWidth() - 12, 20);
        // This is ColorFilterUtils' arithmetic at brightness 100 with the other sliders at 0: the
        // offset is 127.5 × (1 − 1) + 100 × 1.27 = 127. Red (255, 0, 0) becomes (255, 127, 127),
        // with red clamped at 255.
        assertEquals(Color.rgb(255, 127, 127), Flow.pixel(adjust, image, 10, image.getHeight() / 2));

        Flow.click(adjust, "OK");
        assertEquals(100, shadowOf(adjust).getResultIntent().getIntExtra("brightness", 0));
        // The result reaches the editor as if the system delivered it. The editor then applies it
        // to its colour strokes, and the check polls until the stroke turns light red.
        shadowOf(editor).receiveResult(request, shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
        Flow.await(() -> Flow.pixel(editor, editView, 60, 120) == Color.rgb(255, 127, 127));
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        thumb();
        View slider = adjust.findViewById(R.id.popUpSliderViewBrightness);
        Flow.touch(adjust, slider, slider.getWidth() - 12, 20, slider.getWidth() - 12, 20);
        Flow.click(adjust, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).getResultCode());
        // Given a cancel with no data, the editor must leave the stroke pure red.
        shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
        Flow.idle(300);
        assertEquals(Color.RED, Flow.pixel(editor, editView, 60, 120));
    }

    @Test
    public void panelSlidesByThumbAndShutsOnImageTouchAndLabelsSwitchSliders() {
        View popUp = adjust.findViewById(R.id.popUp);
        View outer = adjust.findViewById(R.id.outerViewgroup1);
        float shut = popUp.getY();
        thumb();
        // Open, the panel's top is the container height minus its own height, flush with the
        // bottom, within 1 px.
        assertEquals(outer.getHeight() - popUp.getHeight(), popUp.getY(), 1);

        // Tapping the Contrast label shows the contrast slider layout and hides the brightness
        // one.
        Flow.touch(adjust, adjust.findViewById(R.id.textViewContrast), 5, 5, 5, 5);
        assertEquals(View.VISIBLE, adjust.findViewById(R.id.contrastPopupLayout).getVisibility());
        assertEquals(View.GONE, adjust.findViewById(R.id.brgihtnessPopupLayout).getVisibility());

        // A touch on the image shuts the open panel back to its starting y.
        Flow.touch(adjust, image, 10, 10, 10, 10);
        Flow.idle(600);
        assertEquals(shut, popUp.getY(), 1);
    }
}

package com.renlazo.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 400x300 photo (left half red, right half blue) shows in a 320x324 crop view at factor 0.8,
 * from y = 42; the crop rect starts as the centred 100 px square (110, 112)-(210, 212).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    private ImageEditActivity editor;
    private CropActivity crop;
    private View cropView;

    @Before
    public void open() throws Exception {
        CropActivity.croppedBitmap = null;
        editor = Robolectric.buildActivity(ImageEditActivity.class, Flow.image(Flow.photo())).setup().get();
        crop = Flow.crop(editor);
        Flow.idle(50);
        cropView = ((ViewGroup) crop.findViewById(R.id.cropViewLayout)).getChildAt(0);
    }

    private Bitmap done() throws Exception {
        Flow.click(crop, "Done");
        Flow.await(() -> crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return CropActivity.croppedBitmap;
    }

    @Test
    public void doneHandsTheCropBackAndCancelClosesTheEditor() throws Exception {
        int edge = Flow.pixel(crop, cropView, 130, 112);
        assertNotEquals(Color.RED, edge);
        Bitmap cropped = done();
        // The crop screen still draws its image, with the rect where it was, until it closes.
        assertEquals(edge, Flow.pixel(crop, cropView, 130, 112));
        assertEquals(125, cropped.getWidth());
        assertEquals(125, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(10, 62));
        assertEquals(Color.BLUE, cropped.getPixel(115, 62));

        CropActivity.croppedBitmap = null;
        crop = Flow.crop(Robolectric.buildActivity(ImageEditActivity.class, editor.getIntent()).setup().get());
        Flow.click(crop, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(crop.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void quarterTurnCropsTheTurnedImage() throws Exception {
        Flow.click(crop, "Left");
        Flow.click(crop, "Right");
        Flow.click(crop, "Right");
        Bitmap cropped = done();
        // Turned right, the photo is 300x400 shown at factor 0.81: 100 px crop 123 px, red above blue.
        assertEquals(123, cropped.getWidth());
        assertEquals(123, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(60, 10));
        assertEquals(Color.BLUE, cropped.getPixel(60, 110));
    }

    @Test
    public void oneToOneKeepsTheCornerDragSquare() throws Exception {
        Flow.touch(crop, cropView, 210, 212, 250, 222, 250, 222);
        // 1:1 trims the 140x110 rect back to the 100 px square; its corner drag then stays square.
        Flow.click(crop, "1:1");
        Flow.touch(crop, cropView, 210, 212, 250, 222, 250, 222);
        Bitmap cropped = done();
        assertEquals(175, cropped.getWidth());
        assertEquals(175, cropped.getHeight());
    }

    @Test
    public void freeCornerDragAndMoveStayInsideTheImage() throws Exception {
        Flow.touch(crop, cropView, 210, 212, 250, 222, 250, 222);
        float[] path = new float[2 * 20];
        for (int i = 0; i < 20; i++) {
            path[2 * i] = 160 - 10 * i;
            path[2 * i + 1] = 162 - 10 * i;
        }
        Flow.touch(crop, cropView, path);
        Bitmap cropped = done();
        // 140x110 view px moved to the image's top left corner.
        assertEquals(175, cropped.getWidth());
        assertEquals(137, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals(Color.RED, cropped.getPixel(174, 136));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void handleShrinksWhenTheFittedImageIsLowOrNarrow() throws Exception {
        // 1000x250 fits the 480 px wide view at factor 0.48, 120 px high, and 250x1000 fits its
        // 486 px height at 0.486, 121 px wide: both below the 150 px handle, which falls to 20 dp,
        // 30 px, and crops 62 and 61 px.
        int[][] sizes = {{1000, 250, 62}, {250, 1000, 61}};
        for (int[] size : sizes) {
            File file = new File(crop.getCacheDir(), size[0] + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            crop = Flow.crop(Robolectric.buildActivity(ImageEditActivity.class, Flow.image(file)).setup().get());
            assertEquals(size[2], done().getWidth());
        }
    }
}

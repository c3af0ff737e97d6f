/*
 * Robolectric tests that drive ImageEditActivity by real touches, button clicks, alert dialogs and
 * popup windows, then read rendered frames to check what was painted. Each test starts from
 * Flow.editor() with the first-launch overlay tapped away. Helpers locate stickers and their
 * handles by scanning a captured frame for a handle colour, or for pixels that changed since an
 * earlier frame. Results of started activities go back in through receiveResult. Slides wait a
 * fixed idle, while work that finishes later, such as saving, is polled with Flow.await.
 */
package com.renlazo.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renlazo.colorsplash.views.BitmapRowView;
import com.renlazo.colorsplash.views.ColorPickerView;
import com.renlazo.colorsplash.views.ColorSplashView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * The colours spot() searches for to find a selected sticker's delete, scale and rotate
     * handles.
     */
    private static final int DELETE = 0xFFF44336, SCALE = 0xFF2196F3, ROTATE = 0xFF4CAF50;

    private ImageEditActivity editor;
    private ColorSplashView editView;

    @Before
    public void open() throws Exception {
        editor = Flow.editor();
        // The edit view is the outer container's first child.
        editView = (ColorSplashView) ((ViewGroup) editor.findViewById(R.id.outerViewgroup1)).getChildAt(0);
        // The first tap hides the info overlay.
        Flow.touch(editor, editView, 5, 5, 5, 5);
    }

    /**
     * The colour the edit view shows at view coordinates (x, y).
     */
    private int at(int x, int y) {
        return Flow.pixel(editor, editView, x, y);
    }

    /**
     * True when all three channels match, which is how unpainted greyscale areas of the photo
     * read.
     */
    private static boolean grey(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    /**
     * Selects a tool by a touch at (5, 5) on its button.
     */
    private void tool(int id) {
        Flow.touch(editor, editor.findViewById(id), 5, 5, 5, 5);
    }

    /**
     * Presses one button of the newest alert dialog and lets its action run.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Flow.idle(50);
    }

    /**
     * Each click toggles the slider panel open or shut. The 600 ms wait lets the slide finish
     * before positions or sliders are used.
     */
    private void thumb() {
        editor.findViewById(R.id.popupThumbimageView).performClick();
        Flow.idle(600);
    }

    /** Centre, in the edit view, of the screen pixels that differ from before (or, without before, have the colour). */
    private float[] spot(Bitmap before, int color) {
        Bitmap screen = Flow.frame(editor);
        int[] at = new int[2];
        // Frame rows are window coordinates, so the view's window y converts them. Columns are
        // used as they are, which expects the view to start at the window's left edge.
        editView.getLocationInWindow(at);
        long sx = 0, sy = 0, n = 0;
        for (int y = at[1]; y < at[1] + editView.getHeight(); y++) {
            for (int x = 0; x < editView.getWidth(); x++) {
                int p = screen.getPixel(x, y);
                // With a before frame, every changed pixel counts and color is ignored. Without
                // one, only exact matches of color count.
                if (before == null ? p == color : p != before.getPixel(x, y)) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        // Null when nothing matched. Otherwise it is the mean position, with y moved back into
        // view coordinates. Long division truncates, so a mean of 12.9 gives 12.
        return n == 0 ? null : new float[]{sx / n, sy / n - at[1]};
    }

    /** Adds a sticker through the text panel and drags it to (160, 135). */
    private void addSticker(String text) {
        tool(R.id.imageButtonText);
        // This frame is taken before the panel opens, so the sticker's pixels are the ones that
        // differ from it once the panel has shut.
        Bitmap before = Flow.frame(editor);
        thumb();
        ((EditText) editor.findViewById(R.id.popupeditText)).setText(text);
        Flow.click(editor, "OK");
        Flow.idle(600);
        // The 0 is ignored because a before frame is given.
        float[] c = spot(before, 0);
        // Drags from the sticker's centre to (160, 135), the point where later steps tap to select
        // it.
        Flow.touch(editor, editView, c[0], c[1], 160, 135, 160, 135);
    }

    /** Picks the colour right of the wheel's centre and sets it. */
    private int pickColour() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView wheel = dialog.findViewById(R.id.colorPickerView1);
        float c = wheel.getWidth() / 2f;
        // Down and up at 1.8 times the half width, on the centre row, pick a colour to the right
        // of the wheel's centre.
        wheel.dispatchTouchEvent(Flow.event(MotionEvent.ACTION_DOWN, c * 1.8f, c));
        wheel.dispatchTouchEvent(Flow.event(MotionEvent.ACTION_UP, c * 1.8f, c));
        dialog.findViewById(R.id.setbutton).performClick();
        Flow.idle(50);
        // The set button must close the dialog.
        assertFalse(dialog.isShowing());
        return wheel.getSelectedColor();
    }

    @Test
    public void colourModeBringsColourBackAndGreyModePaintsGrey() {
        // The photo starts out shown in grey.
        assertTrue(grey(at(60, 120)));
        // In the default colour mode a short stroke brings back the photo's own red under it. The
        // point 80 px lower stays grey.
        Flow.touch(editor, editView, 60, 120, 62, 120, 64, 120);
        assertEquals(Color.RED, at(62, 120));
        assertTrue(grey(at(62, 200)));

        // After switching to the grey tool, the same stroke paints grey back.
        tool(R.id.imageButtonGrayImage);
        Flow.touch(editor, editView, 60, 120, 62, 120, 64, 120);
        assertTrue(grey(at(62, 120)));
    }

    @Test
    public void eachShapeButtonPaintsItsOwnShape() {
        String[] words = {"Circle", "Round", "Triangle", "Square", "Polygon"};
        int[] counts = new int[words.length];
        int top = editor.findViewById(R.id.outerViewgroup1).getTop();
        for (int i = 0; i < words.length; i++) {
            Flow.click(editor, words[i]);
            // Stamps go 55 px apart from x 40 (40, 95, 150, 205, 260), so the 31 px windows never
            // overlap.
            int x = 40 + 55 * i;
            Flow.touch(editor, editView, x, 120, x, 120);
            Bitmap screen = Flow.frame(editor);
            for (int dx = -15; dx <= 15; dx++) {
                for (int dy = -15; dy <= 15; dy++) {
                    // Counts the photo's red or blue pixels in the 31 × 31 square around the
                    // stamp. The frame row is offset by the container's top.
                    int p = screen.getPixel(x + dx, top + 120 + dy);
                    counts[i] += p == Color.RED || p == Color.BLUE ? 1 : 0;
                }
            }
        }
        // Square > rounded square > circle > polygon > triangle.
        assertTrue(counts[3] > counts[1] && counts[1] > counts[0] && counts[0] > counts[4] && counts[4] > counts[2]);
    }

    @Test
    public void sizeSliderWidensAndOffsetSliderLiftsTheStroke() {
        thumb();
        View size = editor.findViewById(R.id.sizepopUpSliderView);
        View offset = editor.findViewById(R.id.cursorOffsetpopUpSliderView);
        // A touch near the right end sets size to its maximum, and one at the middle sets offset
        // to 50.
        Flow.touch(editor, size, size.getWidth() - 12, 20, size.getWidth() - 12, 20);
        Flow.touch(editor, offset, offset.getWidth() / 2, 20, offset.getWidth() / 2, 20);
        thumb();
        // Size 100 is a 60 px brush; offset 50 puts it 50 px above the finger.
        Flow.touch(editor, editView, 100, 200, 100, 200);
        // The brush centre is lifted to (100, 150). (125, 150) is 25 px from it, inside the 30 px
        // radius of a 60 px brush.
        assertEquals(Color.RED, at(125, 150));
        // The finger's own point stays grey, so the paint landed only at the lifted spot.
        assertTrue(grey(at(100, 200)));
    }

    @Test
    public void pickedColourTintsLaterStrokes() {
        tool(R.id.imageButtonColorPlate);
        int tint = pickColour();
        Flow.touch(editor, editView, 60, 120, 60, 120);
        int p = at(60, 120);
        // The tinted stroke keeps the picked colour's red channel, has no green, and is no longer
        // plain red.
        assertEquals(Color.red(tint), Color.red(p));
        assertEquals(0, Color.green(p));
        assertNotEquals(Color.RED, p);
    }

    @Test
    public void textPopupAddsStickerAndDoubleTapEditsIt() {
        EditText field = editor.findViewById(R.id.popupeditText);
        tool(R.id.imageButtonText);
        Bitmap before = Flow.frame(editor);
        thumb();
        // OK with empty text must add nothing: no pixel differs from the frame before the panel
        // opened.
        field.setText("");
        Flow.click(editor, "OK");
        Flow.idle(600);
        assertNull(spot(before, 0));

        addSticker("Hi");
        // A tap far from the sticker leaves it unselected, so no delete handle is drawn.
        Flow.touch(editor, editView, 300, 30, 300, 30);
        assertNull(spot(null, DELETE));
        // A tap on the sticker selects it and draws its delete handle.
        Flow.touch(editor, editView, 160, 135, 160, 135);
        assertTrue(spot(null, DELETE) != null);
        // The field is cleared first, so the double tap is what fills it back with the sticker's
        // text.
        field.setText("");
        Flow.doubleTap(editor, editView, 160, 135);
        Flow.idle(600);
        assertEquals("Hi", field.getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textPopupLayout).getVisibility());
        field.setText("Yo");
        Flow.click(editor, "OK");
        // OK then sets the selected sticker's text.
        assertEquals("Yo", editView.getSelectedText());
    }

    @Test
    public void stickerHandlesMoveScaleRotateAndDelete() {
        addSticker("Hi");
        Flow.touch(editor, editView, 160, 135, 160, 135);
        float[] delete = spot(null, DELETE), scale = spot(null, SCALE);
        // The delete handle sits above and left of the sticker's centre.
        assertTrue(delete[0] < 160 && delete[1] < 135);
        // The horizontal gap from the delete handle to the scale handle measures the sticker's
        // width for the comparison after scaling.
        float width = scale[0] - delete[0];

        // Dragged slowly, half a pixel an event, it still follows the finger.
        float[] path = new float[2 * 22];
        for (int i = 0; i < 22; i++) {
            // There are 22 points stepping 0.5 px, with the last two held at the end. That is 20
            // steps, a 10 px move up and left.
            path[2 * i] = 160 - Math.min(i, 20) * 0.5f;
            path[2 * i + 1] = 135 - Math.min(i, 20) * 0.5f;
        }
        Flow.touch(editor, editView, path);
        float[] moved = spot(null, DELETE);
        // The delete handle follows by the same 10 px, within 1 px.
        assertEquals(delete[0] - 10, moved[0], 1);
        assertEquals(delete[1] - 10, moved[1], 1);

        scale = spot(null, SCALE);
        // Dragging the scale handle 30 px right and 30 px up must widen the handle gap by more
        // than 20 px.
        Flow.touch(editor, editView, scale[0], scale[1], scale[0] + 30, scale[1] - 30, scale[0] + 30, scale[1] - 30);
        scale = spot(null, SCALE);
        delete = spot(null, DELETE);
        assertTrue(scale[0] - delete[0] > width + 20);

        // Turning the rotate handle a quarter clockwise brings the delete handle to the top right.
        float[] rotate = spot(null, ROTATE);
        // The pivot is taken as the delete handle's x and the rotate handle's y. (pivot x − dy,
        // pivot y + dx) is the rotate handle's offset turned 90° clockwise on screen, with y
        // growing downward.
        float[] pivot = {delete[0], rotate[1]};
        float dx = rotate[0] - pivot[0], dy = rotate[1] - pivot[1];
        Flow.touch(editor, editView, rotate[0], rotate[1], pivot[0] - dy, pivot[1] + dx, pivot[0] - dy, pivot[1] + dx);
        // Tapping inside the turned sticker, near its old centre, before the delete handle is
        // looked up again.
        Flow.touch(editor, editView, 150, 125, 150, 125);
        delete = spot(null, DELETE);
        assertTrue(delete[0] > 150 && delete[1] < 125);

        // A frame with the sticker shown, so deleting can be seen to change the screen.
        Bitmap selected = Flow.frame(editor);
        Flow.touch(editor, editView, delete[0], delete[1], delete[0], delete[1]);
        assertNull(spot(null, DELETE));
        assertNull(spot(null, SCALE));
        // Both handles are gone and pixels changed, so the sticker itself went, not just its
        // selection.
        assertTrue(spot(selected, 0) != null);
    }

    @Test
    public void textColourButtonRecoloursSelectedSticker() {
        addSticker("Hi");
        Flow.touch(editor, editView, 160, 135, 160, 135);
        thumb();
        // With the sticker selected and the panel open, this button opens the colour dialog. The
        // picked colour then appears on screen.
        Flow.click(editor, "Text color");
        int colour = pickColour();
        assertTrue(spot(null, colour) != null);
    }

    @Test
    public void zoomSliderZoomsAndDragPans() {
        // Paints a red spot at (120, 120) before zooming.
        Flow.touch(editor, editView, 120, 120, 120, 120);
        tool(R.id.imageButtonZoomImage);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.zoomPopupLayout).getVisibility());
        thumb();
        View slider = editor.findViewById(R.id.zoompopUpSliderView);
        Flow.touch(editor, slider, slider.getWidth() - 12, 20, slider.getWidth() - 12, 20);
        thumb();
        // Zoom 200 turns scale 2.56 into 4.56 around the centre: the spot moves from (120, 120) to (89, 89).
        assertEquals(Color.RED, at(89, 89));
        assertNotEquals(Color.RED, at(120, 120));

        // A drag 40 px to the right, from x 100 to x 140, pans the image by 40: the spot goes from
        // (89, 89) to (129, 89).
        Flow.touch(editor, editView, 100, 100, 120, 100, 140, 100, 140, 100);
        assertEquals(Color.RED, at(129, 89));
        assertNotEquals(Color.RED, at(89, 89));
    }

    @Test
    public void undoKeepsTheZoomThumbOnItsTrack() {
        tool(R.id.imageButtonZoomImage);
        thumb();
        View slider = editor.findViewById(R.id.zoompopUpSliderView);
        Flow.touch(editor, slider, slider.getWidth() - 12, 20, slider.getWidth() - 12, 20);
        thumb();
        tool(R.id.imageButtonColorImage);
        // Two strokes, then one undo, all after zooming to the maximum.
        Flow.touch(editor, editView, 60, 120, 60, 120);
        Flow.touch(editor, editView, 90, 120, 90, 120);
        Flow.click(editor, "Undo");
        tool(R.id.imageButtonZoomImage);
        thumb();
        // With the panel open again, the expected thumb colour still shows 12 px from the track's
        // right end, so undo left the zoom thumb at its maximum.
        assertEquals(0xFFFFC107, Flow.pixel(editor, slider, slider.getWidth() - 12, 20));
    }

    @Test
    public void undoAndRedo() {
        Flow.touch(editor, editView, 60, 120, 60, 120);
        assertEquals(Color.RED, at(60, 120));
        Flow.click(editor, "Undo");
        assertTrue(grey(at(60, 120)));
        Flow.click(editor, "Redo");
        assertEquals(Color.RED, at(60, 120));

        // Detached and attached again, the view starts a new history.
        ViewGroup parent = (ViewGroup) editView.getParent();
        parent.removeView(editView);
        // Re-adding at index 0 keeps the view as the container's first child.
        parent.addView(editView, 0);
        Flow.touch(editor, editView, 200, 120, 200, 120);
        Flow.touch(editor, editView, 100, 200, 100, 200);
        // Undo takes back only the later stroke. The earlier one at (200, 120) still shows the
        // photo's blue.
        Flow.click(editor, "Undo");
        assertEquals(Color.BLUE, at(200, 120));
        assertTrue(grey(at(100, 200)));
    }

    @Test
    public void historyStopsAtFirstStateAndDropsRedoAfterNewStroke() {
        Flow.touch(editor, editView, 60, 120, 60, 120);
        Flow.click(editor, "Undo");
        // A second undo with nothing left to undo stays at the first state.
        Flow.click(editor, "Undo");
        assertTrue(grey(at(60, 120)));
        Flow.click(editor, "Redo");
        assertEquals(Color.RED, at(60, 120));

        Flow.click(editor, "Undo");
        // A new stroke after an undo drops the undone stroke. Redo then has nothing to restore,
        // and (60, 120) stays grey.
        Flow.touch(editor, editView, 200, 120, 200, 120);
        Flow.click(editor, "Redo");
        assertTrue(grey(at(60, 120)));
        assertEquals(Color.BLUE, at(200, 120));
    }

    @Test
    public void resetAllAsksThenClearsEveryStroke() {
        Flow.touch(editor, editView, 60, 120, 60, 120);
        tool(R.id.imageButtonDelete);
        // The negative answer keeps the strokes, and the positive one below clears them all.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.RED, at(60, 120));

        tool(R.id.imageButtonDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(grey(at(60, 120)));

        // Undo then takes back the next stroke.
        Flow.touch(editor, editView, 60, 120, 60, 120);
        assertEquals(Color.RED, at(60, 120));
        Flow.click(editor, "Undo");
        assertTrue(grey(at(60, 120)));
    }

    @Test
    public void saveWritesTheEditAndAsksTheMediaScanner() throws Exception {
        Flow.touch(editor, editView, 60, 120, 60, 120);
        final File folder = new File(Environment.getExternalStorageDirectory(), "Color Splash Studio");
        Flow.click(editor, "Save");
        // The file appears later, so the test polls until the folder holds exactly one.
        Flow.await(() -> folder.list() != null && folder.list().length == 1);
        File saved = folder.listFiles()[0];
        // "ColorSplash" followed by the yyyyMMdd_HHmmss timestamp form of AppUtils.getTimestamp.
        assertTrue(saved.getName().matches("ColorSplash\\d{8}_\\d{6}\\.jpg"));
        // The saved path must also be handed to the media scanner.
        Flow.await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // View (60, 120) is bitmap (60, 120) / 2.56 on the 125 px crop.
        assertEquals(125, image.getWidth());
        // JPEG, as the name says: red comes back within a step.
        assertEquals(0xFF, Color.red(image.getPixel(23, 47)), 1);
        // Green plus blue within 1 of 0 allows for JPEG's small channel error.
        assertEquals(0, Color.green(image.getPixel(23, 47)) + Color.blue(image.getPixel(23, 47)), 1);
        assertTrue(grey(image.getPixel(23, 100)));
    }

    @Test
    public void shareSendsTheEditAsJpeg() throws Exception {
        Flow.touch(editor, editView, 60, 120, 60, 120);
        Flow.click(editor, "Share");
        Flow.await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared text ends with the app's package id query.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.renlazo.colorsplash"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (FileInputStream in = new FileInputStream(stream.getPath())) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the shared file is a real JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        int p = BitmapFactory.decodeFile(stream.getPath()).getPixel(23, 47);
        // Loose bounds, since JPEG compression shifts the channels.
        assertTrue(Color.red(p) > 200 && Color.green(p) < 50);
    }

    @Test
    public void newImagePopupRestartsTheEditorFromGalleryOrCamera() throws Exception {
        Flow.click(editor, "New");
        View popup = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.popupGalleryimageView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The gallery uses request code 2. Its GET_CONTENT intent travels inside the chooser as
        // EXTRA_INTENT.
        assertEquals(2, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // A file: Uri makes getPathFromUri return its path directly, with no media store query.
        shadowOf(editor).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/picked.png"))));
        // The editor starts a new editor on the picked path, finishes itself, and clears the
        // static cropped bitmap.
        assertEquals("/sdcard/picked.png", shadowOf(editor).getNextStartedActivity().getStringExtra("image"));
        assertTrue(editor.isFinishing());
        assertNull(CropActivity.croppedBitmap);

        ImageEditActivity second = Flow.editor();
        Flow.mediaStore(null);
        Flow.click(second, "New");
        shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupCameraimageView).performClick();
        pick = shadowOf(second).getNextStartedActivityForResult();
        // The camera uses request code 1. With null data, the editor takes the camera file named
        // .jpg at the external storage root.
        assertEquals(1, pick.requestCode);
        shadowOf(second).receiveResult(pick.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".jpg").getPath(),
                shadowOf(second).getNextStartedActivity().getStringExtra("image"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void backAsksThenQuits() {
        editor.onBackPressed();
        // The negative answer keeps the editor open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // Quitting also clears the static cropped bitmap.
        assertNull(CropActivity.croppedBitmap);
    }

    @Test
    public void infoOverlayShowsOnFirstThreeLaunchesAndHidesOnTap() throws Exception {
        // The editor from open() was launch one, and its overlay was tapped away. In the loop,
        // launches two and three still show the overlay and launch four does not.
        assertEquals(View.GONE, overlay(editor).getVisibility());
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = overlay(Robolectric.buildActivity(ImageEditActivity.class, Flow.image(Flow.photo()))
                    .setup().get()).getVisibility();
        }
        assertEquals(View.VISIBLE, shown[0]);
        assertEquals(View.VISIBLE, shown[1]);
        assertEquals(View.GONE, shown[2]);
    }

    private static View overlay(ImageEditActivity activity) {
        Flow.idle(50);
        ViewGroup container = activity.findViewById(R.id.editImageContainer);
        // The overlay is the container's last child, which the type check confirms.
        View last = container.getChildAt(container.getChildCount() - 1);
        assertTrue(last instanceof BitmapRowView);
        return last;
    }

    @Test
    public void popupSlidesOpenAndShutByThumbAndDoubleTap() {
        View popUp = editor.findViewById(R.id.popUp);
        View outer = editor.findViewById(R.id.outerViewgroup1);
        float shut = popUp.getY();
        thumb();
        assertEquals(outer.getHeight() - popUp.getHeight(), popUp.getY(), 1);
        // While open, strokes are off.
        Flow.touch(editor, editView, 60, 60, 60, 60);
        // The panel is open at this point, so the stroke must not paint.
        assertNotEquals(Color.RED, at(60, 60));
        thumb();
        assertEquals(shut, popUp.getY(), 1);

        // A double tap on a tool button also slides the panel open.
        Flow.doubleTap(editor, editor.findViewById(R.id.imageButtonColorImage), 5, 5);
        Flow.idle(600);
        assertEquals(outer.getHeight() - popUp.getHeight(), popUp.getY(), 1);
    }

    @Test
    public void bannersShowInCropAndEditScreens() {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.adView).getVisibility());
        // Built straight from an intent, the crop screen must show its banner too.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, Flow.image(new File(
                editor.getCacheDir(), "photo.png"))).setup().get();
        Flow.idle(50);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.adView).getVisibility());
    }
}

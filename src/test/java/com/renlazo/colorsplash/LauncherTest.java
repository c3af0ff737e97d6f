/*
 * Robolectric tests that drive the launcher and exit screens as a user and as Android would. Each
 * `launch()` builds a fresh HomeActivity, and the app's stored launch count carries over between
 * launches within one test. Robolectric gives each test a fresh application, so every test starts
 * counting from its first launch. Taps go through `Flow` or `tap`, and started intents are read
 * back from the shadow activity. Results are handed back with `receiveResult`, and the next screen
 * is built from the recorded intent, which is how the flow crosses from launcher to editor to crop
 * screen.
 */
package com.renlazo.colorsplash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    /**
     * Runs the full create, start and resume cycle, then lets 50 ms of main-looper time pass so
     * that anything the launch posts is handled before the caller looks at dialogs or started
     * intents.
     */
    private static HomeActivity launch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Flow.idle(50);
        return home;
    }

    /**
     * Clicks the view found by `Flow.find` itself, without `Flow.click`'s image-button fallback,
     * then lets 50 ms pass so that the click's effects settle.
     */
    private static void tap(Dialog dialog, String word) {
        Flow.find(dialog.getWindow().getDecorView(), word).performClick();
        Flow.idle(50);
    }

    /** Opens what the app started for a result, as Android does, and checks the request code. */
    private static Intent next(Activity activity, int requestCode) {
        // Each call consumes one recorded start, so a later call sees the next request and not
        // this one.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        return request.intent;
    }

    /** The editor that the launcher opened, and the crop screen that the editor opened. */
    private static String croppedPath(HomeActivity home) {
        // The editor is expected to be started plainly, not for a result.
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        // Setting up the editor runs its launch, which the next line expects to have started the
        // crop screen with the same image extra.
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        assertEquals(edit.getStringExtra("image"), Flow.crop(editor).getIntent().getStringExtra("image"));
        return edit.getStringExtra("image");
    }

    @Test
    public void rateDialogShowsFromSecondLaunchAndRateOpensStore() {
        launch();
        // The first launch of a test must not ask for a rating.
        assertNull(ShadowDialog.getLatestDialog());
        HomeActivity home = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog, "Rate Color Splash");
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.renlazo.colorsplash", shadowOf(home).getNextStartedActivity().getDataString());
        // After rating, a further launch shows no new dialog: the latest dialog is still the one
        // already dismissed.
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateWithoutAStoreClosesTheDialog() {
        launch();
        launch();
        // With activity checks on, starting an intent that nothing resolves throws, as on a device
        // without a store; the tap must not fail, and the dialog must still close.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, "Rate Color Splash");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void remindMeLaterDismissesAndAsksAgainNextLaunch() {
        launch();
        launch();
        Dialog first = ShadowDialog.getLatestDialog();
        tap(first, "Remind me later");
        assertFalse(first.isShowing());
        launch();
        // Unlike after rating, a new dialog object appears on the next launch.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryPickOpensEditorAndCropWithThePickedFile() throws Exception {
        String path = Flow.photo().getPath();
        Flow.mediaStore(path);
        HomeActivity home = launch();
        Flow.click(home, "Gallery");
        // The gallery pick goes out with request code 2, as a chooser whose `EXTRA_INTENT` holds
        // the `GET_CONTENT` request.
        Intent chooser = next(home, 2);
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // The Uri's id differs from anything the provider knows, but `Flow.mediaStore` answers
        // every query with the photo's path, so the editor must receive that file.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(path, croppedPath(home));
    }

    @Test
    public void cameraShotOpensEditorAndCropWithTheShot() throws Exception {
        // The camera flow is expected to take its path from the file it asked the camera to write,
        // so the provider's query column can be null.
        Flow.mediaStore(null);
        HomeActivity home = launch();
        Flow.click(home, "Camera");
        Intent capture = next(home, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The shot is copied to this path before the result comes back, because the camera result
        // carries no data.
        File shot = new File(Environment.getExternalStorageDirectory(), ".jpg");
        Files.copy(Flow.photo().toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), croppedPath(home));
    }

    @Test
    public void backShowsPulsingExitScreenThatOpensStoreAndExitsOrCancels() {
        // The exit screen pulses for ever: frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        HomeActivity home = launch();
        home.onBackPressed();
        // Back does not close the launcher at once: it starts the exit screen for request code 5.
        Intent request = next(home, 5);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, request).setup().get();
        ImageView one = exit.findViewById(R.id.imageViewAdOne);
        // The first visit stores 3, so the images start at entry 3 / 2 = 1.
        assertEquals(R.drawable.ad_sms_collection, shadowOf(one.getDrawable()).getCreatedFromResId());
        // As the display draws: the zoom in starts, and 900 ms later it has ended and the zoom out runs.
        Animation zoomIn = one.getAnimation();
        // With frames paused, these two calls step the animation as drawing would, at its start
        // and 900 ms on.
        zoomIn.getTransformation(0, new Transformation());
        zoomIn.getTransformation(900, new Transformation());
        assertNotSame(zoomIn, one.getAnimation());
        assertSame(one.getAnimation(), ((ImageView) exit.findViewById(R.id.imageViewAdFour)).getAnimation());
        one.performClick();
        assertEquals("market://details?id=com.examplestudio.smscollection",
                shadowOf(exit).getNextStartedActivity().getDataString());

        Flow.click(exit, "Cancel");
        // Cancel is then fed back to the launcher, which must stay open.
        assertEquals(ExitActivity.cancelResultCode, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(request, ExitActivity.cancelResultCode, null);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // A second back press records a new request, since the first was consumed by `next`.
        exit = Robolectric.buildActivity(ExitActivity.class, request = next(home, 5)).setup().get();
        Flow.click(exit, "Exit");
        assertEquals(ExitActivity.exitResultCode, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(request, ExitActivity.exitResultCode, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitCounterStepsByThreeToEighteenThenWrapsToZero() {
        // Pausing frames keeps the endless pulse from running during the seven setups.
        ShadowChoreographer.setPaused(true);
        int[] first = new int[7];
        int lastOfEighteen = 0;
        for (int i = 0; i < first.length; i++) {
            // Each build with no intent reads the stored counter and advances it, so seven visits
            // cover 3 through 18 and the wrap to 0.
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            first[i] = shadowOf(((ImageView) exit.findViewById(R.id.imageViewAdOne)).getDrawable()).getCreatedFromResId();
            // The sixth visit, index 5, is the one at counter 18.
            if (i == 5) {
                lastOfEighteen = shadowOf(((ImageView) exit.findViewById(R.id.imageViewAdFour)).getDrawable())
                        .getCreatedFromResId();
            }
        }
        // Counters 3, 6, 9, 12, 15, 18, 0 start at entries 1, 3, 4, 6, 7, 9, 0.
        assertArrayEquals(new int[]{R.drawable.ad_sms_collection, R.drawable.ad_sim_info, R.drawable.ad_photo_back,
                R.drawable.ad_caller_name, R.drawable.ad_analog_clock, R.drawable.ad_pencil_sketch,
                R.drawable.ad_photo_blur}, first);
        assertEquals(R.drawable.ad_taking_sms, lastOfEighteen);
    }
}

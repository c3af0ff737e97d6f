// The README's start: runs the app under Robolectric, its host here, and writes PNGs of its screens.
package com.renlazo.colorsplash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Not matched by surefire's includes: run on purpose with
 * mvn -q test -Dtest=StartApp [-Dimage=FILE] [-Dshot=DIR]
 * With an image it plays the gallery's part and starts what the app asks for, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("shot", "target"));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        shot(home, new File(dir, "start.png"));
        String image = System.getProperty("image");
        if (image == null) {
            return;
        }
        home.findViewById(R.id.popupGalleryimageView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(image).getAbsoluteFile())));
        Activity editor = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        Activity crop = Robolectric.buildActivity(CropActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().visible().get();
        shot(crop, new File(dir, "crop.png"));
    }

    private static void shot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream s = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
        System.out.println("START screenshot " + out.getAbsolutePath());
    }
}

package com.renlazo.colorsplash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/** Plays the user's and the host's parts in the tests. */
class Flow {

    /** A 400x300 photo, the left half red and the right half blue, as a PNG file. */
    static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 200; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Intent image(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image", file.getAbsolutePath());
    }

    /**
     * The device's media store: a picked content Uri resolves to this file path, and a camera's
     * file Uri is scanned into a content Uri, as Android does for apps that target below R.
     */
    static void mediaStore(final String path) {
        ContentProvider media = new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{path});
                return cursor;
            }

            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
                return out;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The crop screen the editor opened, as Android starts it. */
    static CropActivity crop(Activity editor) {
        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).clearNextStartedActivities();
        return Robolectric.buildActivity(CropActivity.class, next.intent).setup().get();
    }

    /** An editor on the photo, its crop done and handed back. */
    static ImageEditActivity editor() throws Exception {
        // The slide animator's running list outlives each test's main-thread queue; a slide left
        // from an earlier test would keep new ones from getting frames.
        ValueAnimator.clearAllAnimations();
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, image(photo()))
                .setup().get();
        final CropActivity crop = crop(editor);
        click(crop, "Done");
        await(() -> crop.isFinishing());
        shadowOf(editor).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Clicks the view that shows this word. */
    static void click(Activity activity, String word) {
        View view = find(activity.getWindow().getDecorView(), word);
        ViewGroup parent = (ViewGroup) view.getParent();
        // An image-only button carries its word in a TextView laid over it.
        (view.isClickable() ? view : parent.getChildAt(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String word) {
        if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The last match: a dialog's button comes after its title.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A touch from down to up, through the activity as a finger gives it, then a pause. */
    static void touch(Activity activity, View view, float... xy) {
        gesture(activity, view, xy);
        idle(300);
    }

    static void doubleTap(Activity activity, View view, float x, float y) {
        gesture(activity, view, x, y, x, y);
        touch(activity, view, x, y, x, y);
    }

    private static void gesture(Activity activity, View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(event(action, xy[i] + at[0], xy[i + 1] + at[1]));
            frame(activity);
        }
    }

    /** The colour on screen at a point of the view. */
    static int pixel(Activity activity, View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return frame(activity).getPixel(x + at[0], y + at[1]);
    }

    /** Lets the given time pass on the main thread (animations, delayed messages). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the screen once, as the display does after each change, 50 ms apart. */
    static Bitmap frame(Activity activity) {
        idle(50);
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        return screen;
    }
}

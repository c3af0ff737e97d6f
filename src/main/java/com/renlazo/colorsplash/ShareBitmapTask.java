package com.renlazo.colorsplash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as a JPEG file in the activity's cache on external storage, then hands that
 * file's Uri to onUriReady on the main thread, once the file is written.
 */
public abstract class ShareBitmapTask extends AsyncTask<Bitmap, Void, Uri> {

    private final Activity activity;

    public ShareBitmapTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void onUriReady(Uri uri);

    @Override
    protected Uri doInBackground(Bitmap... bitmaps) {
        File file = new File(activity.getExternalCacheDir(), "ColorSplashShare.jpg");
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri != null) {
            onUriReady(uri);
        }
    }
}

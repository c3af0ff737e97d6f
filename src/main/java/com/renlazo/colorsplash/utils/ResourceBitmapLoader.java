/*
 * Decodes a drawable resource, by id, into a full-size bitmap through the context's resources.
 */
package com.renlazo.colorsplash.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceBitmapLoader {

    public static Bitmap loadBitmap(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }
}

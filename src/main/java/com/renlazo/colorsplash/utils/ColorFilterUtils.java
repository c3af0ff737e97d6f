package com.renlazo.colorsplash.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the colour adjustment filter from the four slider values, each 0 to 100. All four at 0
 * leave colours unchanged.
 */
public class ColorFilterUtils {

    public static ColorFilter createColorFilter(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix matrix = new ColorMatrix();

        // Saturation 100 doubles the distance of each colour from its grey.
        matrix.setSaturation(1 + saturation / 100f);

        // Hue 100 is a full turn of the colour wheel, about the grey axis (luminance kept).
        double angle = Math.toRadians(hue * 3.6);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        matrix.postConcat(new ColorMatrix(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0}));

        // Contrast 100 doubles the distance of each channel from mid-grey; brightness 100 adds 127.
        float scale = 1 + contrast / 100f;
        float offset = 127.5f * (1 - scale) + brightness * 1.27f;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));

        return new ColorMatrixColorFilter(matrix);
    }
}

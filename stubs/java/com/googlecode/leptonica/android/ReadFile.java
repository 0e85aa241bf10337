/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.ReadFile: makes a Pix from a Bitmap.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class ReadFile {

    public static Pix readBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        return new Pix(width, height, pixels);
    }
}

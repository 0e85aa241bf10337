/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.Pix, whose native libraries are Android's and don't load
 * on the JVM: an image held as ARGB pixels. ReadFile makes one from a Bitmap, Binarize hands it on to Leptonica
 * (org.bytedeco's leptonica presets) and WriteFile turns it back into a Bitmap.
 */
package com.googlecode.leptonica.android;

public class Pix {

    final int width;
    final int height;
    /** ARGB, row after row */
    final int[] pixels;

    Pix(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}

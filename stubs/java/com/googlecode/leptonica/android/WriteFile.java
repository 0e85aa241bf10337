/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.WriteFile: turns a Pix back into a Bitmap.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class WriteFile {

    public static Bitmap writeBitmap(Pix pix) {
        return Bitmap.createBitmap(pix.pixels, pix.width, pix.height, Bitmap.Config.ARGB_8888);
    }
}

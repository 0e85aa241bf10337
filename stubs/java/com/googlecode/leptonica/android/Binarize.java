/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.Binarize: hands a Pix on to Leptonica's Otsu threshold
 * (org.bytedeco's leptonica presets, natives for linux x86_64 and arm64) and gives back a black-and-white Pix.
 */
package com.googlecode.leptonica.android;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.*;

public class Binarize {

    /** Otsu's threshold over the image as one tile, so one level for the whole picture */
    public static Pix otsuAdaptiveThreshold(Pix pixs) {
        PIX rgb = pixCreate(pixs.width, pixs.height, 32);
        IntPointer data = pixGetData(rgb);
        int wpl = pixGetWpl(rgb);
        for (int y = 0; y < pixs.height; y++) {
            for (int x = 0; x < pixs.width; x++) {
                // Leptonica keeps a pixel as RGBA, red in the high byte
                data.put((long) y * wpl + x, pixs.pixels[y * pixs.width + x] << 8 | 0xFF);
            }
        }
        PIX gray = pixConvertRGBToGray(rgb, 0.0f, 0.0f, 0.0f);
        pixDestroy(rgb);
        PointerPointer binary = new PointerPointer(1);
        int failed = pixOtsuAdaptiveThreshold(gray, pixs.width, pixs.height, 0, 0, 0.1f, (PointerPointer) null, binary);
        pixDestroy(gray);
        if (failed != 0) {
            throw new IllegalArgumentException("Leptonica could not threshold a " + pixs.width + "x" + pixs.height + " image");
        }
        PIX bw = new PIX(binary.get(0));
        PIX out = pixConvertTo32(bw);
        pixDestroy(bw);
        data = pixGetData(out);
        wpl = pixGetWpl(out);
        int[] pixels = new int[pixs.width * pixs.height];
        for (int y = 0; y < pixs.height; y++) {
            for (int x = 0; x < pixs.width; x++) {
                pixels[y * pixs.width + x] = 0xFF000000 | data.get((long) y * wpl + x) >>> 8;
            }
        }
        pixDestroy(out);
        binary.close();
        return new Pix(pixs.width, pixs.height, pixels);
    }
}

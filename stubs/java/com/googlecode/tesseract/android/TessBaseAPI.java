/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI, whose native libraries are Android's and
 * don't load on the JVM. It hands on to Tesseract through org.bytedeco's tesseract presets (natives for linux
 * x86_64 and arm64), with only the calls that TessIntentService makes.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.BytePointer;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.bytedeco.tesseract.global.tesseract.TessDeleteText;

public class TessBaseAPI {

    private final org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();

    /**
     * @param datapath the folder that holds tessdata/
     * @param language the name of the model, tessdata/&lt;language&gt;.traineddata
     * @return true when the model is loaded
     */
    public boolean init(String datapath, String language) {
        return api.Init(new File(datapath, "tessdata").getAbsolutePath(), language) == 0;
    }

    public void setImage(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            rgb[i * 3] = (byte) (argb[i] >> 16);
            rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
            rgb[i * 3 + 2] = (byte) argb[i];
        }
        api.SetImage(rgb, width, height, 3, width * 3);
    }

    public String getUTF8Text() {
        BytePointer text = api.GetUTF8Text();
        if (text == null || text.isNull()) {
            return null;
        }
        String result = text.getString(StandardCharsets.UTF_8);
        TessDeleteText(text);
        return result;
    }

    public void end() {
        api.End();
        api.close();
    }
}

package com.allator.image;

import android.graphics.Bitmap;

import com.googlecode.leptonica.android.Binarize;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;

/**
 * Подготовка фотографии чека к распознаванию
 */
public class Utils {

    /**
     * Переводит снимок в черно-белое изображение (порог Оцу)
     */
    public static Pix toBinary(Bitmap bitmap) {
        Pix pix = ReadFile.readBitmap(bitmap);
        return Binarize.otsuAdaptiveThreshold(pix);
    }
}

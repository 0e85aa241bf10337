/*
 * Static helpers shared by the screens. They store and load key-value pairs in one private
 * preferences file, set view widths from the display size, choose the Russian word form for a
 * points count, and post error toasts to the main thread. They also decode photos with
 * power-of-two downsampling and EXIF rotation. Every preference method goes through prefs, and
 * every write uses apply, which returns before the data reaches disk. rotateImageIfRequired can
 * take the result of getThumbnail and turn it upright.
 */
package com.allator.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.allator.beans.Status;

import java.io.IOException;
import java.io.InputStream;

/**
 * Общие вспомогательные методы: хранилище настроек "prefs", размеры экрана, работа с картинками
 */
public class Utils {
    private static final String TAG = Utils.class.getName();
    private static final String PREFS = "prefs";

    private static SharedPreferences prefs(Context context) {
        // Every store and load helper here opens this same file, so keys from different callers
        // share one namespace.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void storeBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once, so a load right after this call already sees
        // the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(Context context, String key) {
        // A missing key reads as false, which is why loadBooleanInverse gives true for a key that
        // was never stored.
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Обратное сохраненному значение: для отсутствующего ключа - true
     */
    public static boolean loadBooleanInverse(Context context, String key) {
        return !prefs(context).getBoolean(key, false);
    }

    public static void storeInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int loadInt(Context context, String key) {
        // A missing key reads as 0, so a stored 0 and an absent key cannot be told apart.
        return prefs(context).getInt(key, 0);
    }

    public static void storeLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void storeString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String loadString(Context context, String key) {
        // A missing key reads as null.
        return prefs(context).getString(key, null);
    }

    public static void removeKey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Ширина корневого элемента - доля ширины экрана
     */
    public static void setWidth(Context context, ViewGroup root, float fraction) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // The fraction applies to the full display width, not to the parent's width; 1080 px with
        // 0.9 gives 972, and the cast truncates any fraction of a pixel.
        params.width = (int) (getFullWidth(context) * fraction);
        root.setLayoutParams(params);
    }

    public static void setWidth(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The fixed 80 percent share turns a 1080 px display into 864 px.
        params.width = (int) (getFullWidth(context) * 0.8f);
        view.setLayoutParams(params);
    }

    public static int getFullWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Размер, до которого уменьшается фото чека: удвоенная меньшая сторона экрана
     */
    public static int getMinDisplaySize2(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080x1920 display gives min 1080, doubled to 2160.
        return Math.min(metrics.widthPixels, metrics.heightPixels) * 2;
    }

    /**
     * Слово "балл" в форме для числа: 1 балл, 2 балла, 5 баллов
     */
    public static String getBalls(Context context, int amount) {
        // abs lets negative amounts take the same form. The last two digits are checked first
        // because 11 to 14 take "баллов" even though they end in 1 to 4. For example, 112 gives n
        // 12 and "баллов", 21 gives last digit 1 and "балл", and 23 gives "балла".
        int n = Math.abs(amount) % 100;
        if (n >= 11 && n <= 14) {
            return "баллов";
        }
        switch (n % 10) {
            case 1:
                return "балл";
            case 2:
            case 3:
            case 4:
                return "балла";
            default:
                return "баллов";
        }
    }

    /**
     * Показывает сообщение об ошибке; можно вызывать из любого потока
     */
    public static void sendError(final Context context, final String message) {
        Log.e(TAG, "error: " + message);
        // Toasts must be shown on the main looper, so posting there lets worker threads call this.
        // The application context keeps the toast independent of the caller's activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Карты всех пяти этажей загружены
     */
    public static boolean validateTotalMapStatus(Status status) {
        // A null status counts as maps not loaded rather than throwing.
        return status != null && status.isMap1UpdatedDone() && status.isMap2UpdatedDone()
                && status.isMap3UpdatedDone() && status.isMap4UpdatedDone() && status.isMap5UpdatedDone();
    }

    /**
     * Загружает картинку, уменьшенную степенью двойки так, что большая сторона не меньше size
     */
    public static Bitmap getThumbnail(Context context, Uri uri, int size) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, bounds);
        } finally {
            input.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds, size);
        // The first decode consumed the stream, so the uri is opened again for the real decode.
        input = context.getContentResolver().openInputStream(uri);
        try {
            // BitmapFactory returns null when the data cannot be decoded, so callers may receive
            // null here.
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    /**
     * Follows the same two-pass approach as the uri overload, but decodes an in-memory array, so
     * nothing has to be reopened.
     */
    public static Bitmap getThumbnail(byte[] data, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds, size);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int size) {
        // The result halves repeatedly while the halved longer side stays at least size. For
        // 4000x3000 and size 1000: 4000/2 = 2000 gives 2, 4000/4 = 1000 gives 4, and 4000/8 = 500
        // stops, so the sample is 4 and the result is 1000x750. A size of 0 or less keeps sample
        // 1, which is full resolution.
        int originalSize = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        if (size > 0) {
            while (originalSize / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Поворот снимка в градусах по данным EXIF
     */
    public static int getOrientation(Context context, Uri uri) {
        // Any failure, such as an unreadable stream or missing EXIF data, is logged and gives 0,
        // so callers leave the image unrotated.
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            try {
                ExifInterface exif = new ExifInterface(input);
                return exif.getRotationDegrees();
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "orientation of " + uri + " is unknown", e);
            return 0;
        }
    }

    public static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri uri) {
        int degrees = getOrientation(context, uri);
        if (degrees == 0) {
            // The same bitmap object comes back untouched when no rotation is needed.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled after a non-zero rotation, so callers must use only the returned
        // bitmap from then on.
        bitmap.recycle();
        return rotated;
    }

    /**
     * Прямоугольник x, y, w, h в координатах после преобразования матрицей m
     */
    public static RectF calcDstRect(float x, float y, float w, float h, Matrix m) {
        RectF rect = new RectF(x, y, x + w, y + h);
        // mapRect stores the bounding box of the transformed corners, so under rotation the
        // rectangle grows to enclose the turned shape.
        m.mapRect(rect);
        return rect;
    }

    /**
     * Высота списка по сумме высот всех его строк, чтобы он не прокручивался внутри другого
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured no wider than the list once it has been laid out. Before that their
        // width is unconstrained, so long text may not wrap and the heights can come out lower.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.UNSPECIFIED;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built afresh without a recycled view, so the cost grows with the adapter
            // count.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, which gives count minus one. For example, 3 rows of 40
        // px with 2 px dividers give 120 + 4 = 124. An empty adapter gives 0, and the list's own
        // padding is not added.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Строка списка на позиции pos: видимая - из списка, иначе созданная адаптером
     */
    public static View getViewByPosition(int pos, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // With first visible position 5 and 3 children, last is 7, and position 6 maps to child
        // index 1.
        int last = first + listView.getChildCount() - 1;
        if (pos < first || pos > last) {
            // An off-screen position gets a new view that is never attached, so changes made to it
            // do not appear in the list.
            return listView.getAdapter().getView(pos, null, listView);
        }
        return listView.getChildAt(pos - first);
    }

    public static void changeSearchViewTextColor(SearchView searchView) {
        // The platform's query field is looked up by resource name. If the name is not found, the
        // id is 0 and findViewById gives null, which the check below skips.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        if (textView != null) {
            textView.setTextColor(Color.BLACK);
            textView.setHintTextColor(Color.GRAY);
        }
    }
}

package com.allator.ui.utils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.allator.beans.Point;

import java.util.List;

public class GraphUtils {

    public static float[] getWeightCenter(float[] points){
        double cx = 0, cy = 0;
        for (int i=0;i<points.length;i+=2){
            cx += points[i];
            cy += points[i + 1];
        }
        return new float[]{(float) cx / (points.length / 2), (float) cy / (points.length / 2)};
    }

    /**
     * Возвращает ориентацию текста
     * @param textBox
     * @return 1 - вертикальный, 0 - горизонтальный
     */
    public static int getTextDirection(Rect textBox){
        return (textBox.width() > textBox.height() ? 0 : 1);
    }

    public static void setTextSizeForWidthHeight(Paint paint, float desiredWidth, float desiredHeight, final String text, int dir) {
        final float testTextSize = 24f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // scale the test size so the text fits both the desired height and width
        paint.setTextSize(Math.min(desiredHeight * testTextSize / bounds.height(), desiredWidth * testTextSize / bounds.width()));
    }

    /**
     * Рассчитывает длину маршрута
     */
    public static float calcRouteLength(List<Point> route) {

        float length = 0;
        for (int i=0;i<route.size()-1;i++){
            Point a = route.get(i);
            Point b = route.get(i+1);
            float dx = a.getX() - b.getX();
            float dy = a.getY() - b.getY();
            length += Math.sqrt(dx*dx + dy*dy);
        }
        return length;
    }

    /**
     * Возвращает время за которое можно дойти по данному маршруту
     */
    public static int calcRouteTime(List<Point> route) {
        return (int)(calcRouteLength(route) * 9);
    }

    public static class MPoint extends Point {
        /**
         * Default constructor.
         */
        public MPoint() {
            super();
        }

        /**
         * Constructor.
         *
         * @param x X axis value.
         * @param y Y axis value.
         */
        public MPoint(float x, float y) {
            super(x, y);
        }

        public static MPoint applyMatrix(Matrix m, Point p){
            float[] points = new float[]{p.getX(), p.getY()};
            m.mapPoints(points);
            return new MPoint(points[0], points[1]);
        }
    }

}

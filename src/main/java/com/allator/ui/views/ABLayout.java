/*
 * Collapses to zero height on an upward fling and then sends the name of MapMode.MODE_MAP to the
 * listener. A single GestureDetector receives events both from interception and from this layout's
 * own touch handling. As a result, a fling that starts over a child field is still seen, while the
 * child keeps normal taps unless a fling is detected.
 */
package com.allator.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allator.ui.InterchangeListener;
import com.allator.ui.utils.MapMode;

/**
 * Панель полей маршрута "откуда" (A) и "куда" (B). Смахивание вверх сворачивает панель
 * и сообщает слушателю о возврате в режим карты.
 */
public class ABLayout extends LinearLayout {
    private InterchangeListener<String> listener;
    private final GestureDetector gestureDetector;

    public ABLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negative velocityY means an upward fling, and it must outweigh the horizontal
                // speed so that sideways swipes do not close the panel.
                if (velocityY < 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
                    close();
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(InterchangeListener<String> listener) {
        this.listener = listener;
    }

    private void close() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The layout stays in the hierarchy with height 0, and this class never restores the
        // height.
        params.height = 0;
        setLayoutParams(params);
        if (listener != null) {
            listener.dataChanged(MapMode.MODE_MAP.name());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only when the detector reports the event handled, such as the closing
        // fling; other events pass on to the children.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returns true, so the layout keeps receiving the rest of any gesture that starts
        // on its own background.
        return true;
    }
}

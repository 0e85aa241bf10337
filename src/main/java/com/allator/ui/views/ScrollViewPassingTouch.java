/*
 * Lets touches that land inside the registered child go to that child instead of starting a
 * scroll, and scrolls normally everywhere else. Before setChild is called, it behaves like a plain
 * ScrollView.
 */
package com.allator.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Прокрутка, которая не перехватывает касания внутри дочернего элемента (мини-карты),
 * чтобы его можно было двигать и масштабировать
 */
public class ScrollViewPassingTouch extends ScrollView {
    private View child;
    private final Rect childRect = new Rect();

    public ScrollViewPassingTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChild(View child) {
        this.child = child;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getGlobalVisibleRect is false when the child is scrolled fully out of view, so touches
        // then scroll as usual.
        if (child != null && child.getGlobalVisibleRect(childRect)
                && childRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

/*
 * Stand-in for the Android-wheel library's kankan.wheel.widget.WheelView (not served by any registry): a vertical
 * wheel that shows the adapter's items around the current one, moves by one item for each item height dragged,
 * and tells its changing listeners of each change of the current item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends ViewGroup {

    private AbstractWheelTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    /** adapter index of the first child */
    private int firstItem;
    /** how far a drag has moved the items, in pixels */
    private int scrollOffset;
    private float lastTouchY;
    /** height of one item, from the last measure */
    private int itemHeight;
    private int[] shadowColors = {0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        scrollOffset = 0;
        changeCurrentItem(index);
        invalidateWheel(false);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** Colours of the shadows above and below the current item, from the edge of the wheel to its middle */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** Makes the item views again, from the old ones unless clearCaches */
    public void invalidateWheel(boolean clearCaches) {
        List<View> cached = new ArrayList<>();
        if (!clearCaches) {
            for (int i = 0; i < getChildCount(); i++) {
                cached.add(getChildAt(i));
            }
        }
        removeAllViews();
        if (viewAdapter != null) {
            int half = visibleItems / 2 + 1;
            firstItem = Math.max(0, currentItem - half);
            int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + half);
            for (int index = firstItem; index <= last; index++) {
                View cachedView = cached.isEmpty() ? null : cached.remove(0);
                addView(viewAdapter.getItem(index, cachedView, this));
            }
        }
        requestLayout();
        invalidate();
    }

    private boolean changeCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return false;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        itemHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, child.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerTop = (b - t - itemHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            int top = centerTop + (firstItem + i - currentItem) * itemHeight + scrollOffset;
            getChildAt(i).layout(getPaddingLeft(), top, r - l - getPaddingRight(), top + itemHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int centerTop = (getHeight() - itemHeight) / 2;
        GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        topShadow.setBounds(0, 0, getWidth(), centerTop);
        topShadow.draw(canvas);
        GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += (int) (event.getY() - lastTouchY);
                lastTouchY = event.getY();
                boolean changed = false;
                // a drag down brings the items above into the middle
                while (itemHeight > 0 && scrollOffset > itemHeight / 2 && changeCurrentItem(currentItem - 1)) {
                    scrollOffset -= itemHeight;
                    changed = true;
                }
                while (itemHeight > 0 && scrollOffset < -itemHeight / 2 && changeCurrentItem(currentItem + 1)) {
                    scrollOffset += itemHeight;
                    changed = true;
                }
                scrollOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollOffset));
                if (changed) {
                    invalidateWheel(false);
                } else {
                    requestLayout();
                }
                break;
            // On release the offset drops straight to zero, so the items jump back into place at
            // once; the library's WheelView instead flings on a fast release and animates the
            // items to the nearest one.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                requestLayout();
                break;
        }
        return true;
    }
}

/*
 * Redraws registered views onto its own canvas at their window positions, with an optional white
 * ring, so that they show on top of whatever this view covers. addTipView appends to two parallel
 * lists that always grow together, and onDraw walks them by index. Positions are read again on
 * every draw, but a redraw happens only when the view is invalidated.
 */
package com.allator.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Слой подсказки поверх затемнения: заново рисует переданные в addTipView элементы
 * на их местах, чтобы они оставались видны сквозь затемнение
 */
public class TooltipView extends View {
    private final List<View> tipViews = new ArrayList<>();
    /**
     * Each entry matches the tipViews entry at the same index and says whether that tip gets a
     * ring.
     */
    private final List<Boolean> circledTips = new ArrayList<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private final int[] tipLocation = new int[2];

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is 2 dp wide, which is 6 px at density 3.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Оставляет элемент видимым поверх затемнения
     *
     * @param view   элемент
     * @param circle обвести элемент кругом
     */
    public void addTipView(View view, boolean circle) {
        tipViews.add(view);
        circledTips.add(circle);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Offsets are taken relative to this view: a tip at window (300, 500) with this view at
        // (0, 75) is drawn at (300, 425).
        getLocationInWindow(location);
        for (int i = 0; i < tipViews.size(); i++) {
            View tip = tipViews.get(i);
            // Null entries and tips that are invisible or gone are skipped, and no ring is drawn
            // for them.
            if (tip == null || tip.getVisibility() != VISIBLE) {
                continue;
            }
            tip.getLocationInWindow(tipLocation);
            float left = tipLocation[0] - location[0];
            float top = tipLocation[1] - location[1];
            canvas.save();
            canvas.translate(left, top);
            // draw renders the tip and its children at the translated origin, and the tip stays in
            // its real parent.
            tip.draw(canvas);
            canvas.restore();
            if (circledTips.get(i)) {
                // The radius is half the longer side, so the ring spans the longer dimension; a
                // 120x40 tip gets radius 60 around its center.
                float radius = Math.max(tip.getWidth(), tip.getHeight()) / 2f;
                canvas.drawCircle(left + tip.getWidth() / 2f, top + tip.getHeight() / 2f, radius, ringPaint);
            }
        }
    }
}

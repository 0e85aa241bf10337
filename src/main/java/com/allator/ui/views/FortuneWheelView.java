/*
 * Spins a twelve-sector wheel on a background thread that redraws the surface and then sleeps 16
 * ms. surfaceCreated starts the thread and surfaceDestroyed stops it. stop also sets a flag that
 * keeps any later surfaceCreated from starting the thread again. running is volatile because other
 * threads clear it while the drawing thread polls it each frame.
 */
package com.allator.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Колесо фортуны: вращается в своем потоке с момента появления поверхности до вызова stop()
 */
public class FortuneWheelView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Four colors cycle over the twelve sectors through i % 4, so each color appears three times.
     */
    private static final int[] SECTOR_COLORS = {0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5};
    private static final int SECTORS = 12;
    /** градусов за кадр */
    private static final float SPEED = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile boolean running;
    /**
     * Once set, stopped is never cleared, so this instance cannot spin again.
     */
    private boolean stopped;
    private Thread drawThread;
    private float angle;

    public FortuneWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A translucent format lets the pixels cleared in drawWheel show the views behind the
        // surface.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        if (stopped) {
            return;
        }
        running = true;
        drawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    Canvas canvas = holder.lockCanvas();
                    // lockCanvas can return null when the surface is not ready; that frame is
                    // skipped, but the angle still advances.
                    if (canvas != null) {
                        try {
                            drawWheel(canvas);
                        } finally {
                            // Unlocking in finally keeps an exception while drawing from leaving
                            // the surface locked.
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                    // The modulo keeps the angle within 0 to 360, so it cannot grow without bound.
                    angle = (angle + SPEED) % 360;
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop at once, without drawing another frame.
                        return;
                    }
                }
            }
        });
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopThread();
    }

    /**
     * Останавливает вращение
     */
    public void stop() {
        stopped = true;
        stopThread();
    }

    private void stopThread() {
        running = false;
        if (drawThread != null) {
            try {
                // Waiting here keeps the old thread from drawing after the surface goes away, and
                // the 500 ms cap limits how long the calling thread blocks.
                drawThread.join(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    private void drawWheel(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The wheel fills the largest centered square; a 1080x1500 view gives size 1080, left 0
        // and top 210.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        RectF oval = new RectF(left, top, left + size, top + size);
        // Twelve sectors give 30 degrees each, and every sector is offset by the current angle.
        float sweep = 360f / SECTORS;
        for (int i = 0; i < SECTORS; i++) {
            paint.setColor(SECTOR_COLORS[i % SECTOR_COLORS.length]);
            canvas.drawArc(oval, angle + i * sweep, sweep, true, paint);
        }
        paint.setColor(Color.WHITE);
        // The white hub's radius is a tenth of the square's side, which is 108 px on a 1080 px
        // square.
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 10f, paint);
    }
}

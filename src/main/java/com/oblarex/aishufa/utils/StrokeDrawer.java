package com.oblarex.aishufa.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.oblarex.aishufa.word.App;

/**
 * Draws pen strokes into an offscreen bitmap. Dot 0 starts a stroke; each later dot joins the
 * previous one with a brush whose width follows the chosen thickness (App), the pen force and the
 * stroke scale. Callers invalidate their view.
 */
public class StrokeDrawer {

    /** Force at which the brush has its nominal width; 0 (no force recorded) counts as this. */
    private static final float NOMINAL_FORCE = 400f;

    private Bitmap strokeBitmap;
    private Canvas canvas;
    private final Paint paint;
    private float strokeScale = 1f;
    private float lastX, lastY, lastWidth;

    public StrokeDrawer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void createDrawer(int width, int height) {
        destroyDrawer();
        strokeBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(strokeBitmap);
    }

    /** Erases every stroke and keeps the bitmap. */
    public void clearDrawer() {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public void destroyDrawer() {
        if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
            strokeBitmap.recycle();
        }
        strokeBitmap = null;
        canvas = null;
    }

    public Bitmap getStrokeBitmap() {
        return strokeBitmap;
    }

    public void setStrokeScale(float strokeScale) {
        this.strokeScale = strokeScale;
    }

    public void drawDot(int index, int force, float x, float y) {
        float width = brushWidth(force);
        if (canvas != null && strokeBitmap != null && !strokeBitmap.isRecycled()) {
            if (index == 0) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, width / 2, paint);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStrokeWidth((lastWidth + width) / 2);
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
        }
        lastX = x;
        lastY = y;
        lastWidth = width;
    }

    public void drawDot(int index, int force, int x, int y) {
        drawDot(index, force, (float) x, (float) y);
    }

    private float brushWidth(int force) {
        float pressure = force <= 0 ? 1f : Math.max(0.5f, Math.min(1.5f, force / NOMINAL_FORCE));
        return App.mThickness * 1.5f * strokeScale * pressure;
    }
}

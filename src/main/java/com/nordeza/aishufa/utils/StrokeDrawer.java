package com.nordeza.aishufa.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.nordeza.aishufa.word.App;

/**
 * Draws pen dots into a transparent bitmap. Dot 0 of a stroke starts it; each later dot is joined
 * to the one before. Callers lock on the drawer while they draw and read the bitmap.
 */
public class StrokeDrawer
{
    /** The pen's highest pressure value. */
    private static final int MAX_FORCE = 1023;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    private float lastX, lastY;
    private float strokeScale = 1;
    /** Base line width in dp; 0 follows the thickness the user picked (App.getThickness). */
    private float width;

    public StrokeDrawer()
    {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Makes an empty bitmap of the given size, replacing any earlier one. */
    public void createDrawer(int w, int h)
    {
        destroyDrawer();
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public boolean isCreate()
    {
        return bitmap != null && !bitmap.isRecycled();
    }

    public Bitmap getStrokeBitmap()
    {
        return bitmap;
    }

    /**
     * Draws dot number index of a stroke at bitmap position x, y; harder pressure (force) draws a
     * wider line.
     */
    public void drawDot(int index, int force, float x, float y)
    {
        if (!isCreate())
            return;
        float base = width > 0 ? width : App.getInstance().getThickness();
        float pressure = Math.min(Math.max(force, 0), MAX_FORCE) / (float) MAX_FORCE;
        paint.setStrokeWidth(base * strokeScale * (0.5f + pressure) * Resources.getSystem().getDisplayMetrics().density);
        if (index == 0)
            canvas.drawPoint(x, y, paint);
        else
            canvas.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
    }

    public void clearDrawer()
    {
        if (isCreate())
            bitmap.eraseColor(Color.TRANSPARENT);
    }

    public void destroyDrawer()
    {
        if (bitmap != null)
            bitmap.recycle();
        bitmap = null;
        canvas = null;
    }

    public void setStrokeColor(int color)
    {
        paint.setColor(color);
    }

    public void setStrokeScale(float scale)
    {
        strokeScale = scale;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }
}

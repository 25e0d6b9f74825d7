/*
 * Draws a single-color filled rectangle with rounded top corners and square bottom corners.
 * setBounds stores the rectangle and its height. draw rounds all four corners with a radius of one
 * tenth of the height, then paints small squares over the two bottom corners.
 */
package com.galnovia.jcnsyh.view.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 上方圆角、下方直角的矩形背景
 */
public final class RoundRectDrawable extends Drawable {
    /**
     * This field takes the alpha and color filter, and draw() paints with it.
     */
    private Paint paint = new Paint();
    /**
     * Drawable alpha from setAlpha, 0 to 255; draw scales the color's own alpha by it.
     */
    private int alpha = 255;
    private RectF rect;

    /**
     * All bounds start at -1 and rect starts as null, so setBounds must run before draw.
     */
    private int height = -1;
    private int left = -1;
    private int top = -1;
    private int right = -1;
    private int bottom = -1;
    private int color = Color.GRAY;

    public RoundRectDrawable(Context ctx, int color) {
        this.color = color;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.height = bottom - top;
        rect = new RectF(this.left, this.top, this.right, this.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Combines both alphas; e.g. a color alpha of 128 with a drawable alpha of 128 gives 128 *
        // 128 / 255 = 64. This replaces the alpha that setAlpha put on the paint.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        // Integer division; e.g. a height of 95 gives a radius of 9.
        int rx = height / 10;
        canvas.drawRoundRect(rect, rx, rx, paint);
        // 用两个小矩形盖住下方的圆角
        canvas.drawRect(rect.left, rect.bottom - rx, rect.left + rx, rect.bottom, paint);
        canvas.drawRect(rect.right - rx, rect.bottom - rx, rect.right, rect.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, because the corners and the alpha can leave pixels
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}

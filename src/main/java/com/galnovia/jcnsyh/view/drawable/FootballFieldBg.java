/*
 * Fills its bounds with one colour in a stadium shape, recomputing the corner radius from the
 * current height on every draw.
 */
package com.galnovia.jcnsyh.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 操场（跑道）形背景：两端为半圆的纯色圆角矩形，圆角半径为高度的一半
 */
public class FootballFieldBg extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public FootballFieldBg(Context context, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Bounds are cached here; until the first bounds change the rect is empty and draw paints
        // nothing.
        rect.set(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        // Half the height makes both ends full semicircles; for example, 200x60 bounds give a
        // radius of 30.
        float radius = rect.height() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

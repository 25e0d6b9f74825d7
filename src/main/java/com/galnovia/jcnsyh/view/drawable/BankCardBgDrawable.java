/*
 * Draws a rounded card in the colour passed in, with two faint white circles near the right edge.
 * The circles are clipped to the card's rounded outline. onBoundsChange caches the bounds and
 * rebuilds the clip path that draw uses, so nothing useful is drawn before bounds are set.
 */
package com.galnovia.jcnsyh.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 银行卡背景：银行主题色的圆角卡片，右上角叠两个半透明白色圆作装饰
 */
public class BankCardBgDrawable extends Drawable {

    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clipPath = new Path();
    private final float corner;

    public BankCardBgDrawable(Context context, int color) {
        cardPaint.setColor(color);
        circlePaint.setColor(Color.argb(0x22, 0xff, 0xff, 0xff));
        // 圆角 8dp
        corner = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        clipPath.reset();
        clipPath.addRoundRect(rect, corner, corner, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, corner, corner, cardPaint);
        // 装饰圆只画在卡片范围内
        canvas.save();
        canvas.clipPath(clipPath);
        float h = rect.height();
        // Circle sizes scale with card height. For a card 100px high, the first circle has radius
        // 60, centred 20px left of the right edge and 10px below the top. The second has radius
        // 45, centred on the bottom edge 10px in from the right.
        canvas.drawCircle(rect.right - h * 0.2f, rect.top + h * 0.1f, h * 0.6f, circlePaint);
        canvas.drawCircle(rect.right - h * 0.1f, rect.bottom, h * 0.45f, circlePaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        cardPaint.setAlpha(alpha);
        // Keeps the circles' faintness relative to the drawable's alpha. An alpha of 255 gives
        // 0x22, and 128 gives 0x22*128/255 = 17 after integer division.
        circlePaint.setAlpha(0x22 * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        cardPaint.setColorFilter(colorFilter);
        circlePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

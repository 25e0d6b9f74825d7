/*
 * Draws five stars, each a grey star overlaid by an orange one clipped to that star's share of the
 * score. setStarMark clamps the score and requests a redraw. onMeasure asks for five 14dp stars
 * with gaps of a quarter star. onDraw works out the star size from the actual bounds and rebuilds
 * the shared path before drawing.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 只读的五星评分条：按分值画出亮星，支持半颗等小数部分（按比例裁剪）
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = Color.parseColor("#FFB400");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float starMark = 0f;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置分值，范围0~5，超出部分按边界处理
     */
    public void setStarMark(float mark) {
        // For example, 7 becomes 5 and -1 becomes 0.
        starMark = Math.max(0f, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认每颗星14dp，星间距为星大小的四分之一
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        // At density 2, size is 28 and each gap is 7, so the width is 140 + 28 = 168 plus padding.
        int w = getPaddingLeft() + getPaddingRight() + size * STAR_COUNT + size / 4 * (STAR_COUNT - 1);
        int h = getPaddingTop() + getPaddingBottom() + size;
        // resolveSize keeps this preferred size unless the parent's spec caps it or fixes it.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Five stars plus four quarter-star gaps span 6 star widths, so the inner width is divided
        // by 6; taking the minimum with the inner height keeps stars square and inside the bounds,
        // e.g. 168 by 28 gives 28.
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
                (getWidth() - getPaddingLeft() - getPaddingRight()) / (STAR_COUNT + (STAR_COUNT - 1) / 4f));
        if (size <= 0) {
            return;
        }
        // The path is rebuilt on every draw because the size depends on the current bounds.
        buildStar(size);
        float gap = size / 4f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            // save and restore undo this star's translation and clip before the next star is
            // drawn.
            canvas.save();
            canvas.translate(left, getPaddingTop());
            paint.setColor(COLOR_OFF);
            canvas.drawPath(star, paint);
            // Example: a mark of 3.5 gives stars 0 to 2 a fill of 1, star 3 a fill of 0.5 (left
            // half orange), and star 4 a fill of 0.
            float fill = Math.max(0f, Math.min(1f, starMark - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, size * fill, size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(star, paint);
            }
            canvas.restore();
        }
    }

    // 以size为外接正方形生成五角星路径
    private void buildStar(float size) {
        star.reset();
        float cx = size / 2f, cy = size / 2f;
        float outer = size / 2f, inner = outer * 0.4f;
        // The ten vertices alternate between outer tips and inner notches every 36 degrees,
        // starting at -90 degrees so a tip points straight up; notches sit at 0.4 of the outer
        // radius.
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}

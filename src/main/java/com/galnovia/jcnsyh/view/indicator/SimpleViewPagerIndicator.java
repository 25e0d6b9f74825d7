/*
 * Builds one equal-width tab TextView per title and draws a sliding underline beneath them. Pager
 * scroll callbacks feed scroll, which turns page plus fraction into the line's left edge in pixels
 * and recolours the nearest tab. dispatchDraw paints the line over the children, and onSizeChanged
 * re-places it when the width changes. Tab clicks are passed with their index to the single
 * listener.
 */
package com.galnovia.jcnsyh.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager顶部的等宽标签栏：每个标题平分宽度，下方指示线随页面滑动（scroll）移动，点击标签回调OnTabClickListener。
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_INDICATOR = Color.parseColor("#F24949");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    /**
     * Never null, because setTitles swaps null for an empty array; the length guards below rely on
     * this.
     */
    private String[] titles = new String[0];
    private float offsetX = 0;
    /**
     * Index of the highlighted tab, kept so the line can be re-placed after a resize.
     */
    private int selected = 0;
    private OnTabClickListener tabClickListener;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        paint.setColor(COLOR_INDICATOR);
        lineHeight = 2 * getResources().getDisplayMetrics().density;
    }

    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
        removeAllViews();
        for (int i = 0; i < this.titles.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(this.titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(index, v);
                    }
                }
            });
            // Zero width with weight 1 splits the bar's width evenly across the tabs.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Resets the highlight and line to the first tab. If the bar has no width yet, the line
        // starts at 0 and is moved in onSizeChanged.
        scroll(0, 0);
    }

    public void setOnClickTilteItemListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * 跟随ViewPager滑动：position为当前页，offset为向下一页滑过的比例
     */
    public void scroll(int position, float offset) {
        if (titles.length == 0) {
            return;
        }
        // Example: width 900, three tabs, position 1 and offset 0.5 give a left edge of 1.5*900/3
        // = 450, and the highlight rounds to tab 2.
        offsetX = (position + offset) * getWidth() / titles.length;
        selected = Math.round(position + offset);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? COLOR_INDICATOR : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titles.length > 0) {
            float tabWidth = (float) getWidth() / titles.length;
            canvas.drawRect(offsetX, getHeight() - lineHeight, offsetX + tabWidth, getHeight(), paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (titles.length > 0) {
            // Only the whole selected tab is kept, so a resize in the middle of a swipe snaps the
            // line to that tab.
            offsetX = selected * (float) w / titles.length;
        }
    }

    /**
     * 标签点击回调
     */
    public interface OnTabClickListener {
        void onTabClick(int index, View v);
    }
}

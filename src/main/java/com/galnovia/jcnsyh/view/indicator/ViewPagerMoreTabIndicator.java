/*
 * Lays out one padded, text-width tab per title and draws a line under the current tab, using that
 * tab's real left and right edges after layout. setTitles rebuilds the tabs and clamps the
 * remembered index into the new count. setCurrentTab recolours the tabs and asks for a redraw.
 * Clicks report the tapped view and its index to the callback.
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
 * 多标签栏：标签按文字宽度横排（总宽可超过屏幕，放在HorizontalScrollView中滑动），
 * 当前标签文字高亮并在下方画指示线，点击标签回调OnTabClickListener。
 */
public class ViewPagerMoreTabIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#F24949");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int currentTab = 0;
    private OnTabClickListener callBack;

    public ViewPagerMoreTabIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerMoreTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(COLOR_SELECTED);
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        // 16dp of horizontal padding on each side, in pixels; density 2 gives 32.
        int pad = (int) (16 * density);
        for (int i = 0; titles != null && i < titles.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setPadding(pad, 0, pad, 0);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onTabClick(v, index);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Keeps the old selection while it is still valid. With currentTab 4 and three new titles
        // it becomes 2; with no titles it is 0 and no line is drawn.
        setCurrentTab(Math.min(currentTab, Math.max(0, getChildCount() - 1)));
    }

    public void setCallBack(OnTabClickListener callBack) {
        this.callBack = callBack;
    }

    /**
     * 高亮第index个标签
     */
    public void setCurrentTab(int index) {
        // There is no range check here. An index outside the tabs leaves every tab unhighlighted,
        // and dispatchDraw skips the line.
        currentTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentTab >= 0 && currentTab < getChildCount()) {
            View tab = getChildAt(currentTab);
            float h = 2 * density;
            // Before the first layout a tab's left and right are both 0, so the line has no width
            // until layout runs.
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), paint);
        }
    }

    /**
     * 标签点击回调
     */
    public interface OnTabClickListener {
        /**
         * The view comes first and the index second, the reverse of SimpleViewPagerIndicator's
         * listener.
         */
        void onTabClick(View v, int index);
    }

    /**
     * 与OnTabClickListener相同的标签点击回调
     */
    public interface TabCallBack extends OnTabClickListener {
    }
}

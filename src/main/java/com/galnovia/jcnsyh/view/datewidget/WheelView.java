/*
 * Wraps the platform NumberPicker as a wheel whose rows come from a WheelAdapter. It passes the
 * picker's single value-change callback and its single scroll-state callback on to any number of
 * registered listeners. setAdapter rebuilds the displayed strings and the range, and moves the
 * selection back to row 0.
 */
package com.galnovia.jcnsyh.view.datewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示WheelAdapter的各项（当前项用getValue/setValue），选中项变化时回调OnWheelChangedListener，
 * 开始/停止滚动时回调OnWheelScrollListener。
 */
public class WheelView extends NumberPicker {

    /**
     * Listeners are called in registration order on every value change, and a listener added twice
     * is called twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picker's inner text field from taking focus, so rows can only be scrolled or
        // tapped, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener l : changingListeners) {
                    l.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                for (OnWheelScrollListener l : scrollingListeners) {
                    // A fling matches neither branch, so a drag that turns into a fling reports
                    // started on touch and finished only when the wheel comes to rest.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        l.onScrollingFinished(WheelView.this);
                    } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        l.onScrollingStarted(WheelView.this);
                    }
                }
            }
        });
    }

    /**
     * 设置数据，当前项回到第一项
     */
    public void setAdapter(WheelAdapter adapter) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // The array has at least one slot, even for a null or empty adapter. Three items give the
        // range 0..2, and no items give 0..0 with an empty label.
        String[] items = new String[Math.max(1, count)];
        for (int i = 0; i < count; i++) {
            items[i] = adapter.getItem(i);
        }
        if (count == 0) {
            items[0] = "";
        }
        // 先清掉旧的显示值，避免新旧数量不一致时越界
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
        setValue(0);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }
}

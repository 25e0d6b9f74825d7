/*
 * Click listener that passes a click on to onMultiClick only when at least one second has passed
 * since the last click it accepted.
 */
package com.galnovia.jcnsyh.view;

import android.view.View;

/**
 * 防止重复点击的监听器：两次点击间隔不足一秒时，后一次点击被忽略
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    // 两次点击的最小间隔，单位毫秒
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes. If a click is accepted at 5000 ms,
        // one at 5600 is dropped without updating the time, and one at 6000 is accepted.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }

    /**
     * 通过防重复判断后的点击
     */
    public abstract void onMultiClick(View v);
}

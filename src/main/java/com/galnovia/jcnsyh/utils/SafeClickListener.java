/*
 * Click listener that forwards to onDebouncedClick only when the shared DebounceUtils timestamp
 * allows it. The view ID is passed along but does not affect filtering.
 */
package com.galnovia.jcnsyh.utils;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    
    @Override
    public void onClick(View v) {
        // 使用View的ID作为防抖标识
        if (!DebounceUtils.isRapidClickById(v.getId())) {
            onDebouncedClick(v, v.getId());
        }
    }
    
    /**
     * 执行实际的点击逻辑（子类实现）
     */
    protected abstract void onDebouncedClick(View v, int viewId);
}

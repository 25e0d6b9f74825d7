/*
 * Suppresses repeated clicks using one static timestamp shared by both methods and every caller. A
 * click on any view therefore counts against clicks on all other views.
 */
package com.galnovia.jcnsyh.utils;

public class DebounceUtils {
    // 防抖时间间隔：单位毫秒
    private static final long DEBOUNCE_INTERVAL = 500;
    
    // 记录上次点击时间
    private static long lastClickTime = 0;
    
    /**
     * 全局防抖判断
     * @return true 快速点击（需要拦截），false 正常点击（允许执行）
     */
    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        if (0 < timeInterval && timeInterval < DEBOUNCE_INTERVAL) {
            return true;  // 快速点击，拦截
        }
        // The time is recorded only for allowed clicks. With clicks at 1000, 1400 and 1800 ms, the
        // second is blocked, and the third passes because 800 ms have elapsed since 1000. Zero or
        // negative intervals, such as after a backward clock change, are allowed.
        lastClickTime = currentTime;
        return false;  // 正常点击，允许
    }
    
    /**
     * 与 isRapidClick 相同的全局防抖判断，viewId 不参与判断
     * @param viewId 按钮的ID
     * @return true 快速点击（需要拦截），false 正常点击（允许执行）
     */
    public static boolean isRapidClickById(int viewId) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        if (0 < timeInterval && timeInterval < DEBOUNCE_INTERVAL) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}

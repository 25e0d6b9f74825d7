/*
 * Creates vertical slide animations measured in the animated view's own height: one shows a
 * keyboard from below, the other hides it downward.
 */
package com.galnovia.jcnsyh.view.keyboard2;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 键盘弹出/收起的位移动画：沿自身高度从底部滑入或滑出
 */
public class KeyboardAnimations {

    /**
     * 键盘切入动画
     *
     * @param duration 时长，毫秒
     */
    public static Animation showAnimation(long duration) {
        // Y starts one full height below the resting place and ends at it; X never moves.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * 键盘切出动画
     *
     * @param duration 时长，毫秒
     */
    public static Animation hideAnimation(long duration) {
        // Fill-after is not set, so when this ends the view is drawn at its resting place again
        // and the caller has to hide it.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(duration);
        return animation;
    }
}

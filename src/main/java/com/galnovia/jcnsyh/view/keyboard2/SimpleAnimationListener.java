/*
 * Implements all three AnimationListener callbacks as no-ops, so a subclass overrides only the
 * callbacks it needs.
 */
package com.galnovia.jcnsyh.view.keyboard2;

import android.view.animation.Animation;

/**
 * AnimationListener的空实现，子类只需重写关心的回调
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
        // 默认不处理
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 默认不处理
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // 默认不处理
    }
}

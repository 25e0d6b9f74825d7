/*
 * Detects the soft keyboard on every global layout pass by comparing the window's visible frame
 * with the root view's height. Changes in visibility or height are reported to a single listener.
 * The layout listener is registered while the view is attached and removed on detach.
 * keyboardActive and keyboardHeight hold the last reported state, so the listener fires only when
 * something actually changes.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * 监听系统软键盘弹出/收起的根布局（纵向LinearLayout）。
 * <p>
 * 以窗口可见区域与根视图高度之差判断：差值超过根视图高度的四分之一即认为键盘弹出，
 * 状态变化时回调KeyboardStateListener。本布局可获取焦点，requestFocus可把焦点从输入框移走。
 */
public class KeyboardLayout extends LinearLayout {

    private KeyboardStateListener listener;
    private boolean keyboardActive = false;
    private int keyboardHeight = 0;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int rootHeight = getRootView().getHeight();
            // Example: with a 2000px root and a visible bottom of 1200, diff is 800, which is
            // above 500, so the keyboard counts as open with height 800; a diff of 100 stays below
            // the quarter threshold.
            int diff = rootHeight - r.bottom;
            // Requiring rootHeight > 0 keeps a pass before the root is measured from counting as a
            // keyboard.
            boolean active = rootHeight > 0 && diff > rootHeight / 4;
            // A new height while the keyboard stays open is reported too, not only open/close
            // transitions.
            if (active != keyboardActive || (active && diff != keyboardHeight)) {
                keyboardActive = active;
                keyboardHeight = active ? diff : 0;
                if (listener != null) {
                    listener.onStateChanged(keyboardActive, keyboardHeight);
                }
            }
        }
    };

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being focusable in touch mode is what lets requestFocus on this layout take focus away
        // from an input field.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This mirrors the registration in onAttachedToWindow; without it the check would keep
        // running on layout passes after the view leaves the window.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public void setKeyboardListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    /**
     * 软键盘状态回调
     */
    public interface KeyboardStateListener {
        /**
         * @param isActive 键盘是否弹出
         * @param height   键盘高度（像素），收起时为0
         */
        void onStateChanged(boolean isActive, int height);
    }
}

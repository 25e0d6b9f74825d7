/*
 * Infers whether the soft keyboard is showing from the window's visible frame. The constructor
 * registers for global layout callbacks on the decor view, and each layout pass measures how much
 * of the root view lies below the visible bottom. The listener is called only when that amount
 * changes, and it gets zero when the covered part is too small to count as a keyboard.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听页面可见区域的变化，推算系统软键盘是否弹出及其高度
 */
public class KeyboardHeightHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface HeightListener {
		void onHeightChanged(boolean isShow, int h);
	}

	private final View rootView;
	private HeightListener listener;
	/**
	 * Starting at -1 guarantees that the first layout pass reports, since the measured height is
	 * never negative.
	 */
	private int lastHeight = -1;

	public KeyboardHeightHelper(Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setHeightListener(HeightListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		rootView.getWindowVisibleDisplayFrame(visible);
		int screenHeight = rootView.getRootView().getHeight();
		int height = Math.max(screenHeight - visible.bottom, 0);
		if (height != lastHeight) {
			lastHeight = height;
			// 遮挡超过屏幕四分之一才算键盘（排除导航栏）
			boolean isShow = height > screenHeight / 4;
			if (listener != null) {
				listener.onHeightChanged(isShow, isShow ? height : 0);
			}
		}
	}
}

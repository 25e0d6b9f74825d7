/*
 * Static wrappers that forward toast requests to ToastUtils. testShow shows its message only while
 * C.set.IS_DEBUG_MODE is true.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;

/**
 * 旧页面使用的Toast入口，显示交给 ToastUtils 的全局Toast。
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		ToastUtils.show(context, message);
	}

	public static void showLong(Context context, CharSequence message) {
		// The context is not passed on, because ToastUtils.showLong takes only the message.
		ToastUtils.showLong(message);
	}

	/**
	 * 测试提示：只在调试模式(C.set.IS_DEBUG_MODE)下显示，正式环境不打扰用户。
	 */
	public static void testShow(Context context, CharSequence message) {
		if (C.set.IS_DEBUG_MODE) {
			ToastUtils.show(context, message);
		}
	}
}

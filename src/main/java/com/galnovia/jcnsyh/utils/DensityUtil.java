/*
 * Converts dp and sp values to whole pixels using the display metrics of the given context, or of
 * the system resources when the context is null. The other public methods are aliases that pass
 * through to dp2px or sp2px.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp / sp 与像素换算，四舍五入为整数像素
 */
public class DensityUtil {

	private static DisplayMetrics metrics(Context context) {
		return context != null ? context.getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10dp at
		// density 2.75 gives 27.5 + 0.5, which becomes 28.
		return (int) (dp * metrics(context).density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * metrics(context).scaledDensity + 0.5f);
	}

	/** 不带 Context 的版本使用系统显示参数 */
	public static int dp2px(float dp) {
		return dp2px(null, dp);
	}

	public static int dip2px(float dp) {
		return dp2px(null, dp);
	}

	public static int dpToPx(float dp) {
		return dp2px(null, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static int spToPx(Context context, float sp) {
		return sp2px(context, sp);
	}
}

/*
 * Hides the soft keyboard for an activity, and stops chosen EditTexts from raising it when they
 * gain focus; hideSoftKeyboard and disableSystemKeyboard are aliases.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 系统软键盘的收起与屏蔽
 */
public class KeyboardUtils {

	/** 收起当前页面弹出的软键盘 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		// When nothing has focus, the decor view's window token still identifies the activity
		// window to the input method manager.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	/** 输入框获得焦点时不弹系统键盘（用自定义数字键盘），光标照常显示 */
	public static void disableSoftInput(EditText editText) {
		editText.setShowSoftInputOnFocus(false);
	}

	public static void disableSystemKeyboard(EditText editText) {
		disableSoftInput(editText);
	}
}

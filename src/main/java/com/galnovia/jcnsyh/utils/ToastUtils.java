/*
 * Shows short or long toasts through one shared Toast built on the application context. The first
 * call creates it; later calls change its text and duration and show it again. A new message
 * therefore replaces the one on screen instead of queuing behind it.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.widget.Toast;

import com.galnovia.jcnsyh.application.VtoBankApplication;

/**
 * @ClassName: ToastUtils
 * @Description: 全局Toast
 */
public class ToastUtils {

	private static Toast toast;

	private static boolean enabled = true;

	public static void show(Context ctx,CharSequence text) {
		showWithDuration(text, Toast.LENGTH_SHORT);
	}

	public static void show(CharSequence text) {
		showWithDuration(text, Toast.LENGTH_SHORT);
	}

	public static void showLong(CharSequence text) {
		showWithDuration(text, Toast.LENGTH_LONG);
	}

	public static void showWithDuration(CharSequence text, int duration) {
		if (enabled) {
			if (toast == null) {
				toast = Toast.makeText(
						VtoBankApplication.getInstance(), text, duration);
			} else {
				toast.setText(text);
				toast.setDuration(duration);
			}

			toast.show();
		}
	}
}

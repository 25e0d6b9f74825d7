/*
 * Adds an app restart on top of ScreenUtil's helpers.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.content.Intent;

import com.galnovia.jcnsyh.application.BaseApplication;

/**
 * 应用管理：版本、设备标识沿用 ScreenUtil，另有重启应用
 */
public class AppManagerUtil extends ScreenUtil {

	/**
	 * 重启应用：关闭所有界面，从启动页重新打开
	 */
	public static void restartApp() {
		Context context = BaseApplication.getInstance();
		// The launch intent is looked up before exitApp; if none exists, the app just exits.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		BaseApplication.getInstance().exitApp();
		if (intent != null) {
			// NEW_TASK is needed because the start comes from the application context; CLEAR_TASK
			// drops any leftover task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
}

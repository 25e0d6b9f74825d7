/*
 * Connectivity check and http proxy warning. showProxyWarning builds its dialog only when
 * isProxyEnabled reports true, and returns whether it did so the caller can halt.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnovia.jcnsyh.view.CommonDialog;

public class NetworkUtils {
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// Both isConnected and the CONNECTED state must hold for the result to be true. A
				// missing service, no active network, or any exception, such as a permission
				// failure, yields false.
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					if (ni.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * http代理检测，当前未启用
	 * 
	 * @return 始终返回 false
	 */
	public static boolean isProxyEnabled() {
		return false;
	}

	/**
	 * 显示网络代理警告对话框
	 */
	public static boolean showProxyWarning(Context ctx) {
		if (NetworkUtils.isProxyEnabled()) {
			CommonDialog.Builder builder = new CommonDialog.Builder(
					ctx);
			builder.setMessage("检测到您的手机设备启用了http代理,请您在安全的网络环境下运行");
			builder.setNegativeButton("退出",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The dialog's only button closes it and then ends the whole process.
							System.exit(0);
						}
					});
			builder.create().show();
			return true;
		}
		return false;
	}
}

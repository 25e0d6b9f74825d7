/*
 * Requests the server's version info with the JPush registration id in the query and compares
 * versionName with the installed version. When the server version is newer, it sets
 * AppConfig.hasNewVersion and shows a dialog. The static prompted flag limits the dialog to one
 * per process across all instances.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 版本检查：向服务端查询当前版本(同时上报推送id)，比本机新时标记 AppConfig.hasNewVersion
 * 并提示一次。只提示，不下载。
 */
public class ApkUpdateManager {

	/** 本次运行是否已提示过新版本 */
	private static boolean prompted = false;

	private final Context mContext;

	public ApkUpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		String url = UrlUtils.getInstance().getCheckUpdatePushId() + "?pushId="
				+ JPushInterface.getRegistrationID(mContext);
		new HttpServ(mContext).getHttp2(url, false, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					String serverVersion = getValue(data, "versionName");
					String localVersion = AppManagerUtil.getVersionName(mContext);
					if (compareVersion(serverVersion, localVersion) > 0) {
						// Set even when no dialog can be shown, e.g. when the context is not an
						// Activity.
						AppConfig.hasNewVersion = true;
						showNewVersion(serverVersion);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(int what, int errorCode, String msg) {
				AppLogger.warnTagged("ApkUpdateManager", errorCode + " " + msg);
			}
		});
	}

	private void showNewVersion(String version) {
		// A dialog needs a live Activity window; an application context or a finishing Activity is
		// skipped without setting prompted, so a later check can still prompt.
		if (prompted || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		prompted = true;
		new CommonDialog.Builder(mContext)
				.setMessage("发现新版本V" + version + "，请到应用市场更新")
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/** 按点分数字逐段比较版本号，a 新于 b 返回正数；空或非数字段按 0 计 */
	static int compareVersion(String a, String b) {
		// Segments compare as numbers, not text: 1.10 against 1.9 gives 10 - 9 = 1. Missing
		// segments count as 0, so 1.2 and 1.2.0 compare equal.
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? FormatUtils.parseValue(0, pa[i]) : 0;
			int vb = i < pb.length ? FormatUtils.parseValue(0, pb[i]) : 0;
			if (va != vb) {
				return va - vb;
			}
		}
		return 0;
	}
}

/*
 * Shares a link as plain text by sending ACTION_SEND straight to a named share activity in one app
 * package, either its chat share screen or its timeline screen. The subject carries the title, and
 * the text joins the title, description and URL on separate lines.
 */
package com.galnovia.jcnsyh.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 分享链接到微信（好友 / 朋友圈），通过微信自己的分享页面
 */
public class ShareUtils {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/** 分享给微信好友 */
	public static void wx(Context context, String url, String title, String description, int iconRes) {
		share(context, "com.tencent.mm.ui.tools.ShareImgUI", url, title, description);
	}

	/** 分享到微信朋友圈 */
	public static void wxfriend(Context context, String url, String title, String description, int iconRes) {
		share(context, "com.tencent.mm.ui.tools.ShareToTimeLineUI", url, title, description);
	}

	private static void share(Context context, String activityName, String url, String title, String description) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WECHAT_PACKAGE, activityName));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "未安装微信");
		}
	}
}

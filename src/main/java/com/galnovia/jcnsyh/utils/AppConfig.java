/*
 * Lazily created singleton holding the application context. It fills the shared static fields of
 * AppConfig2 from device info, bank defaults and push SDK ids.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用配置：字段沿用 AppConfig2（同一份静态数据），这里负责初始化和刷新
 */
public class AppConfig extends AppConfig2 {
	/** 是否有新版本（版本检查后设置） */
	public static boolean hasNewVersion = false;

	private static AppConfig instance;
	private Context context;

	private AppConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	/**
	 * 首次进入登录页时调用：设备信息、银行名称，再刷新推送 id
	 */
	public void init() {
		PhoneInfo.init(context);
		if ("".equals(BankInfo.bankName)) {
			// An empty bank name falls back to the app name.
			BankInfo.bankName = AppNames.appName;
		}
		refresh();
	}

	/**
	 * 把各推送通道回调得到的 id 整理成上报服务器的字段
	 */
	public void refresh() {
		if ("".equals(AppNames.phoneBrand)) {
			PhoneInfo.init(context);
		}
		// JPush is queried only when no id is stored, so an id already set by a push callback is
		// kept.
		if (registrationId == null || "".equals(registrationId)) {
			registrationId = JPushInterface.getRegistrationID(context);
		}
		// pushId is never null, even if JPush returns null.
		pushId = registrationId == null ? "" : registrationId;
		huaWeiPushId = huaweiToken;
		xiaoMiPushId = xiaomiRegId;
		geTuiPushId = clientId;
	}
}

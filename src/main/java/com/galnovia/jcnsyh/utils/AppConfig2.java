package com.galnovia.jcnsyh.utils;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 应用运行参数（银行、推送、设备、调试开关）。
 * 各项在 VtoBankApplication.initConstants、推送回调及 AppConfig.init/refresh 中赋值；
 * AppConfig、C、Config 继承本类，读写的是同一份静态字段。
 */
public class AppConfig2 {
	/** 应用编码，随请求 head 的 AppCode 发送 */
	public static String APP_CODE = "";
	/** 银行编码（网页参数 bankCode、Cookie BID） */
	public static String bankCode = "";
	/** 推送标签 */
	public static String pushTag = "";
	/** 当前使用的厂商推送通道（HUAWEI、XIAOMI） */
	public static String pushChannel = "";

	/** 微信接口 */
	public static IWXAPI wxApi;

	/** 极光推送 registrationId */
	public static String registrationId = "";
	/** 信鸽注册成功返回的设备 token */
	public static String deviceToken = "";
	/** 信鸽消息回调中的 token */
	public static String xgToken = "";
	/** 个推 clientId */
	public static String clientId = "";
	/** 华为推送 token */
	public static String huaweiToken = "";
	/** 小米推送 regId */
	public static String xiaomiRegId = "";

	/** 上报服务器的推送 id（由 AppConfig.refresh 从上面各推送回调取值） */
	public static String pushId = "";
	public static String huaWeiPushId = "";
	public static String xiaoMiPushId = "";
	public static String geTuiPushId = "";

	/** 应用及设备名称 */
	public static class AppNames {
		/** 应用（银行）名称 */
		public static String appName = "";
		/** 系统平台（ROM） */
		public static String platform = "";
		public static String manufacturer = "";
		public static String osVersion = "";
		public static String extraInfo = "";
		public static String xiaomiAppId = "";
		public static String xiaomiAppKey = "";
		/** 设备信息，上报服务器 */
		public static String deviceName = "";
		public static String phoneBrand = "";
		public static String phoneModelNum = "";
		public static String systemVersion = "";
		public static String vendorSystemVersion = "";
		/** 二维码中间的 logo 地址，为空时用内置 logo */
		public static String qrLogoUrl;
	}

	/** 调试及安全开关 */
	public static class ProxyConfig {
		/** 调试（日志、推送 SDK 调试） */
		public static boolean debug = false;
		public static boolean useProxy = false;
		public static boolean logEnabled = false;
		/** 调试模式：允许敏感页面截屏 */
		public static boolean debugMode = false;
		/** 允许截屏 */
		public static boolean allowScreenshot = false;
		/** 跳过 root 及代理检测 */
		public static boolean skipSecurityCheck = false;
	}

	/** 银行信息 */
	public static class BankInfo {
		public static String bankName = "";
		public static String bankLogoUrl = "";
		public static Bitmap bankLogo;
	}
}

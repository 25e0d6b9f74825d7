package com.galnovia.jcnsyh.utils;

/**
 * 旧版常量入口：registrationId 等字段即 AppConfig2 的字段
 */
public class C extends AppConfig2 {
	/** 旧接口敏感参数 RSA 加密公钥，为 null 时不加密 */
	public static String publicKey = null;

	/** 开关 */
	public static class set {
		/** 调试模式：错误提示带请求地址，跳过 root、代理检测 */
		public static boolean IS_DEBUG_MODE = false;
	}

	/** 银行信息，即 AppConfig2.BankInfo */
	public static class info extends BankInfo {
	}
}

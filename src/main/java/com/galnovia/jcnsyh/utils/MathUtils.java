/*
 * Numeric, money and encoding helpers kept as thin wrappers. Most methods delegate to FormatUtils,
 * while sub and ceil compute their results here.
 */
package com.galnovia.jcnsyh.utils;

import java.math.BigDecimal;

/**
 * 旧页面的数值工具：金额格式化、文本转数值等交给 FormatUtils，
 * 用户缓存的编码交给 FormatUtils 的 Base64 反转编码。
 */
public class MathUtils {

	/** 金额格式化，两位小数 */
	public static String format(Object value) {
		return FormatUtils.formatMoney(value);
	}

	public static String format(Object value, String pattern) {
		return FormatUtils.formatNumber(value, pattern);
	}

	/** 文本转为 def 的类型，null、空或无法转换时返回 def */
	public static <E> E parse(E def, Object value) {
		if (value == null) {
			return def;
		}
		return FormatUtils.parseValue(def, value.toString());
	}

	public static double str2dou(String value) {
		// parse takes its target type from the default, so passing Double 0.0 yields a Double; a
		// null string returns 0.0 without reaching FormatUtils.
		return parse(Double.valueOf(0.0D), value).doubleValue();
	}

	public static float str2flo(String value) {
		return (float) str2dou(value);
	}

	/** 精确减法，避免浮点误差 */
	public static double sub(double v1, double v2) {
		// BigDecimal.valueOf goes through each double's shortest decimal string, so 0.3 minus 0.1
		// gives 0.2 rather than 0.19999999999999998.
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	/** 向上取整 */
	public static int ceil(double value) {
		return (int) Math.ceil(value);
	}

	public static boolean isZero(Object money) {
		return FormatUtils.isZero(money);
	}

	/** 指定位数的随机数字串 */
	public static String randomDigit(int bits) {
		return FormatUtils.randomDigits(bits);
	}

	/** 本地缓存用户数据前的编码 */
	public static String setShipNumber(String data) {
		return FormatUtils.encodeBase64Reversed(data);
	}

	/** setShipNumber 的逆过程 */
	public static String getShipNumber(String data) {
		return FormatUtils.decodeBase64Reversed(data);
	}
}

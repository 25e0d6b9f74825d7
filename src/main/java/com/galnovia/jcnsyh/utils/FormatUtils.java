/*
 * Number formatting, reversed Base64 encoding and string-to-value parsing. isZero chains
 * formatMoney into parseValue, so an amount is rounded to two places before the zero test.
 */
package com.galnovia.jcnsyh.utils;

import android.util.Base64;

import java.text.DecimalFormat;

public class FormatUtils {

	/**
	 * 格式化金额，保留小数点后两位，不足部分补零
	 * */
	public static String formatMoney(Object obj) {
		return formatNumber(obj, "0.00");
	}
	
	/**
	 * 通用格式化方法，格式规则按照pattern 参数指定
	 * */
	public static String formatNumber(Object obj, String pattern) {
		// DecimalFormat uses the default locale's symbols and half-even rounding. A null or
		// unparsable input leaves 0.0, so formatMoney returns "0.00" instead of failing.
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		double doubleValue = 0.0D;
		try {
			doubleValue = Double.parseDouble(obj.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return decimalFormat.format(doubleValue);
	}
	
	/**
	 * BASE64 字符串解码 (反转)
	 * 
	 * @param string
	 * @return String
	 */
	public static String decodeBase64Reversed(String string) {
		String decodedBase64 = null;
		StringBuffer stringBuffer = new StringBuffer(string);
		if (string != null && string.length() > 0) {
			// Reversing restores normal Base64 order. A trailing newline in the input becomes the
			// first character and is dropped before decoding. The bytes are turned back into text
			// with the platform default charset.
			String string2 = stringBuffer.reverse().toString();
			if (string2.substring(0, 1).equalsIgnoreCase("\n"))
				string2 = string2.substring(1);
			decodedBase64 = new String(Base64.decode(string2, Base64.DEFAULT));
		}
		return decodedBase64;
	}

	/**
	 * BASE64 字符串编码 (先编码，在反转)
	 * 
	 * @param string
	 * @return String
	 */
	public static String encodeBase64Reversed(String string) {
		String encodedBase64 = null;

		// Example: "ab" encodes to "YWI=" followed by the newline Base64.DEFAULT appends.
		// Reversing moves that newline to the front, where it is removed, leaving "=IWY". getBytes
		// uses the platform default charset.
		String string2 = Base64.encodeToString(string.getBytes(),
				Base64.DEFAULT);
		StringBuffer stringBuffer = new StringBuffer(string2);
		if (string2 != null && string2.length() > 0) {
			encodedBase64 = stringBuffer.reverse().toString();
			if (encodedBase64.substring(0, 1).equalsIgnoreCase("\n"))
				encodedBase64 = encodedBase64.substring(1);
		}

		return encodedBase64;
	}
	
	/**
	 * 比较金额是否为零，不关心是否为负数
	 * */
	public static boolean isZero(Object money) {
		return parseValue(Double.valueOf(0.0D), formatMoney(money)).doubleValue() == 0.0D;
	};
	
	/**
	 * String 转换成其它基本数据类型
	 * */
	@SuppressWarnings("unchecked")
	public static <E> E parseValue(E target, String value) {
		// target is both the type selector and the fallback. It comes back unchanged for blank
		// text, text that fails the type's regex, a parse error, or a null value. For example,
		// parseValue(0, "42") gives 42. "-" passes the Integer regex, but Integer.valueOf throws,
		// so 0 is returned.
		try {

			String trimValue = value.trim();
			if (!trimValue.equals("")) {// 判断是否为空字符串
				if (target instanceof Integer
						&& ValidateUtils.matchesRegex(trimValue, "^-?\\d*$")) {
					target = (E) Integer.valueOf(trimValue);
				} else if (target instanceof Boolean
						&& ("true".equals(trimValue) || "false"
								.equals(trimValue))) {
					target = (E) Boolean.valueOf(trimValue);
				} else if (target instanceof Long
						&& ValidateUtils.matchesRegex(trimValue, "^-?\\d*$")) {
					target = (E) Long.valueOf(trimValue);
				} else if (target instanceof Double
						&& ValidateUtils.matchesRegex(trimValue, "-?[0-9]+.*[0-9]*")) {
					target = (E) Double.valueOf(trimValue);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return target;
	}
	

	/**
	 * 生成给定位数的随机数字符串
	 * */
	public static String randomDigits(int bits) {
		String source = "";
		for (int i = 0; i < bits; i++) {
			// Each digit is an independent 0-9 draw, so leading zeros are kept. A zero or negative
			// count returns an empty string.
			source += String.valueOf((int) (Math.random() * 10));
		}
		return source;

	}

}

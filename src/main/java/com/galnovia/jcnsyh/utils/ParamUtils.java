/*
 * Prepares request parameter values: null-tolerant UTF-8 form encoding, a variant for query
 * strings, blank checks, and masking of phone, bank card and ID numbers. Pattern checks and the
 * phone and card masks are handed to ValidateUtils.
 */
package com.galnovia.jcnsyh.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数的编码、校验与脱敏，校验与脱敏规则交给 ValidateUtils
 */
public class ParamUtils {

	/** 参数值按 UTF-8 做表单编码，null 视为空串 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	/** GET 地址里的参数值：UTF-8 编码，空格写作 %20 */
	public static String encodeQueryValue(String value) {
		// URLEncoder writes a space as +, which a query string can read as a literal plus, so each
		// + becomes %20; a plus in the input was already encoded as %2B and is left alone.
		return encode(value).replace("+", "%20");
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** 按 ValidateUtils 的类型编号校验（1手机号、2数字、5验证码、6身份证…） */
	public static boolean isMatched(String value, int type) {
		return ValidateUtils.matchesPattern(value, type);
	}

	public static String maskPhone(String phone) {
		return ValidateUtils.maskPhone(phone);
	}

	public static String maskBankCard(String cardNo) {
		return ValidateUtils.maskBankCard(cardNo);
	}

	/** 证件号只露前4位和后4位，例如 3301**********1234；太短的全部遮住 */
	public static String maskIdNumber(String idNumber) {
		if (idNumber == null) {
			return "";
		}
		String id = idNumber.trim();
		StringBuilder sb = new StringBuilder();
		// IDs of 8 characters or fewer are fully starred, because showing 4 characters at each end
		// would reveal everything; an 18-character ID keeps 4 + 4 and stars 10.
		if (id.length() > 8) {
			sb.append(id.substring(0, 4));
			for (int i = 4; i < id.length() - 4; i++) {
				sb.append('*');
			}
			sb.append(id.substring(id.length() - 4));
		} else {
			for (int i = 0; i < id.length(); i++) {
				sb.append('*');
			}
		}
		return sb.toString();
	}
}

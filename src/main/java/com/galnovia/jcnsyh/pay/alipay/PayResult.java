/*
 * Reads an Alipay result map into resultStatus, result and memo, and parse must run before the
 * getter returns anything. Each map entry is stored under its key. If a value starts with
 * resultStatus=, that value is split into key=value parts instead, and any remaining entries are
 * skipped.
 */
package com.galnovia.jcnsyh.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果。payV2 返回 resultStatus / result / memo 三项；
 * 旧版接口返回的整串 "resultStatus={9000};result={...};memo={...}" 也可解析。
 */
public class PayResult {

	private Map<String, String> rawResult;
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * 解析结果。取值外层的大括号会被去掉；某项值本身是整串结果时按分号逐段解析。
	 */
	public void parse() {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			String value = rawResult.get(key);
			if (value != null && value.startsWith("resultStatus=")) {
				parse(value);
				// Returning here ignores the entries after the full string, while entries already
				// stored before it may be overwritten by its parts.
				return;
			}
			put(key, value);
		}
	}

	private void parse(String raw) {
		// Example: resultStatus={9000};memo={};result={ok} yields a status of 9000, an empty memo
		// and a result of ok.
		for (String part : raw.split(";")) {
			int eq = part.indexOf('=');
			// eq > 0 skips parts that have no '=' or have an empty key.
			if (eq > 0) {
				put(part.substring(0, eq).trim(), part.substring(eq + 1));
			}
		}
	}

	private void put(String key, String value) {
		String v = unwrap(value);
		if (TextUtils.equals(key, "resultStatus")) {
			resultStatus = v;
		} else if (TextUtils.equals(key, "result")) {
			result = v;
		} else if (TextUtils.equals(key, "memo")) {
			memo = v;
		}
	}

	private static String unwrap(String value) {
		if (value == null) {
			return null;
		}
		String v = value.trim();
		if (v.startsWith("{") && v.endsWith("}")) {
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}

/*
 * Gathers device facts from Build constants and, through reflection, from system properties, and
 * init copies them into AppConfig2.AppNames fields. Vendor ROM detection checks two vendor version
 * properties in a fixed order, and getRomType and getRomVersion use the same order, so a device
 * reporting both matches the first one.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 手机厂商、型号、系统及 ROM 信息
 */
public class PhoneInfo {

	/**
	 * 把设备信息写入 AppConfig2.AppNames，供登录、注册及推送 id 上报使用
	 */
	public static void init(Context context) {
		AppConfig2.AppNames.phoneBrand = Build.BRAND;
		AppConfig2.AppNames.phoneModelNum = getSystemModel();
		AppConfig2.AppNames.systemVersion = getSystemVersion();
		AppConfig2.AppNames.vendorSystemVersion = getRomVersion();
		AppConfig2.AppNames.deviceName = getManufacturer() + " " + getSystemModel();
	}

	/** ROM 类型：HUAWEI、XIAOMI，其他返回厂商名（大写） */
	public static String getRomType() {
		if (!"".equals(getProperty("ro.build.version.emui"))) {
			return "HUAWEI";
		}
		if (!"".equals(getProperty("ro.miui.ui.version.name"))) {
			return "XIAOMI";
		}
		return getManufacturer().toUpperCase(Locale.ENGLISH);
	}

	/** 厂商 ROM 版本（EMUI、MIUI），其他返回系统版本号 */
	public static String getRomVersion() {
		String emui = getProperty("ro.build.version.emui");
		if (!"".equals(emui)) {
			return emui;
		}
		String miui = getProperty("ro.miui.ui.version.name");
		if (!"".equals(miui)) {
			return "MIUI " + miui;
		}
		// With no vendor property set, the build display string is used, or the release version
		// when that is null.
		return Build.DISPLAY == null ? getSystemVersion() : Build.DISPLAY;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	}

	public static String getSystemModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	// 读取系统属性，读不到时返回""
	private static String getProperty(String key) {
		try {
			// SystemProperties is not in the public SDK, so it is reached by reflection. Any
			// failure, including a missing class or method, becomes an empty string, and callers
			// treat that as the property being absent.
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class);
			Object value = get.invoke(null, key);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}

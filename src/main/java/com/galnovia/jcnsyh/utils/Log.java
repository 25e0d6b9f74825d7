/*
 * Logging front end that writes each message to both logcat and AppLogger, gated by the open
 * switch and a minimum level. init copies the same switch into AppLogger before configuring log4j,
 * so changes to open made after init do not reach AppLogger.enabled.
 */
package com.galnovia.jcnsyh.utils;

import org.apache.log4j.Level;

/**
 * 旧页面使用的日志入口：open 为开关，setShowLevel 设定输出的最低级别。
 * 输出到 logcat，文件日志交给 AppLogger（init 打开）。
 */
public class Log {

	public static boolean open = AppConfig.ProxyConfig.debug;

	private static Level showLevel = Level.DEBUG;

	private static final String DEFAULT_TAG = "jcnsyh";

	/** 按 open 打开或关闭文件日志并配置 log4j */
	public static void init() {
		AppLogger.enabled = open;
		AppLogger.configureLogger();
	}

	public static void setShowLevel(Level level) {
		showLevel = level;
	}

	public static void d(Object msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, Object msg) {
		if (shows(Level.DEBUG)) {
			android.util.Log.d(tag, String.valueOf(msg));
			AppLogger.debugTagged(tag, msg);
		}
	}

	public static void i(String tag, Object msg) {
		if (shows(Level.INFO)) {
			android.util.Log.i(tag, String.valueOf(msg));
			AppLogger.infoTagged(tag, msg);
		}
	}

	public static void e(String tag, Object msg) {
		if (shows(Level.ERROR)) {
			android.util.Log.e(tag, String.valueOf(msg));
			AppLogger.errorTagged(tag, msg);
		}
	}

	/** 启动流程的节点，不受开关控制，始终写入 logcat */
	public static void sysStart(String msg) {
		AppLogger.logAndroidInfo(msg);
	}

	private static boolean shows(Level level) {
		// Uses log4j level ordering, so with showLevel at INFO a call to d is dropped while i and
		// e pass.
		return open && level.isGreaterOrEqual(showLevel);
	}
}

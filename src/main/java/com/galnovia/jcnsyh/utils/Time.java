/*
 * Hands date formatting and parsing to DateUtil, using yyyy-MM-dd HH:mm:ss when no pattern is
 * given. It also schedules callbacks through Handlers bound to the main Looper. executeN reposts a
 * single Runnable that counts its own runs. daysBetween parses two day strings and rounds the
 * millisecond gap between them to whole days.
 */
package com.galnovia.jcnsyh.utils;

import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 旧页面的时间工具：格式化交给 DateUtil，另有主线程延时/定次执行
 */
public class Time {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 在主线程执行的任务 */
	public interface CallBack {
		void run();
	}

	/** 延迟 millis 毫秒后在主线程执行一次 */
	public static void delayExecute(long millis, final CallBack callBack) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callBack.run();
			}
		}, millis);
	}

	/** 每隔 interval 毫秒在主线程执行一次，共 n 次，第一次在 interval 之后 */
	public static void executeN(final long interval, final int n, final CallBack callBack) {
		// Each call gets its own Handler and Runnable, so several repeat schedules run
		// independently of each other.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			private int count = 0;

			@Override
			public void run() {
				callBack.run();
				count++;
				// Example: n = 3 runs at interval, 2×interval and 3×interval, then stops. An n of
				// 0 or 1 still runs once, because the count is checked only after the first call.
				if (count < n) {
					handler.postDelayed(this, interval);
				}
			}
		}, interval);
	}

	public static String getCurrentTime() {
		return DateUtil.format(new Date(), DEFAULT_PATTERN);
	}

	public static String getCurrentTime(String pattern) {
		return DateUtil.format(new Date(), pattern);
	}

	/** 毫秒时间戳 → yyyy-MM-dd HH:mm:ss */
	public static String format(long millis) {
		return DateUtil.format(millis, DEFAULT_PATTERN);
	}

	public static String format(long millis, String pattern) {
		return DateUtil.format(millis, pattern);
	}

	public static String format(Date date, String pattern) {
		return DateUtil.format(date, pattern);
	}

	/** 日期文本从 fromPattern 转为 toPattern，无法解析时返回原文 */
	public static String format(String date, String fromPattern, String toPattern) {
		return DateUtil.convertFormat(date, fromPattern, toPattern);
	}

	/** 服务端日期文本（时间戳或常见格式）转 Date，无法识别返回 null */
	public static Date str2Date(String date) {
		return DateUtil.parse(date);
	}

	/** 两个 yyyy-MM-dd 日期相差的天数，end 在后为正 */
	public static int daysBetween(String start, String end) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		long diff = sdf.parse(end).getTime() - sdf.parse(start).getTime();
		// Rounding instead of truncating absorbs a one-hour daylight-saving shift: 23 hours
		// (82,800,000 ms) is 0.958 days, which rounds to 1. Text that does not parse throws
		// ParseException to the caller.
		return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
	}
}

/*
 * Static date helpers around SimpleDateFormat with Locale.CHINA, plus a main-thread countdown
 * built on Handler.postDelayed. Formatting goes through format(Date, String). Parsing goes through
 * parse(String, String) for one pattern or parse(String) for auto-detection. The String-to-String
 * converters return the input unchanged when parsing fails. Each call builds its own formatter, so
 * no SimpleDateFormat instance is shared between threads.
 */
package com.galnovia.jcnsyh.utils;

import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化、解析与主线程倒计时
 */
public class DateUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 服务端日期可能出现的格式，parse(String) 依次尝试，须整串匹配 */
    private static final String[] KNOWN_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    /**
     * 倒计时回调，都在主线程执行：每个间隔 onTick(剩余次数)，最后 onFinish(0)。
     * 只需覆写关心的那个方法。
     */
    public static abstract class CountdownListener {
        public void onTick(int remaining) {
            AppLogger.debug("countdown tick " + remaining);
        }

        public void onFinish(int milisUntilFinished) {
            AppLogger.debug("countdown finish " + milisUntilFinished);
        }
    }

    /**
     * 每隔 interval 毫秒回调一次 onTick，参数从 ticks 递减到 1，然后 onFinish(0)。
     * 第一次回调在 interval 之后。
     */
    public static void startCountdown(final long interval, final int ticks, final CountdownListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            // The per-countdown counter lives in the Runnable, which reposts itself.
            private int remaining = ticks;

            @Override
            public void run() {
                if (remaining > 0) {
                    listener.onTick(remaining);
                    remaining--;
                }
                // With ticks 3 and interval 1000: onTick(3) at 1 s, onTick(2) at 2 s, onTick(1) at
                // 3 s, then onFinish(0) in the same run. With ticks of 0 or less, onFinish(0)
                // comes after one interval with no tick.
                if (remaining > 0) {
                    handler.postDelayed(this, interval);
                } else {
                    listener.onFinish(0);
                }
            }
        }, interval);
    }

    /** 延迟 delay 毫秒后回调一次（onTick(1) 随后 onFinish(0)） */
    public static void startCountdown(long delay, CountdownListener listener) {
        startCountdown(delay, 1, listener);
    }

    public static void countdown(long delay, CountdownListener listener) {
        startCountdown(delay, 1, listener);
    }

    public static String getCurrentTime() {
        return format(new Date(), DEFAULT_PATTERN);
    }

    public static String getCurrentTime(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatCurrentDate(String pattern) {
        return format(new Date(), pattern);
    }

    /** 当前时间按 pattern 格式化 */
    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    public static String convertDate(String pattern) {
        return format(new Date(), pattern);
    }

    public static String format(Date date, String pattern) {
        // A null date gives an empty string instead of an exception.
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /** 任意已知格式（或毫秒数）的日期文本转为 pattern 格式，无法识别时返回原文 */
    public static String format(String date, String pattern) {
        Date d = parse(date);
        // Unrecognised text is returned as it came, so callers always get a string back.
        return d == null ? date : format(d, pattern);
    }

    public static String convertDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /** 按 pattern 解析，失败返回 null */
    public static Date convertDate(String date, String pattern) {
        return parse(date, pattern);
    }

    public static Date parseDate(String date, String pattern) {
        return parse(date, pattern);
    }

    public static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
            sdf.setLenient(false);
            // Unlike parse(String), this accepts text that continues past the pattern, because
            // DateFormat.parse(String) needs a match only at the start.
            return sdf.parse(date.trim());
        } catch (ParseException e) {
            AppLogger.warn("日期解析失败：" + date + " / " + pattern);
            return null;
        }
    }

    /** 自动识别常见格式，9到13位纯数字按毫秒时间戳处理；无法识别返回 null */
    public static Date parse(String date) {
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        String s = date.trim();
        // Nine to thirteen digits are taken as epoch milliseconds; eight-digit yyyyMMdd text and
        // fourteen-digit yyyyMMddHHmmss text fall through to the patterns.
        if (s.matches("\\d{9,13}")) {
            return new Date(Long.parseLong(s));
        }
        for (String p : KNOWN_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = sdf.parse(s, pos);
            // The whole string must be consumed; without this, a shorter pattern could match only
            // the front of the text and drop the rest.
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        return null;
    }

    /** 服务端日期（时间戳或其它格式）转为 yyyy-MM-dd HH:mm:ss 文本 */
    public static String toDateString(String date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String convertFormat(String date, String fromPattern, String toPattern) {
        Date d = parse(date, fromPattern);
        // Text that does not parse with fromPattern is returned unchanged.
        return d == null ? date : format(d, toPattern);
    }

    public static String convert(String date, String fromPattern, String toPattern) {
        return convertFormat(date, fromPattern, toPattern);
    }

    /** 日期加减天数 */
    public static Date offsetDate(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar carries over month and year, so adding one day to a month's last day gives the
        // first day of the next month.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** days 天前的日期，yyyy-MM-dd */
    public static String getDateBefore(int days) {
        return format(offsetDate(new Date(), -days), "yyyy-MM-dd");
    }

    /**
     * 比较两个 yyyy-MM-dd 日期：end 晚于 start 返回正数，相同返回0，早于返回负数
     */
    public static int compareDate(String start, String end) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The argument order is reversed inside: end is compared to start, so a later end gives a
        // positive result. Throws ParseException when either string does not start with a
        // yyyy-MM-dd date.
        return sdf.parse(end).compareTo(sdf.parse(start));
    }
}

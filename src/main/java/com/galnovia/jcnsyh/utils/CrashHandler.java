/*
 * Singleton default uncaught-exception handler. It writes a report of the thread, app version,
 * device and stack trace to the log and to a timestamped file, then passes the exception to the
 * handler that was installed before it.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.os.Build;

import com.galnovia.jcnsyh.utils.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：记录日志并写入 根目录/crash/crash-时间.log，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Skipping when already installed keeps a repeat init from storing itself as
		// defaultHandler and then calling itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("thread=" + thread.getName());
			pw.println("appVer=" + ScreenUtil.getVersionName(context));
			pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.flush();
			String report = sw.toString();
			AppLogger.error(report);

			// File names have one-second resolution, so two crashes in the same second write to
			// the same file.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
			File dir = new File(StorageUtils.getRootPath(), "crash");
			if (dir.exists() || dir.mkdirs()) {
				FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
				out.write(report.getBytes("UTF-8"));
				out.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

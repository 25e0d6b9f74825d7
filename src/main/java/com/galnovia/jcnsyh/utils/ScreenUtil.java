/*
 * Device and app queries built on Android system services, the package manager and the application
 * instance from BaseApplication. Several lookups catch failures and fall back to an empty string
 * instead of throwing. Screen size is held in two public static fields that start from the system
 * display metrics. getDeviceId falls back to getUUID, which keeps one generated value in
 * preferences, so later calls return the same ID.
 */
package com.galnovia.jcnsyh.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.galnovia.jcnsyh.application.BaseApplication;

import java.io.FileInputStream;
import java.util.List;
import java.util.UUID;

/**
 * 屏幕、应用、进程及设备信息
 */
public class ScreenUtil {
	/** 屏幕宽高（像素），MainActivity 启动时按窗口重新设置 */
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

	private static Context app() {
		return BaseApplication.getInstance();
	}

	/** 当前进程名 */
	public static String getProcessName() {
		String name = null;
		// Application.getProcessName exists only from API 28 (P). Older versions and empty results
		// fall through to the running-process list, and then to /proc/self/cmdline.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			name = Application.getProcessName();
		}
		if (name == null || "".equals(name)) {
			try {
				ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
				if (processes != null) {
					for (ActivityManager.RunningAppProcessInfo info : processes) {
						if (info.pid == Process.myPid()) {
							name = info.processName;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (name == null || "".equals(name)) {
			name = readCmdline();
		}
		return name;
	}

	private static String readCmdline() {
		FileInputStream in = null;
		try {
			in = new FileInputStream("/proc/self/cmdline");
			byte[] buf = new byte[256];
			int len = in.read(buf);
			int end = 0;
			// cmdline holds NUL-separated arguments, so stopping at the first NUL keeps only the
			// process name, and at most 256 bytes are read. If read returns -1 the loop never runs
			// and the result is empty.
			while (end < len && buf[end] != 0) {
				end++;
			}
			return new String(buf, 0, end, "UTF-8").trim();
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** AndroidManifest 中 application 的 meta-data，没有时返回"" */
	public static String getMetaData(String key) {
		try {
			ApplicationInfo info = app().getPackageManager().getApplicationInfo(app().getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// Meta-data values can be numbers or booleans, so String.valueOf renders whatever type
			// is stored; a missing key gives an empty string.
			if (meta != null && meta.get(key) != null) {
				return String.valueOf(meta.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 渠道名（meta-data JPUSH_CHANNEL） */
	public static String getChannelName(Context context) {
		// The value is read through getMetaData, so the package comes from the application
		// instance, not from the context passed in.
		return getMetaData("JPUSH_CHANNEL");
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备标识：ANDROID_ID，取不到时用本机保存的 UUID
	 */
	public static String getDeviceId(Context context) {
		// ANDROID_ID can be null or empty; in that case the locally stored UUID is used instead.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || "".equals(id)) {
			id = getUUID(context);
		}
		return id;
	}

	/** 本机 UUID，首次生成后保存在 share_data */
	public static String getUUID(Context context) {
		// The first call creates a random UUID and stores it under DEVICE_UUID; later calls return
		// the stored value.
		String uuid = (String) PrefsUtils.getPref(context, "DEVICE_UUID", "");
		if ("".equals(uuid)) {
			uuid = UUID.randomUUID().toString();
			PrefsUtils.putPref(context, "DEVICE_UUID", uuid);
		}
		return uuid;
	}

	/** 定位服务（GPS、网络定位）都已关闭 */
	public static boolean isLocationServiceDisabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return true;
		}
		// Returns true only when both the GPS and the network providers are off; a missing
		// LocationManager also counts as disabled.
		return !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 精确、大致定位权限都未授予 */
	public static boolean isLocationPermissionDenied(Context context) {
		// True only when neither the fine nor the coarse location permission is granted to this
		// process's pid and uid.
		return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
				&& context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/** 是否已忽略电池优化 */
	public static boolean isBatteryOptimizationIgnored() {
		// Battery optimization exemptions exist only from API 23 (M), so earlier versions are
		// treated as already exempt.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isIgnoringBatteryOptimizations(app().getPackageName());
	}

	/** 应用是否已退到后台（本进程不在前台） */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager or process list is treated as being in the background.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only the process whose name equals the package name is checked; any importance other
			// than foreground, including visible, counts as background.
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/** 栈顶 Activity 的类名，没有时返回"" */
	public static String getTopActivityName(Context context) {
		try {
			// Any failure along this chain, such as there being no top activity, yields an empty
			// string.
			return BaseApplication.getInstance().getTopActivity().getClass().getName();
		} catch (Exception e) {
			// 栈为空
			return "";
		}
	}
}

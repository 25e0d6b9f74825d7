/*
 * Caches the app's root storage path in a static field, choosing the external files folder when
 * storage is mounted and the internal one otherwise.
 */
package com.galnovia.jcnsyh.utils.storage;

import android.content.Context;
import android.os.Environment;

import com.galnovia.jcnsyh.application.BaseApplication;

import java.io.File;

/**
 * 应用文件根目录
 */
public class StorageUtils {
	private static String rootPath;

	/**
	 * 根目录：外部存储可用时为应用的外部文件目录，否则为内部文件目录
	 */
	static void init(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when storage reports mounted, so the internal
		// folder also covers that case.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		rootPath = dir.getAbsolutePath();
	}

	/** 根目录路径；未经 StorageInitializer 初始化的进程在首次调用时确定 */
	public static String getRootPath() {
		if (rootPath == null) {
			init(BaseApplication.getInstance());
		}
		return rootPath;
	}
}

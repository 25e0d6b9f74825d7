/*
 * Resolves the storage root through StorageUtils and creates the caches and crash folders under
 * it, logging any folder that fails.
 */
package com.galnovia.jcnsyh.utils.storage;

import android.content.Context;

import com.galnovia.jcnsyh.utils.AppLogger;

import java.io.File;

/**
 * 应用启动时确定文件根目录并建好子目录
 */
public class StorageInitializer {
	/** 根目录下的子目录：缓存、崩溃日志 */
	private static final String[] DIRS = {"caches", "crash"};

	public static void init(Context context) {
		StorageUtils.init(context);
		String root = StorageUtils.getRootPath();
		for (String name : DIRS) {
			File dir = new File(root, name);
			// The exists check comes first because mkdirs returns false for a folder already
			// present.
			if (!dir.exists() && !dir.mkdirs()) {
				AppLogger.warnTagged("storage", "mkdirs failed: " + dir.getAbsolutePath());
			}
		}
		AppLogger.infoTagged("storage", "root=" + root);
	}
}

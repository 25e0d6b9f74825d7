/*
 * Static holder for location state and a single shared progress dialog whose visibility follows a
 * counter of open loads. Every dialog method runs on the main thread: when called there it acts at
 * once, otherwise it is posted to the main looper and runs later.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用运行状态：定位结果、公用加载框
 */
public class AppState {
	/** 当前位置，[0] 纬度，[1] 经度 */
	public static final double[] coordinates = new double[2];
	/** 同 coordinates */
	public static final double[] location = coordinates;
	/** 当前地址（百度定位） */
	public static String address = "";
	/** 是否已启动定位 */
	public static boolean locating = false;

	// ///////////////////////////////加载框//////////////////////////////
	private static ProgressDialog loadingDialog;
	/** 加载框所属的 Activity */
	private static Activity loadingOwner;
	/** 未结束的 showLoading 次数 */
	private static int loadingCount = 0;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 显示加载框（计数加一）。context 须为未关闭的 Activity 才会显示，message 为空时显示"加载中..."
	 */
	public static void showLoading(final Context context, final String message) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Counted before the Activity check, so every showLoading must be matched by a
				// dismissLoading even when no dialog appeared.
				loadingCount++;
				if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
					return;
				}
				// The dialog belongs to one Activity; a call from a different Activity closes it
				// and builds a new one.
				if (loadingDialog != null && loadingOwner != context) {
					closeDialog();
				}
				if (loadingDialog == null) {
					loadingOwner = (Activity) context;
					loadingDialog = new ProgressDialog(context);
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);
				}
				loadingDialog.setMessage(message == null || "".equals(message) ? "加载中..." : message);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}

	/**
	 * 结束一次加载（计数减一），全部结束时关闭加载框
	 */
	public static void dismissLoading() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				loadingCount--;
				// Two shows and then one dismiss leave the count at 1 and the dialog open; the
				// second dismiss closes it. An extra dismiss is clamped back to 0.
				if (loadingCount <= 0) {
					loadingCount = 0;
					closeDialog();
				}
			}
		});
	}

	/**
	 * 立即关闭加载框，计数清零
	 */
	public static void hideLoading() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				loadingCount = 0;
				closeDialog();
			}
		});
	}

	/**
	 * 界面销毁时清除加载状态
	 */
	public static void reset() {
		hideLoading();
	}

	/**
	 * Activity 销毁时调用：加载框所属的 Activity 已关闭则一并关闭
	 */
	public static void onActivityDestroy() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Acts only when the owner is finishing or destroyed, so destroying another
				// Activity leaves the dialog alone.
				if (loadingOwner != null && (loadingOwner.isFinishing() || loadingOwner.isDestroyed())) {
					loadingCount = 0;
					closeDialog();
				}
			}
		});
	}

	private static void closeDialog() {
		if (loadingDialog != null) {
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属窗口已销毁
				e.printStackTrace();
			}
			// Cleared even if dismiss threw, so the next showLoading builds a fresh dialog.
			loadingDialog = null;
		}
		loadingOwner = null;
	}

	private static void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	/**
	 * 读出输入流的全部内容（UTF-8），读完关闭流
	 */
	public static String readStream(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = stream.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding happens once at the end, so a multi-byte character split across two reads
			// still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			stream.close();
		}
	}
}

/*
 * Builds a notification carrying only the app icon, enters the foreground with it under id 200,
 * and after one second on the main thread leaves the foreground, removing the notification, and
 * stops itself. START_NOT_STICKY tells the system not to restart it once killed.
 */
package com.galnovia.jcnsyh.utils.keepAlive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 以与 BarService 相同的通知 id（200）进入前台后随即退出前台并结束，
 * 顺带撤下这条通知，BarService 仍保持前台。
 */
public class CancelNoticeService extends Service {
	/** BarService 使用的通知 id */
	private static final int NOTICE_ID = 200;

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(getApplicationInfo().icon);
		startForeground(NOTICE_ID, builder.build());
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				stopForeground(true);
				stopSelf();
			}
		}, 1000);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

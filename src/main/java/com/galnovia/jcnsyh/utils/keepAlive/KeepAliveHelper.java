/*
 * Registers a receiver on the application context for screen-off, screen-on and user-present
 * broadcasts. Each broadcast logs its action and tries to start IntervalPlayMusicService.
 */
package com.galnovia.jcnsyh.utils.keepAlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnovia.jcnsyh.utils.AppLogger;

/**
 * 保活：锁屏、解锁时确保 IntervalPlayMusicService 在运行
 */
public class KeepAliveHelper {
	/** 已注册监听的应用（每个进程一个） */
	private static Context registered;

	public static void init(Context context) {
		// Comparing with the stored application context turns repeat calls into no-ops, so only
		// one receiver is registered per process.
		if (registered == context.getApplicationContext()) {
			return;
		}
		registered = context.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLogger.infoTagged("keepAlive", intent.getAction());
				try {
					context.startService(new Intent(context, IntervalPlayMusicService.class));
				} catch (Exception e) {
					// 后台时系统不允许启动服务
					AppLogger.warnTagged("keepAlive", e.toString());
				}
			}
		}, filter);
	}
}

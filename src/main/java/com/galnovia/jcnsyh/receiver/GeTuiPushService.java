/*
 * Does no work of its own in either callback. Because onStartCommand returns START_STICKY, a
 * restart after the process is killed can deliver a null intent.
 */
package com.galnovia.jcnsyh.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务：个推 SDK 初始化时启动，作为推送通道常驻进程的宿主。
 * 被系统回收后自动重启；不提供绑定。消息由 GeTuiIntentService 处理。
 */
public class GeTuiPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Foreground service that keeps a notification the user cannot clear, showing the app name while
 * the app runs. Tapping the notification opens MainActivity. onStartCommand builds the
 * notification, calls startForeground and starts CancelNoticeService. onDestroy releases the
 * static wakeLock if it is set and requests a fresh start of this service. onBind returns a
 * LocalBinder, which declares no methods.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.keepAlive.CancelNoticeService;

/**
 *
 * 前台常驻通知服务
 */
@SuppressLint("NewApi")
public class BarService extends Service {

    private LocalBinder binder = new LocalBinder();
    private static PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this);

        builder.setSmallIcon(R.drawable.app_logo);  //设置图标
        String appName = ScreenUtil.getAppName(getApplicationContext());
        builder.setContentTitle(appName);
        builder.setContentText(appName + "正在运行");
        builder.setWhen(System.currentTimeMillis());

        Intent pushIntent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses a MainActivity that is already on top instead of stacking a new one;
        // RESET_TASK_IF_NEEDED brings the task up in its reset state.
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        //PendingIntent 跳转动作
        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{pushIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

        // 获取 Notification实例。
        Notification notification = builder.build();
        // 通知不可被用户清除。
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Passes this notification as the ongoing foreground notification under id 200; a later
        // call with the same id replaces it.
        startForeground(200, notification);

        this.startService(new Intent(this, CancelNoticeService.class));
        return super.onStartCommand(pushIntent, START_STICKY, startId);
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        startService(new Intent(this, BarService.class));
        // 服务销毁时重新启动自身
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    }
}

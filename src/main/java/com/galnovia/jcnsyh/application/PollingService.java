/*
 * Started service that, on each start, re-initialises JPush when it reports no connection, resumes
 * it when it is stopped, and schedules an alarm that starts this service again, so a single start
 * keeps the check repeating.
 */
package com.galnovia.jcnsyh.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.galnovia.jcnsyh.utils.AlarmUtils;
import com.galnovia.jcnsyh.utils.AppLogger;

public class PollingService extends Service {

    /**
     * Static, so it counts reconnect attempts for the life of the process rather than per service
     * instance.
     */
    private static int i = 0;

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        AppLogger.infoTagged("JPushInterface", "Polling...");
        checkPushConnection();
        AlarmUtils.scheduleAlarm(this, 5, PollingService.class,"com.galnovia.jcnsyh.application.PollingService");
    }

    private void checkPushConnection() {
        if (!JPushInterface.getConnectionState(getApplicationContext())) {
            JPushInterface.init(getApplicationContext());
            i++;
            AppLogger.infoTagged("JPushInterface", "PushStopped times=" + i);
        }
        // Checked separately from the connection state, so a stopped push is resumed even when the
        // connection is up.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info("Service:onDestroy");
    }
}

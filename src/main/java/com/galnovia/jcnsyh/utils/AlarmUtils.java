/*
 * Schedules a one-shot start of a service at a wall-clock time delaySeconds from now. It uses the
 * most exact AlarmManager call the running API level offers.
 */
package com.galnovia.jcnsyh.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class AlarmUtils {

	/*
	 * Description:定时调用任务，不用启动一个线程
	 * @param:
	 * delaySeconds 延时秒数
	 * cls 启动服务名称
	 * actionName 等于在清单文件的action的name
	 * */

	@SuppressLint("NewApi")
	public static void scheduleAlarm(Context context, int delaySeconds, Class<?> cls, String actionName) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The explicit component and the action make up the PendingIntent's identity. Because the
		// request code is 0 and FLAG_UPDATE_CURRENT is set, calling again for the same service and
		// action replaces the earlier alarm instead of adding a second one.
		Intent systemService = new Intent(context, cls);
		systemService.setAction(actionName);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				systemService, PendingIntent.FLAG_UPDATE_CURRENT);

		SystemClock.elapsedRealtime();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// delaySeconds * 1000 is int arithmetic, so delays above 2147483 seconds wrap around.
			// From M onward this variant also fires during Doze idle.
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis()
							+ (delaySeconds * 1000), // 首次激活时间(距离当前系统时间)
					pendingIntent); // 提醒动作

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis()
							+ (delaySeconds * 1000), // 首次激活时间(距离当前系统时间)
					pendingIntent); // 提醒动作

		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis()
							+ (delaySeconds * 1000), // 首次激活时间(距离当前系统时间)
					pendingIntent); // 提醒动作
		}
	}
}

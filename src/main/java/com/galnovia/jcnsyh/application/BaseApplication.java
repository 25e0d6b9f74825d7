/*
 * Keeps a process-wide handle to the Application and a static stack of activities that callers
 * fill with addActivity, while the finish methods remove entries and call finish on them. The
 * stack is created lazily by addActivity, so every stack method except currentActivity expects at
 * least one addActivity call first.
 */
package com.galnovia.jcnsyh.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Stack;

public class BaseApplication extends Application {

    public static boolean enabled = true;

    private static BaseApplication instance;

    /**
     * Static, so one stack is shared across the process; its last element is the most recently
     * added activity.
     */
    private static Stack<Activity> activityStack;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 应用级上下文，供广播接收器、推送服务等没有界面的地方使用
     */
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 当前（最上层）的Activity，没有时为 null
     */
    public Activity currentActivity() {
        return (activityStack == null || activityStack.isEmpty()) ? null : activityStack.lastElement();
    }

    public Activity getTopActivity() {
        // Unlike currentActivity, this throws when the stack was never created or is empty.
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity
     */
    public void finishTopActivity() {
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // An activity that is not on the stack is still finished; remove simply finds nothing.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束某个class的Activity
     */
    public void finishActivitiesByClass(Class<?> cls) {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                // 移除后下一个元素前移到当前下标
                i--;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        int size = activityStack.size();
        // The size is read once and entries are finished without being removed, so indexes stay
        // valid during the loop; clear then empties the stack in one step.
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        // Any exception, such as from a stack that addActivity never created, is dropped.
        try {
            finishAllActivities();
        } catch (Exception e) {
        }
    }
}

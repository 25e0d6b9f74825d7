// Stand-in for the Tencent XG (信鸽) push SDK configuration: keeps the settings it is given.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    private static boolean huaweiDebug = false;

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("xg_push_sdk", Context.MODE_PRIVATE);
    }

    public static void setMiPushAppId(Context context, String appId) {
        prefs(context).edit().putString("mi_app_id", appId).apply();
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("mi_app_key", appKey).apply();
    }

    public static void setMzPushAppId(Context context, String appId) {
        prefs(context).edit().putString("mz_app_id", appId).apply();
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("mz_app_key", appKey).apply();
    }

    /**
     * This stub only stores the flag, while the XG SDK uses it to switch on delivery through the
     * phone maker's push channel.
     */
    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("other_push", enable).apply();
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void setHuaweiDebug(boolean debug) {
        huaweiDebug = debug;
    }

    public static boolean isHuaweiDebug() {
        return huaweiDebug;
    }
}

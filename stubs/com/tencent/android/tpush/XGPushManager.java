// Stand-in for the Tencent XG (信鸽) push SDK manager: a device token made once and kept, reported as XG does.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    /** Registers: the callback and the app's XGPushBaseReceiver both get the token. */
    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        SharedPreferences sp = XGPushConfig.prefs(context);
        if (sp.getString("token", null) == null) {
            sp.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        final String token = sp.getString("token", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
                context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                        .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
            }
        });
    }
}

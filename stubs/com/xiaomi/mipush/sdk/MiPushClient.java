// Stand-in for the Xiaomi push (小米推送) SDK client: a regId made once and kept, reported as MiPush does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    /** The app's PushMessageReceiver gets the "register" command result. */
    public static void registerPush(Context context, String appID, String appToken) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("mipush_sdk", Context.MODE_PRIVATE);
        ArrayList<String> args = new ArrayList<>();
        long resultCode = 0;
        String reason = null;
        if (appID == null || appID.length() == 0 || appToken == null || appToken.length() == 0) {
            resultCode = 70000001;
            reason = "appId or appKey is empty";
        } else {
            if (sp.getString("regId", null) == null) {
                // Unlike MiPush, whose server assigns the regId, this stub makes a random
                // 32-hex-digit one on the device and keeps it in preferences, so every later call
                // reports the same id.
                sp.edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            args.add(sp.getString("regId", null));
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_COMMAND)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, args)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, resultCode)
                .putExtra(PushMessageReceiver.EXTRA_REASON, reason));
    }
}

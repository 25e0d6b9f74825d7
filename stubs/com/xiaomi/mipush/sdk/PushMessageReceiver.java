// Stand-in for the Xiaomi push (小米推送) SDK receiver base: turns the platform's broadcasts into the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "message_type";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_ARGUMENTS = "command_arguments";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_REASON = "reason";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ALIAS = "alias";
    public static final int KIND_PASS_THROUGH = 1;
    public static final int KIND_NOTIFICATION_ARRIVED = 2;
    public static final int KIND_NOTIFICATION_CLICKED = 3;
    public static final int KIND_COMMAND = 4;

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);

    @Override
    public final void onReceive(Context context, Intent intent) {
        int kind = intent.getIntExtra(EXTRA_KIND, 0);
        if (kind == KIND_COMMAND) {
            MiPushCommandMessage cmd = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                    intent.getStringArrayListExtra(EXTRA_ARGUMENTS), intent.getLongExtra(EXTRA_RESULT_CODE, 0),
                    intent.getStringExtra(EXTRA_REASON));
            if (MiPushClient.COMMAND_REGISTER.equals(cmd.getCommand())) {
                onReceiveRegisterResult(context, cmd);
            }
            onCommandResult(context, cmd);
            return;
        }
        MiPushMessage msg = new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_TOPIC), intent.getStringExtra(EXTRA_ALIAS));
        if (kind == KIND_PASS_THROUGH) {
            onReceivePassThroughMessage(context, msg);
        } else if (kind == KIND_NOTIFICATION_ARRIVED) {
            onNotificationMessageArrived(context, msg);
        } else if (kind == KIND_NOTIFICATION_CLICKED) {
            onNotificationMessageClicked(context, msg);
        }
    }
}

// Stand-in for the Huawei push (华为推送) receiver base: turns the platform's broadcasts into the callbacks.
package com.huawei.hms.support.api.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_PUSH_STATE = "push_state";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_NOTIFY_ID = "pushNotifyId";
    private static final String TAG = "HuaweiPushReceiver";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        byte[] tokenBytes = intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN);
        String token = tokenBytes != null ? new String(tokenBytes) : "";
        if (ACTION_REGISTRATION.equals(action)) {
            onToken(context, token, extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG_DATA);
            extras.putString("deviceToken", token);
            onPushMsg(context, msg != null ? msg : new byte[0], extras);
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.valueOf(intent.getStringExtra(EXTRA_EVENT)), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
        Log.i(TAG, "token received");
    }

    /** Returns whether the message was fully handled; by default it goes on to the token form. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        onPushMsg(context, msg, bundle != null ? bundle.getString("deviceToken") : null);
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
        Log.i(TAG, "message received, " + msg.length + " bytes");
    }

    /** A notification that was opened or whose button was tapped is taken off the bar. */
    public void onEvent(Context context, Event event, Bundle extras) {
        if ((event == Event.NOTIFICATION_OPENED || event == Event.NOTIFICATION_CLICK_BTN) && extras != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int id = extras.getInt(EXTRA_NOTIFY_ID, 0);
            if (nm != null && id != 0) {
                nm.cancel(id);
            }
        }
    }

    public void onPushState(Context context, boolean pushState) {
        Log.i(TAG, "push state " + pushState);
    }
}

// Stand-in for the GeTui (个推) SDK GTIntentService: turns the platform's start intents into the callbacks.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_ONLINE = "onlineState";
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final int ACTION_MESSAGE_DATA = 10001;
    public static final int ACTION_CLIENT_ID = 10002;
    public static final int ACTION_ONLINE_STATE = 10007;
    public static final int ACTION_SERVICE_PID = 10008;
    public static final int ACTION_COMMAND_RESULT = 10006;
    public static final int ACTION_NOTIFICATION_ARRIVED = 10011;
    public static final int ACTION_NOTIFICATION_CLICKED = 10012;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Context context = getApplicationContext();
            int action = intent.getIntExtra(EXTRA_ACTION, 0);
            switch (action) {
                case ACTION_MESSAGE_DATA:
                    onReceiveMessageData(context, new GTTransmitMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                            intent.getByteArrayExtra(EXTRA_PAYLOAD)));
                    break;
                case ACTION_CLIENT_ID:
                    onReceiveClientId(context, intent.getStringExtra(EXTRA_CLIENT_ID));
                    break;
                case ACTION_ONLINE_STATE:
                    onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_ONLINE, false));
                    break;
                case ACTION_SERVICE_PID:
                    onReceiveServicePid(context, intent.getIntExtra(EXTRA_PID, 0));
                    break;
                case ACTION_COMMAND_RESULT:
                    // This stub passes a bare GTCmdMessage that holds only the action code, while
                    // the SDK passes typed subclasses such as tag or alias results.
                    onReceiveCommandResult(context, new GTCmdMessage(action));
                    break;
                case ACTION_NOTIFICATION_ARRIVED:
                case ACTION_NOTIFICATION_CLICKED:
                    GTNotificationMessage msg = new GTNotificationMessage(intent.getStringExtra(EXTRA_TITLE),
                            intent.getStringExtra(EXTRA_CONTENT));
                    if (action == ACTION_NOTIFICATION_ARRIVED) {
                        onNotificationMessageArrived(context, msg);
                    } else {
                        onNotificationMessageClicked(context, msg);
                    }
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Handles MiPush callbacks. Pass-through messages and arrived notifications both go through
 * handleMessage, which splits, deduplicates and announces the content. Because the dedup list is
 * shared, one id delivered both ways is spoken only once. Command results record the registration
 * id, alias, account, topic and accept-time window in instance fields. Only a successful register
 * result publishes the id to AppConfig2.xiaomiRegId.
 */
package com.galnovia.jcnsyh.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.SoundPlayer;
import com.galnovia.jcnsyh.utils.TTSUtils;

import java.util.List;

public class XiaomiPushRevicer extends PushMessageReceiver {
    private String logTag="XMPush";
    /**
     * regId is copied into AppConfig2 on registration. The other fields below are assigned in this
     * class but not read here.
     */
    private String regId;
    private String topic;
    private String alias;
    private String account;
    private String acceptTimeStart;
    private String acceptTimeEnd;
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(logTag,
                "onReceivePassThroughMessage is called. " + message.toString());
        handleMessage(message);
    }

    private void handleMessage(MiPushMessage message) {
        String data = message.getContent();
        // For example, content "7-Order paid" gives id "7" and text "Order paid". The text is
        // spoken only if "7" is not among the last 300 ids.
        String[] params = PushMessageHelper.splitPair(data);
        if (PushMessageHelper.markSeen(params[0])) {
            SoundPlayer.play(BaseApplication.getInstance().getContext(), R.raw.qian, 4);
            TTSUtils.getInstance(BaseApplication.getInstance().getContext()).speak(params[1]);
        }
        // Topic takes precedence: a message that carries both a topic and an alias updates only
        // the topic field.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }



    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

        Log.v(logTag, "onNotificationMessageClicked is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(logTag,
                "onNotificationMessageArrived is called. " + message.toString());
        handleMessage(message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(logTag, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or shorter argument list leaves the missing arguments as null, so a field can be
        // set to null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        // A result code of 0 means success, and only then are fields updated. A failure only
        // builds a local log string with the code and the reason.
        if (message.getResultCode() == 0) {
            if ("register".equals(command)) {
                regId = cmdArg1;
            } else if ("set-alias".equals(command)) {
                alias = cmdArg1;
            } else if ("unset-alias".equals(command)) {
                alias = cmdArg1;
            } else if ("set-account".equals(command)) {
                account = cmdArg1;
            } else if ("unset-account".equals(command)) {
                account = cmdArg1;
            } else if ("subscribe-topic".equals(command)) {
                topic = cmdArg1;
            } else if ("unsubscibe-topic".equals(command)) {
                topic = cmdArg1;
            } else if ("accept-time".equals(command)) {
                // The accept-time command carries two arguments, taken as the start and the end of
                // the window.
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            } else {
                log = message.getReason();
            }
        } else {
            log = message.getResultCode() + "," + message.getReason();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(logTag, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Any command other than "register" only has its reason logged, and no state changes.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                // This goes to a static field, overwriting any earlier registration id.
                AppConfig2.xiaomiRegId=regId;
                Log.v(logTag, "register success." + cmdArg1);
            } else {
                Log.v(logTag, "register fail.");
            }
        } else {
            Log.v(logTag, "register reason-->" + message.getReason());
        }
    }
}

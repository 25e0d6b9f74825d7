/*
 * Handles Tencent XG push callbacks. A shown notification and a pass-through text message are both
 * announced with a sound and TTS of their content, with no id deduplication. A successful
 * registration stores the token in AppConfig2.xgToken and resets CommonAction. Clicking a
 * notification clears all notifications and opens the home screen through Navigator. Tag and
 * unregister results, and any "key" value in the custom JSON content, are only logged.
 */
package com.galnovia.jcnsyh.receiver;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.SoundPlayer;
import com.galnovia.jcnsyh.utils.TTSUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    private boolean debugEnabled = false;
    /**
     * This is created once per receiver instance from the application object, and is used only to
     * open the home screen after a click.
     */
    private Navigator dataStore;

    public MessageReceiver() {
        dataStore = new Navigator(BaseApplication.getInstance());
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
        // If either argument is null, nothing is played or spoken.
        if (context == null || message == null) {
            return;
        }
        // Unlike the other receivers, this path does not use PushMessageHelper, so repeated
        // content is spoken each time it is shown.
        SoundPlayer.play(BaseApplication.getInstance().getContext(), R.raw.qian, 4);
        TTSUtils.getInstance(BaseApplication.getInstance().getContext()).speak(message.getContent());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Result code 0 is treated as success and logs empty text; any other code is logged as its
        // number.
        if (errorCode == 0) {
            text = "";
        } else {
            text = "" + errorCode;
        }
        AppLogger.infoTagged("TPush", text);

    }

    // 手动添加tag后的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The logged text is a quote mark followed by the tag name. On failure the code is
            // appended directly, so tag "vip" with code 3 logs "vip3 with a leading quote mark.
            text = "\"" + tagName + "";
        } else {
            text = "\"" + tagName + ""
                    + errorCode;
        }
        AppLogger.infoTagged("TPush", text);
    }

    // 手动删除tag后的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "";
        } else {
            text = "\"" + tagName + ""
                    + errorCode;
        }
        AppLogger.infoTagged("TPush", text);

    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        AppLogger.debugTagged("", "+++++++++++++++ 通知被点击 跳转到指定页面。");
        //清空消息
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one that was
        // clicked.
        notificationManager.cancelAll();

        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action type 0 (a click) opens the home screen. Type 2 only sets the log text. Any other
        // type leaves the text empty.
        if (message.getActionType() == 0) {
            // 通知在通知栏被点击
            text = "" + message;
            dataStore.openHome();

        } else if (message.getActionType() == 2) {
            // 通知被清除
            text = "" + message;
        }

        // 获取自定义key-value
        toastIfDebug(context, "" + message.toString());
        // Only the "key" field of the custom JSON is read. A JSONException is printed, and the
        // method continues to the final log.
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);

                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    AppLogger.infoTagged("TPush", "get custom value:" + value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppLogger.infoTagged("TPush", text);

    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "";
            // The token and the CommonAction reset happen only when errorCode is 0. A failure only
            // logs the message and the code.
            AppConfig2.xgToken = message.getToken();
            CommonAction.getInstance().reset();

        } else {
            text = message + "" + errorCode;
        }
        AppLogger.infoTagged("TPush", text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // The sound and speech happen before any parsing or logging, so a malformed custom content
        // cannot stop the announcement.
        SoundPlayer.play(BaseApplication.getInstance().getContext(), R.raw.qian, 4);
        TTSUtils.getInstance(BaseApplication.getInstance().getContext()).speak(message.getContent());
        String text = "" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);

                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    AppLogger.infoTagged("TPush", "get custom value:" + value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppLogger.infoTagged("", "");
        AppLogger.infoTagged("TPush", text);
    }

    /**
     * debugEnabled starts false and nothing in this class sets it, so this method shows no toast.
     */
    private void toastIfDebug(Context context, String t) {
        if (debugEnabled) {
            ToastUtils.show(context, t);
        }
    }
}

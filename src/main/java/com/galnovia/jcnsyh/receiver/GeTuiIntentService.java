/*
 * Handles callbacks from the GeTui push service. A pass-through payload is decoded to text and
 * split into an id and the text to speak. If that id has not been seen recently, the app plays a
 * sound and reads the text aloud through TTS. The client id the SDK reports is kept in
 * AppConfig2.clientId. The remaining callbacks do nothing.
 */
package com.galnovia.jcnsyh.receiver;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.SoundPlayer;
import com.galnovia.jcnsyh.utils.TTSUtils;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        byte[] payload = msg.getPayload();

        if (payload == null) {
            Log.e("GTIntentService", "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            Log.d("GTIntentService", "receiver payload = " + data);

            // For example, "42-Payment received" yields id "42" and text "Payment received". A
            // payload with no hyphen yields an empty text, so TTS is asked to speak "".
            String[] params = PushMessageHelper.splitPair(data);
            // The list of recent ids is static and shared with the Huawei and Xiaomi receivers. An
            // id already announced by any of them, and still among the last 300, is skipped
            // silently here.
            if (PushMessageHelper.markSeen(params[0])) {
                SoundPlayer.play(BaseApplication.getInstance().getContext(), R.raw.qian, 4);
                TTSUtils.getInstance(BaseApplication.getInstance().getContext()).speak(params[1]);
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // Each new client id overwrites the previous static value.
        AppConfig2.clientId = clientid;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             GTNotificationMessage msg) {

    }
}

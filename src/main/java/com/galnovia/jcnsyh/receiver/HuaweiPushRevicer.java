/*
 * Handles HMS push callbacks. Pass-through messages arrive as JSON whose "content" field holds
 * "id-text". That text is deduplicated and announced with a sound and TTS, the same way as in the
 * other receivers. The token from the Bundle form of onToken is saved to AppConfig2.huaweiToken.
 * Every callback calls showToast, which shows nothing while debug is false.
 */
package com.galnovia.jcnsyh.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.SoundPlayer;
import com.galnovia.jcnsyh.utils.TTSUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;

import org.json.JSONObject;

public class HuaweiPushRevicer extends PushReceiver {

    private static String TAG="";
    private boolean debug=false;
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        showToast("onEvent"+event+" Bundle " + extras,context);

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Malformed JSON, or any other exception in the announcing block, is caught and
            // printed. The super call below still runs in that case.
            JSONObject jsonObject = new JSONObject(new String(msg));
            // A missing "content" field gives "", which splits into id "" and text "". So an empty
            // id is announced once and then deduplicated like any other id.
            String data = jsonObject.optString("content");
            String[] params = PushMessageHelper.splitPair(data);
            if (PushMessageHelper.markSeen(params[0])) {
                SoundPlayer.play(BaseApplication.getInstance().getContext(), R.raw.qian, 4);
                TTSUtils.getInstance(BaseApplication.getInstance().getContext()).speak(params[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned value always comes from the superclass, whether or not the message was
        // announced.
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        showToast("onPushMsg"+new String(msg)+" arg2 "+token,context);
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        showToast("onPushState"+pushState,context);
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // Only this overload stores the token; the two-argument onToken below just logs and toasts
        // it.
        AppConfig2.huaweiToken=token;
        Log.i(TAG,"get token: end" + " code=" + token);
        showToast(" onToken"+token+"bundke "+extras,context);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        Log.i(TAG,"get token: end" + " code==" + token);
        showToast(" onToken"+token,context);
    }


    public void showToast(final String text, final Context context) {
        if(debug){

            // The toast is shown from a new thread. Looper.prepare gives that thread a message
            // queue, and Looper.loop then keeps the thread processing it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();
                    ToastUtils.show(context, text ) ;
                    Looper.loop() ;
                }
            }).start() ;
        }

    }
}

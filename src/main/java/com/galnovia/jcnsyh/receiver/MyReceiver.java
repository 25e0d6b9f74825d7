/*
 * Handles JPush broadcasts, acting only on custom messages. The payload is split into an id and a
 * text, and a sound is played and the text spoken only when PushMessageHelper.markSeen returns
 * true for that id.
 */
package com.galnovia.jcnsyh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.utils.SoundPlayer;
import com.galnovia.jcnsyh.utils.TTSUtils;

/**
 * 极光推送的接收器：自定义消息（"消息id-播报内容"）与其他推送通道一样去重后提示音并语音播报。
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any other JPush action is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);
		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		// The first part of the split pair is used as the message id and the second part as the
		// text to speak.
		String[] params = PushMessageHelper.splitPair(bundle.getString(JPushInterface.EXTRA_MESSAGE));
		if (PushMessageHelper.markSeen(params[0])) {
			SoundPlayer.play(BaseApplication.getInstance().getContext(), R.raw.qian, 4);
			TTSUtils.getInstance(BaseApplication.getInstance().getContext()).speak(params[1]);
		}
	}
}

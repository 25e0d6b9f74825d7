package com.galnovia.jcnsyh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reacts to broadcasts only by reading the intent's extras; nothing else happens.
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getExtras();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
}

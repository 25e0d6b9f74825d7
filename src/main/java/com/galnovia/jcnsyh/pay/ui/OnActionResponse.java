/*
 * Single-method callback that is handed the Intent of a matching broadcast.
 */
package com.galnovia.jcnsyh.pay.ui;

import android.content.Intent;

/**
 * 收到指定广播时的回调
 */
public interface OnActionResponse {

	void onResponse(Intent intent);
}

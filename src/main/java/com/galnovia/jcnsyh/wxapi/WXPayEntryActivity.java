/*
 * Receives the WeChat SDK's callback intent and lets the shared API object dispatch it to onReq or
 * onResp. Each of those paths closes the page, and a pay result is first reported to PayUtils.
 */
package com.galnovia.jcnsyh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果页：微信付款结束后按包名打开本页，结果交给收银台
 * （PayUtils.notifyResult，请求码 1：65536 成功，131072 失败或取消）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the newest callback when the activity is reused.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		// When handleIntent returns false, the intent was not dispatched and the page closes
		// without a callback.
		if (!AppConfig2.wxApi.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests arriving through this page are not handled; the page just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Only a pay response is passed on. errCode 0 counts as success, and any other code,
			// cancel included, counts as failure.
			PayUtils.notifyResult(1, resp.errCode == 0 ? 65536 : 131072);
		}
		finish();
	}
}

/*
 * Starts WeChat, Alipay or UnionPay web payments and reports the outcome through one static
 * callback. Callers register a PayCallback with setResultCallback before starting a payment. Each
 * payment path then calls notifyResult with request code 1, 2 or 3 respectively. notifyResult
 * fires at most once per registration because it clears the callback, so later results, or results
 * arriving with no callback set, are dropped.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.galnovia.jcnsyh.pay.alipay.PayResult;
import com.galnovia.jcnsyh.uicommon.web.ui.UnionWebViewAty;

import java.util.Map;

public class PayUtils {
	
	public static int pendingRequestCode = -1;
	public static int pendingResultCode = -1;
	public static Bundle pendingBundle = null;
	
	public static abstract class PayCallback {
		public abstract void onResult(int requestCode, int resultCode);
	}
	
	private static PayCallback resultCallback = null;
	public static void setResultCallback(PayCallback callback) {
		resultCallback = callback;
	}
	public static void notifyResult(int requestCode, int resultCode) {
		if (resultCallback != null) {
			resultCallback.onResult(requestCode, resultCode);
			resultCallback = null;
		}
	}
	
	/**
	 * 调用微信支付
	 * */
	public static void sendWxPay(Bundle bundle) {
		// Every field except packageValue and extData comes from the bundle keys appid, partnerid,
		// prepayid, noncestr, timestamp and sign. A missing key leaves that field null.
		PayReq req = new PayReq();
		req.appId = bundle.getString("appid");
		req.partnerId = bundle.getString("partnerid");
		req.prepayId = bundle.getString("prepayid");
		req.nonceStr = bundle.getString("noncestr");
		req.timeStamp = bundle.getString("timestamp");
		req.packageValue = "Sign=WXPay";
		req.sign = bundle.getString("sign");
		req.extData	= "app data";
		Log.i("wxPay", "bundle=" + bundle.toString());
		IWXAPI api = AppConfig2.wxApi;
		boolean result = api.sendReq(req);
		Log.i("wxPay", "result=" + result);
		// 未能调起微信（未安装等）即支付失败；调起后结果由 wxapi.WXPayEntryActivity 交回
		if (!result) {
			notifyResult(1, 131072);
		}
	}
	
	/*
	 * 跳转支付宝客户端支付
	 */
	public static void payAlipay(final Activity activity, final String orderInfo) {
		// payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result is
		// posted back with runOnUiThread, so the callback runs on the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				final Map<String, String> result = alipay.payV2(orderInfo, true);

				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PayResult payResult = new PayResult(result);
						payResult.parse();
						
						String resultStatus = payResult.getResultStatus();

						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							// A status of 9000 reports 65536; every other status, including null,
							// reports 131072.
							notifyResult(2, 65536);

						} else {
							notifyResult(2, 131072);
						}
					}
				});
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/*
	 * 解析银联下单返回内容并跳转网页支付
	 */
	public static void startUnionPay(Activity activity, String resp) {
		try {
			// Parses an HTML form. action is the text after action=" through the first ".do".
			// ordPayReq is the first value=" field after the action, up to "/><. signData runs
			// from the next value=" to the last "/><. For example, action="X.do"><input
			// value="A"/><input value="B"/> yields the url X.do?ordPayReq=A&signData=B.
			String action = resp.substring(resp.indexOf("action=\"") + 8,
					resp.indexOf(".do") + 3);
			String temp = resp.substring(resp.indexOf(action) + action.length(),
					resp.length());
			String ordPayReq = temp
					.substring(temp.indexOf("value=\"") + 7, temp.indexOf("\"/><"));
			temp = temp.substring(temp.indexOf(ordPayReq) + ordPayReq.length(),
					temp.length());
			String signData = temp
					.substring(temp.indexOf("value=\"") + 7, temp.lastIndexOf("\"/><"));

			String url = action+"?ordPayReq="+ordPayReq+"&signData="+signData;

			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("action", action);
			bundle.putString("ordPayReq", ordPayReq);
			bundle.putString("signData", signData);
			bundle.putBoolean("isunion", true);
			bundle.putString("title", "银联支付");

			Intent intent = new Intent(activity, UnionWebViewAty.class);
			intent.putExtras(bundle);
			// If any marker is missing, substring throws, no page opens and the payment fails.
			activity.startActivity(intent);

		} catch (Exception e) {
			notifyResult(3, 131072);
		}
	}

}

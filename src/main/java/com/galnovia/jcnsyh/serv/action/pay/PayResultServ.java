/*
 * Turns payment outcomes into screens. getNoCashmoneyPayResult submits a payment that needs no
 * cash and reports "success" or "fail" to a callback. resultFromNoCashmoney and resultFromUntion
 * treat the string "success" as success and anything else as failure, then both call showResult.
 * showResult reads the shared static PayServ.payData, so that bundle must be set before a result
 * arrives. On success it closes every PayActivity; on failure it broadcasts to the pay screen and
 * leaves it open.
 */
package com.galnovia.jcnsyh.serv.action.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.mmbcard.ui.ChargeCardSuccess;
import com.galnovia.jcnsyh.pay.ui.PayActivity;
import com.galnovia.jcnsyh.pay.ui.PayFinishActivity;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONObject;

/**
 * 支付结果Serv：无现金支付的提交，以及各支付方式结果的展示
 */
public class PayResultServ extends BaseServ {

	/** 支付成功 */
	private static final int PAY_SUCCESS = 65536;
	/** 支付失败 */
	private static final int PAY_FAIL = 131072;

	public PayResultServ(Context context) {
		super(context);
	}

	/**
	 * 无需现金支付（电子钱包、积分、红包全额抵扣）：提交支付，凭 bundle 中支付密码校验得到的 payAuthId，
	 * 结果 "success" / "fail" 交给 back
	 */
	public void getNoCashmoneyPayResult(int payTarget, String orderTradeNo, Bundle bundle, final ValueCallback<String> back) {
		// payAuthId is read with "" as the default, so a bundle without a verified password id
		// still sends the request, with an empty payAuthId.
		String url = UrlUtils.getInstance().payNoCash() + "?orderTradeNo=" + orderTradeNo
				+ "&payTarget=" + payTarget + "&payAuthId=" + bundle.getString("payAuthId", "") + "&appType=ANDROID";
		mHttpServ.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				setReceiveValue(back, "success");
			}

			@Override
			public void error(int what, int code, String msg) {
				// The base class's error handling runs first, then the caller is told "fail".
				super.error(what, code, msg);
				setReceiveValue(back, "fail");
			}
		});
	}

	/**
	 * 无需现金支付的结果
	 */
	public void resultFromNoCashmoney(int payTarget, String payResult) {
		// Any value other than exactly "success", null included, counts as failure, because
		// "success".equals(null) is false.
		showResult(payTarget, "success".equals(payResult));
	}

	/**
	 * 第三方（银联网页、支付宝、微信）支付的结果："success" 成功，其余（"timeout"、"fail"、取消）失败
	 */
	public void resultFromUntion(int payTarget, String result) {
		showResult(payTarget, "success".equals(result));
	}

	/**
	 * 成功：关闭支付界面，联名卡开卡/充值进入充值成功页，其余进入支付完成页；
	 * 失败：进入支付完成页显示失败，返回后支付界面的按钮恢复可用，可重新支付。
	 */
	private void showResult(int payTarget, boolean success) {
		Bundle data = PayServ.payData;
		Intent intent;
		// Only a successful member card payment goes to ChargeCardSuccess. A failed member card
		// payment falls through to the shared finish page like every other target.
		if (success && payTarget == PayServ.TARGET_MEMBERCARD) {
			intent = new Intent(mContext, ChargeCardSuccess.class);
			intent.putExtra("type", 0);
		} else {
			// 支付完成页从 PayUtils.pendingBundle 取本次支付数据
			PayUtils.pendingBundle = data;
			intent = new Intent(mContext, PayFinishActivity.class);
			intent.putExtra("payResult", success ? PAY_SUCCESS : PAY_FAIL);
			intent.putExtra("payTarget", payTarget);
			// When payData is null, payWay falls back to 0 instead of failing on the lookup.
			intent.putExtra("payWay", data == null ? 0 : data.getInt("payWay"));
		}
		if (success) {
			// Success closes every open PayActivity at once, so back navigation from the result
			// page skips the finished payment.
			BaseApplication.getInstance().finishActivitiesByClass(PayActivity.class);
		} else {
			// A failure leaves the pay screen open and notifies it through a broadcast whose
			// action is the PayActivity class name.
			mContext.sendBroadcast(new Intent("com.galnovia.jcnsyh.pay.ui.PayActivity"));
		}
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}
}

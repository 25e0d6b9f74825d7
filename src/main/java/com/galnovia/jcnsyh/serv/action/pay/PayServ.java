/*
 * Prepares and starts payments. Three builders produce the pay screen's extras: payTarget and
 * orderTradeNo, noCashmoneyPay set when the cash amount is at most 0, and the serialized bean for
 * bill and member card targets. getTicketShowData fetches an order and turns it into a Bundle of
 * names and amounts. allPayWays either opens the password check for no-cash payment, or requests
 * an order from the server and hands its orderInfo to the chosen payment channel, routing the
 * outcome to PayResultServ. The static payData is the state it shares with PayResultServ.
 */
package com.galnovia.jcnsyh.serv.action.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.widget.Button;

import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.model.pay.BillPayBean;
import com.galnovia.jcnsyh.model.pay.VIPPayBean;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付Serv：组织支付界面（pay/ui/PayActivity）所需数据，发起支付
 */
public class PayServ extends BaseServ {

	/** 支付目标：商品订单 */
	public static final int TARGET_TICKET = 256;
	/** 支付目标：联名卡开卡、充值 */
	public static final int TARGET_MEMBERCARD = 512;
	/** 支付目标：优惠买单 */
	public static final int TARGET_BILL = 768;

	/** 校验支付密码的请求码，结果回到支付界面 */
	public static final int REQUEST_PAY_PASSWORD = 101;

	/**
	 * 当前这笔支付的数据（支付界面的 extras），支付结果界面从这里取用
	 */
	public static Bundle payData = null;

	public PayServ(Context context) {
		super(context);
	}

	/**
	 * 商品订单支付界面的数据
	 *
	 * @param needValue 需现金支付的金额，为 0 时无需现金支付
	 */
	public Bundle getTicketPayNeedData(String orderTradeNo, double needValue, String orderCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("payTarget", TARGET_TICKET);
		bundle.putString("orderTradeNo", orderTradeNo);
		bundle.putString("orderCode", orderCode);
		// The cash flag uses <= 0, so 0 or a negative amount marks the order as no-cash, while
		// 0.01 still requires a cash channel.
		bundle.putBoolean("noCashmoneyPay", needValue <= 0);
		return bundle;
	}

	/**
	 * 优惠买单支付界面的数据
	 */
	public Bundle getBillPayNeedData(BillPayBean bean) {
		Bundle bundle = new Bundle();
		bundle.putInt("payTarget", TARGET_BILL);
		bundle.putString("orderTradeNo", bean.orderTradeNo);
		bundle.putSerializable("billPayData", bean);
		// As with tickets, the bill needs no cash when cashPayMoney is 0 or below; the whole bean
		// also travels under "billPayData" for display.
		bundle.putBoolean("noCashmoneyPay", bean.cashPayMoney <= 0);
		return bundle;
	}

	/**
	 * 联名卡开卡、充值支付界面的数据
	 */
	public Bundle getMembercardPayNeedData(VIPPayBean bean) {
		Bundle bundle = new Bundle();
		bundle.putInt("payTarget", TARGET_MEMBERCARD);
		bundle.putString("orderTradeNo", bean.orderTradeNo);
		bundle.putSerializable("vipPayData", bean);
		// For member cards the flag comes from needCashAmt, and the bean travels under
		// "vipPayData".
		bundle.putBoolean("noCashmoneyPay", bean.needCashAmt <= 0);
		return bundle;
	}

	/**
	 * 商品订单的显示数据：shopName、orderName 及各项金额（totalMoney、bonusMoney、pfBonusMoney、
	 * scoreMoney、virtualMoney、cashMoney）
	 */
	public void getTicketShowData(String orderTradeNo, final ValueCallback<Bundle> back) {
		String url = UrlUtils.getInstance().getOrderByTradeNo() + "?orderTradeNo=" + orderTradeNo;
		mHttpServ.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				// The bundle is created before the try, so if a field fails to parse, the keys put
				// before the failure are kept and the callback still receives a partly filled
				// bundle.
				Bundle bundle = new Bundle();
				try {
					bundle.putString("shopName", getValue(data, "shopName"));
					bundle.putString("orderName", getValue(data, "orderName"));
					bundle.putDouble("totalMoney", getValue(0.0, data, "totalMoney"));
					bundle.putDouble("bonusMoney", getValue(0.0, data, "bonusMoney"));
					bundle.putDouble("pfBonusMoney", getValue(0.0, data, "pfBonusMoney"));
					bundle.putDouble("scoreMoney", getValue(0.0, data, "scoreMoney"));
					bundle.putDouble("virtualMoney", getValue(0.0, data, "virtualMoney"));
					bundle.putDouble("cashMoney", getValue(0.0, data, "cashMoney"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setReceiveValue(back, bundle);
			}
		});
	}

	/**
	 * 发起支付
	 *
	 * @param payWay 0 无需现金支付（先校验支付密码，结果以请求码 101 回到支付界面），
	 *               1 微信，2 支付宝，3 银联
	 * @param pay    支付按钮，下单失败时恢复可用
	 */
	public void allPayWays(final int payWay, final int payTarget, String orderTradeNo, final Button pay) {
		// For no-cash payment there is no network call here: the password screen opens for a
		// result with code 101 and the method returns. mContext must be an Activity for this cast
		// to work.
		if (payWay == 0) {
			((Activity) mContext).startActivityForResult(
					new Intent(mContext, CheckPhonePasswrodActivity.class), REQUEST_PAY_PASSWORD);
			return;
		}
		String url = UrlUtils.getInstance().payOrder() + "?orderTradeNo=" + orderTradeNo
				+ "&payWay=" + payWay + "&payTarget=" + payTarget + "&appType=ANDROID";
		mHttpServ.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				// The result callback is registered before handlePayment starts the channel, so it
				// is in place when PayUtils reports the outcome.
				PayUtils.setResultCallback(new PayUtils.PayCallback() {
					@Override
					public void onResult(int requestCode, int resultCode) {
						// Result codes map to strings: 0x10000 gives "success", 0x20001 gives
						// "timeout", anything else gives "fail". Because resultFromUntion accepts
						// only "success", a timeout is shown as a failure too.
						String result = resultCode == 0x10000 ? "success" : (resultCode == 0x20001 ? "timeout" : "fail");
						new PayResultServ(mContext).resultFromUntion(payTarget, result);
					}
				});
				try {
					// orderInfo from the response is passed as it is to the chosen channel; if it
					// cannot be read, the pay button is made usable again so the user can retry.
					CommonAction.getInstance().handlePayment((Activity) mContext, payWay, getValue(data, "orderInfo"));
				} catch (JSONException e) {
					e.printStackTrace();
					pay.setEnabled(true);
				}
			}

			@Override
			public void error(int what, int code, String msg) {
				super.error(what, code, msg);
				// A failed order request also re-enables the button; on the success path this
				// method leaves the button alone.
				pay.setEnabled(true);
			}
		});
	}
}

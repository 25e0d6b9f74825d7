/*
 * Payment helpers for e-treasure purchases and withdrawals: one opens the phone pay-password check
 * from the top activity, the other brings the e-treasure home screen back to the front.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.app.Activity;
import android.content.Intent;

import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.base.actions.Navigator;

/**
 * e财富申购、提现的支付辅助
 */
public class PayHelper {

	/**
	 * 校验支付密码，结果以请求码 100 回到当前界面的 onActivityResult
	 */
	public static void verifyPayPassword() {
		new Navigator(BaseApplication.getInstance().getTopActivity()).openPhonePasswordCheck();
	}

	/**
	 * 查看申购详情：回到 e财富首页（关闭其上的申购界面），首页重新加载余额和持有产品
	 */
	public static void openPayDetail() {
		Activity activity = BaseApplication.getInstance().getTopActivity();
		Intent intent = new Intent(activity, EtreasureActivity.class);
		// CLEAR_TOP together with SINGLE_TOP closes the screens above an existing
		// EtreasureActivity and hands this intent to that instance rather than stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}

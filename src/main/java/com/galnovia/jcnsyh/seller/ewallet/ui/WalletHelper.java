/*
 * Wallet navigation from the top activity: leaving closes every open SellerEleWalletAty at once
 * through the application, and withdrawing opens the withdraw screen with the available balance.
 */
package com.galnovia.jcnsyh.seller.ewallet.ui;

import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.base.actions.Navigator;

/**
 * 商家钱包界面的跳转
 */
public class WalletHelper {

	/**
	 * 离开钱包：切换周/月时会叠起多个钱包界面，离开时一并关闭
	 */
	public static void onLeave() {
		BaseApplication.getInstance().finishActivitiesByClass(SellerEleWalletAty.class);
	}

	/**
	 * 提现
	 *
	 * @param availMoney 可提现余额
	 */
	public static void withdraw(double availMoney) {
		new Navigator(BaseApplication.getInstance().getTopActivity()).openWithdraw(availMoney);
	}
}

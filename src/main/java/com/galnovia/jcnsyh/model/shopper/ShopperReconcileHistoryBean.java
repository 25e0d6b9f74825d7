package com.galnovia.jcnsyh.model.shopper;

/**
 * 类名称：ShopperReconcileHistoryBean<br>
 */
public class ShopperReconcileHistoryBean {

	public String time;// 时间

	public String id;// 代码

	public String inMoney;// 收到款项

	public String outMoney;// 付款项

	/**
	 * Defaults to false, so a record reads as not settled until set.
	 */
	public boolean isOK;// 是否到账
}

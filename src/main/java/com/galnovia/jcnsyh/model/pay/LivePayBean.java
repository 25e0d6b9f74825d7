/*
 * Serializable utility-payment order carrying the total and the parts taken from red packets,
 * experience funds, platform packets and points, and the cash still needed.
 */
package com.galnovia.jcnsyh.model.pay;

import java.io.Serializable;

/**
 * 类名称：LivePayBean<br>
 * 类描述：生活支付<br>
 */
public class LivePayBean implements Serializable {

	public String paymentType;// 缴费类型
	/**
	 * 订单交易流水号
	 */
	public String orderTradeNo;
	/**
	 * 总金额
	 */
	public double totalAmt;
	/**
	 * 使用红包金额
	 */
	public double useRedAmt;
	/**
	 * 使用银联卡体验金
	 */
	public double useVaccAmt;
	/**
	 * 使用平台红包
	 */
	public double usePfRedAmt;
	/**
	 * 使用个人积分
	 */
	public double useIntegralAmt;
	/**
	 * 所需现金
	 */
	public double needCashAmt;

	public String imgUrl;
	public String name;

	public String number;
}

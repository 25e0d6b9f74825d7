package com.galnovia.jcnsyh.model.pay;

import java.io.Serializable;

/**
 * 类名称：VIPPayBean<br>
 * 类描述：vip支付<br>
 */
public class VIPPayBean implements Serializable {

	/**
	 * 订单交易流水号
	 */
	public String orderTradeNo;

	/**
	 * 账户类型 no 卡号
	 */
	public String accountNo;

	/**
	 * 卡种类代码
	 */
	public String cardCode;

	/**
	 * 卡等级
	 */
	public int cardLevel;

	/**
	 * 卡名称
	 */
	public String cardName;

	/**
	 * 充值金额
	 */
	public double amount;

	/**
	 * 赠送金额
	 */
	public double rewardAmt;

	/**
	 * 手续费
	 */
	public double scoreAmt;

	/**
	 * 总金额
	 */
	public double originalAmt;

	/**
	 * 所需现金
	 */
	public double needCashAmt;

	/**
	 * 使用红包金额
	 */
	public double bonusAmt;

	/**
	 * 商家端积分金额
	 */
	public double shopScoreAmt;

	/**
	 * 补贴使用金额
	 */
	public double subsidyAmt;

	/**
	 * 体验金抵扣金额
	 */
	public double vaccAmt;

	/**
	 * 平台红包金额
	 */
	public double pfBonusAmt;

	/**
	 * 商家编号
	 */
	public String shopCode;

	/**
	 * 商家名称
	 */
	public String shopName;

	/**
	 * 支付方式
	 */
	public String payType;

	/**
	 * 实付金额
	 */
	public double totalAmt;
}

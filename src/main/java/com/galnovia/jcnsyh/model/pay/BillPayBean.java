package com.galnovia.jcnsyh.model.pay;

import java.io.Serializable;

/**
 * 类名称：BillPayBean<br>
 * 类描述：对账付款<br>
 */
public class BillPayBean implements Serializable {
	/**
	 * 订单编号
	 */
	public String code;

	/**
	 * 商家编号
	 */
	public String shopCode;

	/**
	 * 商家名称
	 */
	public String shopName;

	/**
	 * 交易流水号
	 */
	public String orderTradeNo;

	/**
	 * 应付总金额
	 */
	public double totalAmt;

	/**
	 * 实付现金
	 */
	public double cashPayMoney;

	/**
	 * 实收手续费
	 */
	public double chargeMoney;

	/**
	 * 商家积分
	 */
	public double shopScoreAmt;

	/**
	 * 商家积分显示数字
	 */
	public int shopScoreNum;

	/**
	 * 使用体验金
	 */
	public double vaccAmt;

	/**
	 * 使用体验金金额(计算后)
	 */
	public double oldVaccAmt;

	/**
	 * 使用现金(配合体验金使用)
	 */
	public double oldCashAmt;

	/**
	 * 使用红包金额
	 */
	public double bonusAmt;

	/**
	 * 使用个人积分
	 */
	public double useIntegralAmount;

	/**
	 * 使用银联补贴
	 */
	public double subsidyAmt;

	/**
	 * 商家状态
	 */
	public String shopCurrentStatus;

	/**
	 * 补贴类型
	 */
	public String subsidyType;

	/**
	 * 商家折扣
	 */
	public double discount;

	/**
	 * 折扣金额
	 */
	public double discountAmt;

	/**
	 * 平台红包金额
	 */
	public double pfBonusAmt;

}

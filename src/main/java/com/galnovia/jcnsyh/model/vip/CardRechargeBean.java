package com.galnovia.jcnsyh.model.vip;

import java.io.Serializable;

/**
 * 类名称：CardRechargeBean<br>
 * 类描述：充值<br>
 */
public class CardRechargeBean implements Serializable {

	/**
	 * 充值方式
	 */
	public String deposit_type;

	/**
	 * 方式--文本
	 */
	public String deposit_type_value;

	/**
	 * 充值金额
	 */
	public double charge_amt;

	/**
	 * 卡种类代码
	 */
	public String card_code;

	/**
	 * 卡名称
	 */
	public String card_name;

	/**
	 * 卡等级
	 */
	public int card_level;

	/**
	 * 手续费比例
	 */
	public double interest_rate;

	/**
	 * 补贴使用比例
	 */
	public double subsidy_rate;

	/**
	 * 赠送比例
	 */
	public double reward_amt;

	/**
	 * 折扣比例
	 */
	public double discount_rate;

	/**
	 * 体验期限
	 */
	public int amt_hold_days;
}

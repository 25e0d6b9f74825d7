/*
 * Serializable holder of one merchant member card, with public string fields that are set and read
 * directly.
 */
package com.galnovia.jcnsyh.seller.vip.bean;

import java.io.Serializable;

/**
 * 商户会员卡，会员卡列表传给编辑界面（VipCardAddAty）
 */
public class VipCardBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String cardCode;
	/** 卡等级代码 */
	public String cardLevel;
	/** 卡等级名称 */
	public String cardType;
	/** 折扣（折） */
	public String discount;
	/** 起存金额 */
	public String chargeAmt;
	/** 开卡赠送金额 */
	public String rewardAmt;
	/** 消费赠送金额 */
	public String conRewardAmt;
	/** 消费赠送积分 */
	public String conRewardScore;
	/** 累计消费金额 */
	public String consumeTotalMoney;
	public String cardSummary;
}

/*
 * Serializable holder for one joint-card consumption transaction. The money values (consumption,
 * paid, discount and balance) are strings, while discount_rate is a double, so only the rate is
 * ready for arithmetic. shopCode has a getter but no setter, consumeCode has a setter but no
 * getter, and rewardMsg is a public field set directly.
 */
package com.galnovia.jcnsyh.model;

import java.io.Serializable;

/**
 * 联名卡消费交易（扫码支付确认、交易详情）
 */
public class TransactionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accountNo;
	private String shopCode;
	private String shopName;
	/** 消费金额 */
	private String consumption_amt;
	/** 实付金额 */
	private String reality_amt;
	/** 折扣率，如 0.85 */
	private double discount_rate;
	/** 优惠金额 */
	private String fav_amt;
	/** 卡余额 */
	private String card_balance;
	/** 消费时间 */
	private String consumption_time;
	/** 交易流水号 */
	private String transaction_num;
	/**
	 * Set through setConsumeCode, and no method in this class reads it back.
	 */
	private String consumeCode;
	/** 赠送商户积分 */
	private String createShopScore;
	/** 确认支付后的奖励说明 */
	public String rewardMsg;

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getShopCode() {
		return shopCode;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getConsumption_amt() {
		return consumption_amt;
	}

	public void setConsumption_amt(String consumption_amt) {
		this.consumption_amt = consumption_amt;
	}

	public String getReality_amt() {
		return reality_amt;
	}

	public void setReality_amt(String reality_amt) {
		this.reality_amt = reality_amt;
	}

	public double getDiscount_rate() {
		return discount_rate;
	}

	public void setDiscount_rate(double discount_rate) {
		this.discount_rate = discount_rate;
	}

	public String getFav_amt() {
		return fav_amt;
	}

	public void setFav_amt(String fav_amt) {
		this.fav_amt = fav_amt;
	}

	public String getCard_balance() {
		return card_balance;
	}

	public void setCard_balance(String card_balance) {
		this.card_balance = card_balance;
	}

	public String getConsumption_time() {
		return consumption_time;
	}

	public void setConsumption_time(String consumption_time) {
		this.consumption_time = consumption_time;
	}

	public String getTransaction_num() {
		return transaction_num;
	}

	public void setTransaction_num(String transaction_num) {
		this.transaction_num = transaction_num;
	}

	public void setConsumeCode(String consumeCode) {
		this.consumeCode = consumeCode;
	}

	public String getCreateShopScore() {
		return createShopScore;
	}

	public void setCreateShopScore(String createShopScore) {
		this.createShopScore = createShopScore;
	}
}

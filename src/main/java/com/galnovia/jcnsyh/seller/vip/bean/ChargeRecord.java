/*
 * One member top-up row held as strings: parsing fills it through API-named setters, and the
 * adapter reads the same three fields through column-named getters, for example getCashierNumber
 * for accountNo.
 */
package com.galnovia.jcnsyh.seller.vip.bean;

/**
 * 会员充值记录（充值记录一行）。解析按接口字段名设值，适配器按界面列取值。
 */
public class ChargeRecord {

	private String accountNo = "";   // 卡号
	private String chargeDate = "";  // 充值时间
	private String chargeMoney = ""; // 充值金额

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getCashierNumber() {
		return accountNo;
	}

	public void setChargeDate(String chargeDate) {
		this.chargeDate = chargeDate;
	}

	public String getCashierTime() {
		return chargeDate;
	}

	public void setChargeMoney(String chargeMoney) {
		this.chargeMoney = chargeMoney;
	}

	public String getMoney() {
		return chargeMoney;
	}
}

/*
 * Holds one member account row as strings. Parsing writes through setters named after the API
 * fields, while the list reads through getters named for their on-screen meaning, so setAccountNo
 * and getCardNumber, or setShopScore and getIntegral, touch the same field.
 */
package com.galnovia.jcnsyh.seller.vip.bean;

/**
 * 会员账户（会员列表一行）。列表解析按接口字段名设值，适配器按界面含义取值，
 * 同一字段的两种叫法读写的是同一个值。
 */
public class AccountInfo {

	/**
	 * Every field starts as "", so a getter for a field the response never set returns "" instead
	 * of null, unless a setter was explicitly given null.
	 */
	private String accountNo = "";          // 卡号
	private String userMobile = "";         // 手机号码
	private String shopScore = "";          // 积分
	private String accountMoney = "";       // 账户余额
	private String cashMoney = "";          // 现金余额
	private String totalConsumeMoney = "";  // 累计消费
	private String recommCashierMobile = "";// 推荐人

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getCardNumber() {
		return accountNo;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getPhone() {
		return userMobile;
	}

	public void setShopScore(String shopScore) {
		this.shopScore = shopScore;
	}

	public String getIntegral() {
		return shopScore;
	}

	public void setAccountMoney(String accountMoney) {
		this.accountMoney = accountMoney;
	}

	public String getAccountBalance() {
		return accountMoney;
	}

	public void setCashMoney(String cashMoney) {
		this.cashMoney = cashMoney;
	}

	public void setTotalConsumeMoney(String totalConsumeMoney) {
		this.totalConsumeMoney = totalConsumeMoney;
	}

	public String getAddConsume() {
		return totalConsumeMoney;
	}

	public void setRecommCashierMobile(String recommCashierMobile) {
		this.recommCashierMobile = recommCashierMobile;
	}

	public String getRcmdPhone() {
		return recommCashierMobile;
	}
}

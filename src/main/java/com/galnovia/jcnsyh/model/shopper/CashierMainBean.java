/*
 * Serializable cashier record with display text, payment and consumption type codes, and refund
 * state.
 */
package com.galnovia.jcnsyh.model.shopper;

import java.io.Serializable;

/**
 * 类名称：CashierMainBean<br>
 * 类描述：商家收银台接口<br>
 */
public class CashierMainBean implements Serializable{
	private static final long serialVersionUID = 1L;

	public String sub_desc;// 子描述
	public String time;// 时间
	public String type;// 收款方式
	public String money;// 款项
	public String consumType;// 消费类型//1体验金//2消费账户以外
	/**
	 * New records start not refunded.
	 */
	public boolean refunded = false;
	public boolean canRefund;
	public String refundCode;
	/**
	 * Defaults to an empty string, not null, so unset records read as blank.
	 */
	public String refundInfo = "";
	public String refundType;// 1商家收款退款//2立减退款
}

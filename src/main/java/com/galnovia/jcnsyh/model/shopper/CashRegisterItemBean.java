/*
 * Serializable cash-register record with description, time, type and amount, all held as text.
 */
package com.galnovia.jcnsyh.model.shopper;

import java.io.Serializable;

/**
 * 类名称：CashRegisterItemBean<br>
 * 类描述：收银台总记录接口<br>
 */
public class CashRegisterItemBean implements Serializable{
	/**
	 * Fixed version id, so serialized instances keep matching this class across compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	public String sub_desc;// 子描述
	public String time;// 时间
	public String type;// 记录类型
	public String money;// 记录金额 
}

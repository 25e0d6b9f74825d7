/*
 * Serializable payment item with its type, account number, unit and display flags.
 */
package com.galnovia.jcnsyh.model.life;

import java.io.Serializable;

/**
 * 类名称：LivePayFeeBean<br>
 * 类描述：缴费类型数据<br>
 */
public class LivePayFeeBean implements Serializable {

	public String paymentType;// 缴费类型

	public String name;

	public String accountCode;// 缴费户号

	public String unit;// 单位

	public String paymentname;// 缴费名称

	public boolean foreverItem;// 否不显示缴费项值

	/**
	 * Starts true on every new instance, so an item is open unless something sets it false.
	 */
	public boolean open = true;

	public String imgUrl;

	public String number;// 编号
}

package com.galnovia.jcnsyh.pay.model;

import java.io.Serializable;

/**
 * @category 支付方式封装
 */
public class PaymentMethod implements Serializable {

	/** 支付类型 */
	public int type;

	/** 图标 */
	public int iconRes;

	/** 名称 */
	public String name;

	/** 描述 */
	public String desc;

}

/*
 * Serializable settlement-flow row naming a sub-shop by id and name, with time, total and amount
 * kept as strings.
 */
package com.galnovia.jcnsyh.model.shopper;

import java.io.Serializable;

/**
 * 类名称：SettlementFlowItemBean<br>
 * 类描述：结算流水记录接口<br>
 */
public class SettlementFlowItemBean implements Serializable{
	private static final long serialVersionUID = 1L;

	public String sub_shopid;// 子编号（子商家编号）
	public String sub_shopname;// 子名称（子商家名称）
	public String time;// 时间
	public String total;// 总记录
	public String money;// 款项
}

package com.galnovia.jcnsyh.model.shopper;

/**
 * 类名称：ShopperReconcileMainBean<br>
 */
public class ShopperReconcileMainBean {

	/**
	 * Widget state code; the default is 0 and no other values are defined here.
	 */
	public int state;// 控件状态

	public String time;// 时间

	public String id;// ID

	public String inMoney;// 收款项

	public String outMoney;// 付款项

	public String total;// 总数
}

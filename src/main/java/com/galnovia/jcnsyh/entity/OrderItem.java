/*
 * Plain holder for one order row; every field is kept as a string, including price, count, time
 * and total.
 */
package com.galnovia.jcnsyh.entity;

/**
 * 商户订单列表的一行
 */
public class OrderItem {

	public String orderCode;
	public String userName;
	public String statusDesc;
	public String goodsName;
	public String goodsImage;
	public String goodsPrice;
	public String goodsNum;
	public String tradeTime;
	public String totalMoney;
}

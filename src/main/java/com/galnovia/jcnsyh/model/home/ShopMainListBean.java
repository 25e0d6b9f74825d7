package com.galnovia.jcnsyh.model.home;

import java.io.Serializable;

/**
 * 类名称：ShopMainListBean<br>
 */
public class ShopMainListBean implements Serializable {

	public String name;// 商家名称
	public double mark;

	public String totalnum;// 总销量

	public String distance;// 距离

	public double vip_discount;// VIP折扣

	public double bill_discount;// 体验金折扣

	public String imgUrl;

	/**
	 * Only 1 (closed) and 2 (open) are given a meaning here.
	 */
	public int flag;// 营业状态 1 歇业 2 营业中
}

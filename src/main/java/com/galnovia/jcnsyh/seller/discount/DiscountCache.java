package com.galnovia.jcnsyh.seller.discount;

/**
 * 商户当前折扣的缓存，添加折扣页据此回填表单。折扣率为 0-1 的小数，日期为 yyyy-MM-dd；
 * 折扣率为 "" 表示没有缓存。
 */
public class DiscountCache {

	public static String discountRate = "";
	public static String beginDate = "";
	public static String endDate = "";
}

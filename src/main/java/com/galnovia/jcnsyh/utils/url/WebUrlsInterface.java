package com.galnovia.jcnsyh.utils.url;

/**
 * Addresses of web pages; help and shop_help carry the same description.
 */
public interface WebUrlsInterface {

	/** web页面服务协议*/
	String help(); //WITH
	/** web页面服务协议*/
	String shop_help(); //WITH
	/** web页面用户协议*/
	String serviceAgreement(); //WITH
	/** 招商webview*/
	String marketingtShopVipCard(); //WITH
	/** web页面手机生活支付-犇犇融金及北京一卡通用户服务协议需登陆*/
	String bankSelfServiceAgreement(); //WITH
	/**
	 *本周精选--提现明细(商家版)
	 */
	String shopMoneyWithdrawDetail();
	/**
	 * 生活服务提现,缴费
	 */
	String cityService();
	/**
	 * 生活缴费的帮助
	 */
	String liveServiceHelper();

}

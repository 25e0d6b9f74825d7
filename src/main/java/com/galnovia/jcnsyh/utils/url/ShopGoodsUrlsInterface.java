package com.galnovia.jcnsyh.utils.url;

/**
 * 模块名: ShopGoodsUrlsInterface
 */
public interface ShopGoodsUrlsInterface {

	/** 热门商品，商品搜索
	 * 含商品搜素信息 */
	String hotShopSearch(); //WITH
	/** 获取商城首页信息兼获取用户信息
	 * */
	String getHomeData(); //WITH

}

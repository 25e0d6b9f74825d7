package com.galnovia.jcnsyh.utils.url;

/**
 * Each method returns an address string for member and payment features.
 */
public interface VIPUrlsInterface {

    /** 统一支付获取二维码*/
    String getPayAuthCode(); //WITH
	/** 获取商户会员积分 */
    String importShopVipScore(); //WITH
}

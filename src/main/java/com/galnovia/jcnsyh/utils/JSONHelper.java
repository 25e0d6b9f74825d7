/*
 * Builds a VIPCardBean from a member card account object by copying named fields through
 * HttpResponse.getValue. The bean's id comes from accountNo, deposit_type_value is assigned
 * directly as a field, and discountRate uses the overload that takes 1.0 as its default before
 * being unboxed to a double.
 */
package com.galnovia.jcnsyh.utils;

import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.model.VIPCardBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口数据转实体
 */
public class JSONHelper {

	/**
	 * 会员卡账户信息(getShopVipAccByNo 的 data) → VIPCardBean
	 */
	public static VIPCardBean parseVIPCard(JSONObject data) throws JSONException {
		VIPCardBean bean = new VIPCardBean();
		bean.setId(HttpResponse.getValue(data, "accountNo"));
		bean.setCard_code(HttpResponse.getValue(data, "cardCode"));
		bean.setCard_name(HttpResponse.getValue(data, "cardName"));
		bean.setCard_level(HttpResponse.getValue(data, "cardLevel"));
		bean.setShop_code(HttpResponse.getValue(data, "shopCode"));
		bean.setShop_name(HttpResponse.getValue(data, "shopName"));
		bean.setDiscount_rate(HttpResponse.getValue(1.0, data, "discountRate").doubleValue());
		bean.deposit_type_value = HttpResponse.getValue(data, "depositTypeValue");
		return bean;
	}
}

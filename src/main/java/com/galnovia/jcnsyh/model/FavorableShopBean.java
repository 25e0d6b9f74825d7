/*
 * Serializable holder for a discount merchant, with one private string field per response key and
 * accessors named after those keys. Every value is kept as text, including counts, coordinates,
 * distance and rates, so callers parse numbers themselves. mark_count, latitude and longitude have
 * setters but no getters. abbreviation is a public field that starts as an empty string rather
 * than null.
 */
package com.galnovia.jcnsyh.model;

import java.io.Serializable;

/**
 * 优惠商家（商家列表、商家详情、优惠买单共用）
 */
public class FavorableShopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String name;
	private String area_name;
	private String img_name;
	private String consume_count;
	private String mark_count;
	private String latitude;
	private String longitude;
	/**
	 * Stored exactly as received, and this class applies no unit or number conversion to it.
	 */
	private String distance;
	private String mark;
	private String card_code;
	/**
	 * A string here, while VIPCardBean keeps its hold_num as an int.
	 */
	private String hold_num;
	/**
	 * A string, unlike the double discount_rate in VIPCardBean and TransactionBean, so it must be
	 * parsed before any arithmetic.
	 */
	private String vip_discount_rate;
	private String discount_info;
	/** 返折率 */
	private String bill_rate;
	/** 商家简称，无则为 "" */
	public String abbreviation = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getConsume_count() {
		return consume_count;
	}

	public void setConsume_count(String consume_count) {
		this.consume_count = consume_count;
	}

	public void setMark_count(String mark_count) {
		this.mark_count = mark_count;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getCard_code() {
		return card_code;
	}

	public void setCard_code(String card_code) {
		this.card_code = card_code;
	}

	public String getHold_num() {
		return hold_num;
	}

	public void setHold_num(String hold_num) {
		this.hold_num = hold_num;
	}

	public String getVip_discount_rate() {
		return vip_discount_rate;
	}

	public void setVip_discount_rate(String vip_discount_rate) {
		this.vip_discount_rate = vip_discount_rate;
	}

	public String getDiscount_info() {
		return discount_info;
	}

	public void setDiscount_info(String discount_info) {
		this.discount_info = discount_info;
	}

	/**
	 * Returns the raw rate text without parsing it, and returns null if the value was never set.
	 */
	public String getBill_rate() {
		return bill_rate;
	}

	public void setBill_rate(String bill_rate) {
		this.bill_rate = bill_rate;
	}
}

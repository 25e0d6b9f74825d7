/*
 * Serializable holder for a merchant joint-card product, with fields named after the server's
 * snake_case keys. The field types are mixed: discount_rate is a double and hold_num an int, while
 * min_open_amt, interest_rate and card_level stay strings. deposit_type_value is a public field
 * with no accessors.
 */
package com.galnovia.jcnsyh.model;

import java.io.Serializable;

/**
 * 商家联名卡（会员卡）产品
 */
public class VIPCardBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String card_code;
	private String card_name;
	/**
	 * Text here, while MemberCardGoodsDetailAty reads card_level from its own JSON as an int.
	 */
	private String card_level;
	private String card_summary;
	private String card_img;
	private String shop_code;
	private String shop_name;
	/** 起存金额 */
	private String min_open_amt;
	private String discount_info;
	/** 折扣率，如 0.85 */
	private double discount_rate;
	/** 年化收益率 */
	private String interest_rate;
	/** 办卡人数 */
	private int hold_num;
	/** 存期说明 */
	public String deposit_type_value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCard_code() {
		return card_code;
	}

	public void setCard_code(String card_code) {
		this.card_code = card_code;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCard_level() {
		return card_level;
	}

	public void setCard_level(String card_level) {
		this.card_level = card_level;
	}

	public String getCard_summary() {
		return card_summary;
	}

	public void setCard_summary(String card_summary) {
		this.card_summary = card_summary;
	}

	public String getCard_img() {
		return card_img;
	}

	public void setCard_img(String card_img) {
		this.card_img = card_img;
	}

	public String getShop_code() {
		return shop_code;
	}

	public void setShop_code(String shop_code) {
		this.shop_code = shop_code;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getMin_open_amt() {
		return min_open_amt;
	}

	public void setMin_open_amt(String min_open_amt) {
		this.min_open_amt = min_open_amt;
	}

	public String getDiscount_info() {
		return discount_info;
	}

	public void setDiscount_info(String discount_info) {
		this.discount_info = discount_info;
	}

	public double getDiscount_rate() {
		return discount_rate;
	}

	public void setDiscount_rate(double discount_rate) {
		this.discount_rate = discount_rate;
	}

	public String getInterest_rate() {
		return interest_rate;
	}

	public void setInterest_rate(String interest_rate) {
		this.interest_rate = interest_rate;
	}

	public int getHold_num() {
		return hold_num;
	}

	public void setHold_num(int hold_num) {
		this.hold_num = hold_num;
	}
}

/*
 * Serializable top-up option with price, discounted price and id, all kept as strings.
 */
package com.galnovia.jcnsyh.model.life;

import java.io.Serializable;

/**
 * 类名称：MobileRechargeMeal<br>
 */
public class MobileRechargeMeal implements Serializable {

	public String price;

	public String disCountPrice;

	public String id;

	/**
	 * Leaves every field null, while the three-argument constructor sets all three.
	 */
	public MobileRechargeMeal() {

	}

	public MobileRechargeMeal(String price, String disCountPrice, String id) {
		this.price = price;
		this.disCountPrice = disCountPrice;
		this.id = id;
	}
}

/*
 * Serializable product holder with private fields, getters only and no setters, so values can be
 * filled only through deserialization.
 */
package com.galnovia.jcnsyh.model.finance;

import java.io.Serializable;

/**
 * 理财产品
 */
public class MoneyProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String name;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}

/*
 * Immutable pair of a city name and its letter key, which is what sortCities compares.
 */
package com.galnovia.jcnsyh.utils;

/**
 * 城市列表项：城市名及其拼音首字母（排序和字母索引用）
 */
public class CityListItem {

	private String name;
	private String pinYinName;

	public CityListItem(String name, String pinYinName) {
		this.name = name;
		this.pinYinName = pinYinName;
	}

	public String getName() {
		return name;
	}

	/** 各字拼音首字母大写，如 北京 → BJ；无法识别的字为 # */
	public String getPinYinName() {
		return pinYinName;
	}
}

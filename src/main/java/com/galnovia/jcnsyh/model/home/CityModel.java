package com.galnovia.jcnsyh.model.home;

/**
 * 类名称：CityModel<br>
 * 类描述：城市实体<br>
 */
public class CityModel {
	/**
	 * Both fields stay null until assigned; no default is set here.
	 */
	public String code;// 代码
	public String name;// 名称
}

/*
 * Describes one first-level payment category: its type code, label, image and whether the entry
 * can be tapped.
 */
package com.galnovia.jcnsyh.model.life;

import java.io.Serializable;

/**
 * 类名称：LiveFristFloorBean<br>
 * 类描述：便民缴费一级返回数据<br>
 */
public class LiveFristFloorBean implements Serializable {
	public String paymentType;// 缴费类型

	public String name;

	public String imgUrl;

	public boolean enable;// 是否可点
}

/*
 * Serializable e-wallet movement record; the amount is kept as a positive string while ioType
 * carries the direction.
 */
package com.galnovia.jcnsyh.model.shopper;

import java.io.Serializable;

/**
 * 类名称：EleWalletMainBean<br>
 */
public class EleWalletMainBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String changeType;// 交易类型//10电子对账//20补偿金//30手续费参数

	public String changeTypeValue;// 交易类型--文字描述

	public String sub_desc;// 子描述

	public String time;// 时间

	public String ioType;// 操作方式//0（-）//1（+）

	public String money;// 款项（金额为正）
}

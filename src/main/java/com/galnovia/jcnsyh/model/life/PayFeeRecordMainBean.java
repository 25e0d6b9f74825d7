/*
 * Groups payment-history entries under one month label, holding them in a sub-list.
 */
package com.galnovia.jcnsyh.model.life;

import java.util.List;

/**
 * 类名称：PayFeeRecordMainBean<br>
 * 类描述：缴费历史记录主节点<br>
 */
public class PayFeeRecordMainBean {
	public String month;// 月份
	public List<PayFeeRecordSubBean> subList;// 子表
}

/*
 * Turns the inherited record list into the consumption page by overriding three hooks: flow type
 * "02", the label 消费 and a minus sign.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

/**
 * 联名卡消费记录（ChargeConsumeRecordAty 第二页）
 */
public class FragVIPConsumeList extends FragVIPChargeList {

	@Override
	protected String flowType() {
		return "02";
	}

	@Override
	protected String typeName() {
		return "消费";
	}

	@Override
	protected String sign() {
		return "-";
	}
}

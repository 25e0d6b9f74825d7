/*
 * Refund tab: keeps the parent's paging, parsing and "+" sign, changing only the flow type to "03"
 * and the label.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

/**
 * 联名卡退款记录（ChargeConsumeRecordAty 第三页）：退回卡内的金额
 */
public class FragRefundList extends FragVIPChargeList {

	@Override
	protected String flowType() {
		return "03";
	}

	@Override
	protected String typeName() {
		return "退款";
	}
}

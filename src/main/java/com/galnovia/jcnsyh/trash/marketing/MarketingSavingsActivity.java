/*
 * Sets the shared form up for deposits: tag 1, type deposit, reward code CK, and turns on the
 * amount field, which must be non-zero.
 */
package com.galnovia.jcnsyh.trash.marketing;

/**
 * 存款营销（tag 1）：客户信息加预计存款金额
 */
public class MarketingSavingsActivity extends BaseMarketingActivity {

	@Override
	protected String title() {
		return "存款营销";
	}

	@Override
	protected int tag() {
		return 1;
	}

	@Override
	protected String productType() {
		return "deposit";
	}

	@Override
	protected String rewardCode() {
		return "CK";
	}

	@Override
	protected boolean needAmount() {
		return true;
	}
}

/*
 * Sets the shared marketing form up for bank card opening: tag 3, product type card, reward code
 * KK.
 */
package com.galnovia.jcnsyh.trash.marketing;

/**
 * 开银行卡营销（tag 3）
 */
public class MarketingBankCardActivity extends BaseMarketingActivity {

	@Override
	protected String title() {
		return "开卡营销";
	}

	@Override
	protected int tag() {
		return 3;
	}

	@Override
	protected String productType() {
		return "card";
	}

	@Override
	protected String rewardCode() {
		return "KK";
	}
}

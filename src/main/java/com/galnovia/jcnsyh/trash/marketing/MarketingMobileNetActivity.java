/*
 * Serves both mobile banking and net banking marketing on the shared form, reading the launch tag
 * each time a hook asks.
 */
package com.galnovia.jcnsyh.trash.marketing;

/**
 * 手机银行（tag 4）或网上银行（tag 5）营销，由启动时的 tag 决定
 */
public class MarketingMobileNetActivity extends BaseMarketingActivity {

	private boolean isNetBank() {
		// Only tag 5 selects net banking; a missing or other tag gives the mobile banking values.
		return getIntent().getIntExtra("tag", 4) == 5;
	}

	@Override
	protected String title() {
		return isNetBank() ? "网上银行营销" : "手机银行营销";
	}

	@Override
	protected int tag() {
		return isNetBank() ? 5 : 4;
	}

	@Override
	protected String productType() {
		return isNetBank() ? "nb" : "mb";
	}

	@Override
	protected String rewardCode() {
		return isNetBank() ? "WY" : "SJ";
	}
}

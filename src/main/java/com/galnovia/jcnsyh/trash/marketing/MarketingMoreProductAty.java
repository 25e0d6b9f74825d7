/*
 * Sets the shared form up for quick-pay or POS marketing, with a radio group offering only the
 * products the kft and pos extras allow. The hooks read the checked radio button when asked, so
 * the product chosen at submit time decides the type and tag. Both products require the shop name
 * and address.
 */
package com.galnovia.jcnsyh.trash.marketing;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.galnovia.jcnsyh.R;

/**
 * 更多产品营销：快付通（tag 6）或 POS 机（tag 7），启动时 kft、pos 标明可选的产品；
 * 两者都需填写商户名称和经营地址
 */
public class MarketingMoreProductAty extends BaseMarketingActivity {

	private RadioButton rb_kft, rb_pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rb_kft = (RadioButton) findViewById(R.id.rb_kft);
		rb_pos = (RadioButton) findViewById(R.id.rb_pos);
		boolean kft = getIntent().getBooleanExtra("kft", false);
		boolean pos = getIntent().getBooleanExtra("pos", false);
		findViewById(R.id.rg_product).setVisibility(View.VISIBLE);
		rb_kft.setVisibility(kft ? View.VISIBLE : View.GONE);
		rb_pos.setVisibility(pos ? View.VISIBLE : View.GONE);
		// When kft is false, pos is checked even if the pos extra is false too, leaving a hidden
		// button selected.
		if (kft) {
			rb_kft.setChecked(true);
		} else {
			rb_pos.setChecked(true);
		}
	}

	private boolean isPos() {
		// Returns false until onCreate has looked up the button, so early callers get the
		// quick-pay values.
		return rb_pos != null && rb_pos.isChecked();
	}

	@Override
	protected String title() {
		return "更多产品营销";
	}

	@Override
	protected int tag() {
		return isPos() ? 7 : 6;
	}

	@Override
	protected String productType() {
		return isPos() ? "pos" : "kft";
	}

	@Override
	protected String rewardCode() {
		// Both products share one reward code, so the rule shown does not change with the
		// selection.
		return "KFT";
	}

	@Override
	protected boolean needShop() {
		return true;
	}
}

/*
 * Hosts two fragments in a ViewPager, with a tab strip that mirrors the current page. Both
 * fragments get the same arguments bundle holding the code extra. Tab clicks move the pager, and
 * the pager's listener recolors the tabs, so both paths end in selectTab. The first selectTab is
 * called directly because setCurrentItem during setup need not fire onPageSelected, for example
 * when the start page is already 0.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.view.TitleView;

/**
 * 对账详情：按账单编号 code 展示对账单（SellerReconcileBillFragment）和交易明细（ReconcileTradeFragment）两页，
 * type 为先显示的页（0 对账单，1 交易明细）
 */
public class SellerReconciliationDetailActivity extends BaseActivity2 {

	private TextView[] tabTexts;
	private View[] tabLines;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_reconciliation_detail);
		((TitleView) findViewById(R.id.title)).setName("对账详情");

		// One Bundle shared by both fragments, which therefore both read the same code.
		Bundle args = new Bundle();
		args.putString("code", getIntent().getStringExtra("code"));
		// The array order fixes the page indices, 0 for the bill and 1 for trades; tabTexts and
		// tabLines must keep the same order for selectTab and onClick.
		final Fragment[] fragments = { new SellerReconcileBillFragment(), new ReconcileTradeFragment() };
		for (Fragment f : fragments) {
			f.setArguments(args);
		}

		tabTexts = new TextView[] { (TextView) findViewById(R.id.tv_tab_bill),
				(TextView) findViewById(R.id.tv_tab_trade) };
		tabLines = new View[] { findViewById(R.id.v_tab_bill), findViewById(R.id.v_tab_trade) };
		for (TextView tab : tabTexts) {
			tab.setOnClickListener(this);
		}

		viewPager = (ViewPager) findViewById(R.id.vp_reconciliation);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the pre-built instances; FragmentPagerAdapter calls getItem only when
				// the fragment manager has no fragment yet for that position.
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		int type = getIntent().getIntExtra("type", 0);
		// Any type other than 1, including a missing extra (which defaults to 0), opens the bill
		// page.
		int first = type == 1 ? 1 : 0;
		viewPager.setCurrentItem(first);
		selectTab(first);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_tab_bill) {
			viewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.tv_tab_trade) {
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * The selected tab gets mainColor and a visible underline, and the others turn black. Their
	 * lines are INVISIBLE rather than GONE, so they keep their layout space and the strip does not
	 * shift.
	 */
	private void selectTab(int index) {
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setTextColor(ColorUtils.getColorCompat(i == index ? R.color.mainColor : R.color.black));
			tabLines[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
	}
}

/*
 * Shows one day's settlement broken down by shop, reusing SettlementListFragment with argument
 * type 2. The date and the total come from the tradeDate and money extras of the launching intent.
 * The fragment reads the public tradeDate field to build its request, and a posted "update" starts
 * the reload.
 */
package com.galnovia.jcnsyh.seller.settlement.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.DateUtil;

public class SellerSubSettlementManagementAty extends
		BaseActivity2 {
	//viewpager处理
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	
	private LinearLayout topView;
	
	private TextView moneyText;
	
	private Fragment[] fragments;

	/**
	 * initViewPager replaces this default with the tradeDate extra, which is null if the intent
	 * doesn't carry it.
	 */
	public String tradeDate = DateUtil.formatNow("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_sellersub_settlement_management);
		
		findViews();
		initViewPager();
	}
	
	private void findViews() {
		moneyText = (TextView) findViewById(R.id.tv_money);
		topView = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview);
		viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
	}

	private void initViewPager() {
		tradeDate = getIntent().getStringExtra("tradeDate");
		
		String money = getIntent().getStringExtra("money");
		moneyText.setText(money);
		
		fragments = new Fragment[1];
		fragments[0] = new SettlementListFragment();
		Bundle args = new Bundle();
		// Type 2 reaches the list adapter through inflateView in the fragment.
		args.putInt("type", 2);
		fragments[0].setArguments(args);
		
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}
		};
		
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setCurrentItem(0);
		
		// Deferred to the UI queue so the reload runs after setup, not inside onCreate.
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				((ValueCallback)fragments[0]).onReceiveValue("update");
			}
		});
	}
}

/*
 * Screen for an electronic account: a balance and earnings header over a ViewPager with three
 * fragments (buy, holding, history), plus tab labels and underline views. onCreate must run
 * initPager before initLineWidth, because the indicator width is the screen width divided by
 * pageCount, which is still 0 until the pager is built. onResume fetches the balance, earnings and
 * holding count each time the screen comes to the front. Pager callbacks move hotLine as a sliding
 * indicator while scrolling and restyle the tabs when a page is selected.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.user.pager.MainPagerAdapter;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EtreasureActivity extends BaseActivity2 implements View.OnClickListener {

	private LinearLayout backLayout;
	private TextView balanceView;
	private TextView earningsView;

	private TextView hotTab, holdTab, withdrawTab,historyTab;
	private View hotLine, holdLine, withdrawLine,historyLine;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	/**
	 * Number of pager pages, set in initPager. It is the divisor for the indicator width.
	 */
	private int pageCount;
	/**
	 * Width in pixels of one tab slot. For example, 1080 / 3 gives 360.
	 */
	private int pageWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etreasure);
		findViews();
		bindListeners();
		initPager();
		// Depends on pageCount, so it must follow initPager.
		initLineWidth();
		
		
	}

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);

		balanceView = (TextView) findViewById(R.id.tv_balance);
		earningsView = (TextView) findViewById(R.id.tv_earnings);
		hotTab = (TextView) findViewById(R.id.tv_hot);
		holdTab = (TextView) findViewById(R.id.tv_hold);
		withdrawTab = (TextView) findViewById(R.id.tv_withdraw);
		historyTab=(TextView) findViewById(R.id.tv_lishi);
		
		hotLine = findViewById(R.id.v_line1);
		holdLine = findViewById(R.id.v_line2);
		withdrawLine = findViewById(R.id.v_line3);
		historyLine=findViewById(R.id.v_line4);		
		viewPager = (ViewPager) findViewById(R.id.e_viewpager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and on every return to the screen, so the header is refetched each
		// time.
		loadAccount();
	}

	/**
	 * 加载电子账户余额
	 */
	private void loadAccount() {
		HttpHelper.get(ServerUrls.CardUrls.queryBankCardList,
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException {

						String totalMoney = getString(json, "availMoney");
						String interest = getString(json, "interestMoney");
						balanceView.setText(FormatUtils
								.formatMoney(totalMoney));
						earningsView.setText("累计收益：¥"
								+ FormatUtils.formatMoney(interest));

						// The holding tab's label carries the holding count, for example 持有产品(3).
						String totalNum = getValue("0", json, "totalNum");
						holdTab.setText("持有产品(" + totalNum + ")");
					}

				});
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		hotTab.setOnClickListener(this);
		holdTab.setOnClickListener(this);
		withdrawTab.setOnClickListener(this);
		historyTab.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateTabs(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				moveLine(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Slides the indicator by whole pages plus the scroll fraction. With pageWidth 360, position 1
	 * and offset 0.5, it moves to 540 px. Only hotLine moves; the other line views just change
	 * color.
	 */
	protected void moveLine(int position, float offset) {
		float to = pageWidth * position + pageWidth * offset;
		hotLine.setTranslationX(to);
	}

	private void initLineWidth() {
		// Integer division, so any remainder pixels are dropped; 1080 / 3 gives 360.
		pageWidth = ScreenUtil.screenWidth / pageCount;
		hotLine.getLayoutParams().width = pageWidth;
		hotLine.requestLayout();
	}

	private void initPager() {
		fragments = new ArrayList<>();
		fragments.add(new EtreasureBuyFragment());
		fragments.add(new EtreasureHoldingFragment());
		fragments.add(new EtreasureHistoryFragment());
		pageCount = fragments.size();

		MainPagerAdapter pagerAdapter = new MainPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// Ids with no case below keep position 0, so those clicks return the pager to the first
		// page.
		int position = 0;

		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_hot:
			position = 0;
			break;
		case R.id.tv_hold:
			position = 1;
			break;

		case R.id.tv_withdraw:
			position = 2;
			break;
		}

		viewPager.setCurrentItem(position);
	}

	/**
	 * Each tab gets the page position minus its own index, so styleTab sees 0 only for the tab
	 * that matches the selected page.
	 */
	private void updateTabs(int position) {
		styleTab(hotTab, hotLine, position + 0);
		styleTab(holdTab, holdLine, position - 1);
		styleTab(withdrawTab, withdrawLine, position - 2);
		styleTab(historyTab, historyLine, position-3);
		// hotLine is the moving indicator, so it is recolored last to stay visible even when
		// styleTab whitened it for another page.
		hotLine.setBackgroundColor(getResources().getColor(R.color.mainColor));
		
	}

	/**
	 * position here is the offset from the selected page, not a page index. 0 means this tab is
	 * selected.
	 */
	private void styleTab(TextView textView, View line, int position) {
		if (position == 0) {
			textView.setTextColor(getResources().getColor(R.color.mainColor));
			line.setBackgroundColor(getResources().getColor(R.color.mainColor));
		} else {
			textView.setTextColor(getResources()
					.getColor(R.color.textblack));
			line.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

}

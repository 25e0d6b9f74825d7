/*
 * Message screen with three tab headers over a ViewPager, where each page is a MessageTabFragment
 * for message type "01", "02" or "04". Tapping a header moves the pager. Every page change, by
 * swipe or tap, comes back through onPageSelected, which resets all headers and highlights the
 * selected one. The pager adapter receives requestHelper as the user info it uses to pick each
 * page's key.
 */
package com.galnovia.jcnsyh.user.message.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.user.message.adapter.MessagePagerAdapter;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity2 implements
		View.OnClickListener {
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private MessagePagerAdapter pagerAdapter;

	/**
	 * Headers are numbered 1, 2 and 4 after the message types they show, but they sit at pager
	 * positions 0, 1 and 2.
	 */
	private RelativeLayout tabLayout1, tabLayout2, tabLayout4;
	private TextView tabText1, tabText2, tabText4;
	private ImageView tabIcon1, tabIcon2, tabIcon4;
	private String pageTag;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		pageTag = requestHelper.userType;
		// initViews must run first: bindListeners and initPager both use the views it finds.
		initViews();
		bindListeners();
		initPager();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.message_vp);

		// ViewPager treats a limit below 1 as 1, so one neighbouring page on each side is still
		// kept alive.
		viewPager.setOffscreenPageLimit(0);

		tabLayout1 = (RelativeLayout) findViewById(R.id.message_layout1);
		tabLayout2 = (RelativeLayout) findViewById(R.id.message_layout2);

		tabLayout4 = (RelativeLayout) findViewById(R.id.message_layout4);

		tabText1 = (TextView) findViewById(R.id.message_text1);
		tabText2 = (TextView) findViewById(R.id.message_text2);
		tabText4 = (TextView) findViewById(R.id.message_text4);

		tabIcon1 = (ImageView) findViewById(R.id.message_img1);
		tabIcon2 = (ImageView) findViewById(R.id.message_img2);
		tabIcon4 = (ImageView) findViewById(R.id.message_img4);
	}

	private void bindListeners() {
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);

		tabLayout4.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initPager() {

		fragments = new ArrayList<Fragment>();
		// The order of this list fixes the page order: type "01" at position 0, "02" at 1 and "04"
		// at 2, matching onClick and updateTabStyle.
		fragments.add(MessageTabFragment.newInstance("01"));
		fragments.add(MessageTabFragment.newInstance("02"));
		fragments.add(MessageTabFragment.newInstance("04"));

		pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager(), fragments, requestHelper);

		viewPager.setAdapter(pagerAdapter);
		// This runs before the listener is attached, so onPageSelected does not fire for the first
		// page. updateTabStyle is applied only on later changes.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {

				updateTabStyle(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	/**
	 * The index is a pager position. 0 gives the left header a rounded solid background, 1 fills
	 * the middle header with mainColor, and 2 gives the right header a rounded solid background.
	 * Each selected header gets white text; any other index leaves every header in the reset
	 * style.
	 */
	private void updateTabStyle(int index) {
		resetTabStyle();
		switch (index) {
			case 0:
				tabLayout1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_left_solid_10));
				tabText1.setTextColor(getResources().getColor(R.color.white));
				break;

			case 1:
				tabLayout2.setBackgroundColor(getResources().getColor(
						R.color.mainColor));
				tabText2.setTextColor(getResources().getColor(R.color.white));
				break;
			case 2:
				tabLayout4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.border_right_solid_10));
				tabText4.setTextColor(getResources().getColor(R.color.white));
				break;
		}
	}

	private void resetTabStyle() {
		// Because getItemPosition returns POSITION_NONE, this rebuilds the pages on every page
		// change and re-runs MessagePagerAdapter.getItem.
		pagerAdapter.notifyDataSetChanged();

		tabLayout1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.border_left_10));
		tabLayout2.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		tabLayout4.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.border_right_10));
		tabText1.setTextColor(getResources().getColor(R.color.mainColor));
		tabText2.setTextColor(getResources().getColor(R.color.mainColor));
		tabText4.setTextColor(getResources().getColor(R.color.mainColor));

	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.message_layout1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.message_layout2:
				viewPager.setCurrentItem(1);
				break;
			// The fourth header maps to pager position 2, the third page.
			case R.id.message_layout4:
				viewPager.setCurrentItem(2);
				break;
		}
	}

}

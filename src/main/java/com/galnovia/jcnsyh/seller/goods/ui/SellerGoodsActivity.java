/*
 * Shows the seller's goods list as three pages of GoodsListFragment in a ViewPager, with a tab
 * strip, a search box, a manage button and an entry to the add screen. Tab taps and swipes both
 * end in selectTab. selectTab records currentTab, recolours the strip, updates the manage button
 * and points currentFragment at the page that search, manage and refresh calls act on. Each tab
 * keeps its own manage state (0 off, 1 on) in manageStates, which the manage button toggles and a
 * "SellerGoodsActivityBC" broadcast can set. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.galnovia.jcnsyh.seller.goods.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SellerGoodsActivity extends BaseActivity2 implements
		View.OnClickListener {
	/**
	 * The page that search, manage and refresh calls go to; selectTab reassigns it from
	 * currentTab, so the two must change together.
	 */
	private GoodsListFragment currentFragment;

	/* 通用功能 */
	// 管理按钮
	private TextView manageText;
	private ImageView searchImg;
	// Tab tag
	private int currentTab = 0; // 切换选项卡的标记,0、1、2分别对应三个标签页
	private HashMap<Integer, Integer> manageStates;// 表示管理状态,0表示不是管理状态,1表示是管理状态
	// 三个标签页
	private LinearLayout ordersLayout1;
	private LinearLayout ordersLayout2;
	private LinearLayout ordersLayout3;
	private LinearLayout addGoodsLayout;
	private TextView ordersNum1;
	private TextView ordersNum2;
	private TextView ordersNum3;
	private TextView ordersText1;
	private TextView ordersText2;
	private TextView ordersText3;
	private ImageView ordersImg1;
	private ImageView ordersImg2;
	private ImageView ordersImg3;

	private ArrayList<Fragment> fragments;
	private ViewPager ordersViewPager;
	private FragmentPagerAdapter pagerAdapter;

	private EditText searchEdit;

	/* 次要控件 */
	private BroadcastReceiver receiver; // 广播

	/**
	 * The fragment list and the per-tab states are built before the views, because the adapter
	 * created in initViews reads the fragment list.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_goods);

		// 初始化成员变量
		fragments = new ArrayList<Fragment>();
		manageStates = new HashMap<Integer, Integer>();
		// i runs from 1 to 3 and is passed to newInstance, while page indexes and state keys run
		// from 0 to 2: i = 1 gives page 0, tag suffix 0 and manageStates[0] = 0.
		for (int i = 1; i < 4; i++) {
			// Looks up each page by the tag FragmentPagerAdapter gives it ("android:switcher:" +
			// pager id + ":" + position), so after recreation the restored fragment is reused
			// instead of a second copy being added.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.seller_orders_vp + ":" + (i - 1));
			// A null lookup also fails instanceof, so a new fragment is created whenever none was
			// restored.
			if (!(fragment instanceof GoodsListFragment)) {
				fragment = GoodsListFragment.newInstance(i);
			}
			fragments.add(fragment);
			manageStates.put(i - 1, 0);
		}
		// Every list element is a GoodsListFragment, so the cast holds; currentTab is 0 here,
		// which is the first page.
		currentFragment = (GoodsListFragment) fragments.get(currentTab);

		// 注册监听器
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SellerGoodsActivityBC");
		// Registered on activityContext and paired with the unregisterReceiver call in onDestroy.
		activityContext.registerReceiver(receiver, filter);

		// 初始化视图
		initViews();
		// 初始化事件监听器
		initListeners();

		// 用户类型为03时隐藏管理按钮
        if ("03".equals(requestHelper.userType))
            manageText.setVisibility(View.GONE);

		// On each tick of the countdown it jumps to page 0 without animation and reloads the
		// current page's goods.
		DateUtil.countdown(500, new DateUtil.CountdownListener() {

			@Override
			public void onTick(int remainingSeconds) {
				// 设置ViewPager页面
				ordersViewPager.setCurrentItem(0, false);
				currentFragment.refreshGoods();
			}
		});

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		searchEdit = (EditText) findViewById(R.id.goods_search_edit);
		/* 通用功能 */
		searchImg = (ImageView) findViewById(R.id.search_img);
		manageText = (TextView) findViewById(R.id.manage_text);
		ordersLayout1 = (LinearLayout) findViewById(R.id.seller_orders_layout1);
		ordersLayout2 = (LinearLayout) findViewById(R.id.seller_orders_layout2);
		ordersLayout3 = (LinearLayout) findViewById(R.id.seller_orders_layout3);
		addGoodsLayout = (LinearLayout) findViewById(R.id.ll_add_goods);
		ordersNum1 = (TextView) findViewById(R.id.seller_orders_num1);
		ordersNum2 = (TextView) findViewById(R.id.seller_orders_num2);
		ordersNum3 = (TextView) findViewById(R.id.seller_orders_num3);
		ordersText1 = (TextView) findViewById(R.id.seller_orders_text1);
		ordersText2 = (TextView) findViewById(R.id.seller_orders_text2);
		ordersText3 = (TextView) findViewById(R.id.seller_orders_text3);
		ordersImg1 = (ImageView) findViewById(R.id.seller_orders_img1);
		ordersImg2 = (ImageView) findViewById(R.id.seller_orders_img2);
		ordersImg3 = (ImageView) findViewById(R.id.seller_orders_img3);
		ordersViewPager = (ViewPager) findViewById(R.id.seller_orders_vp);
		// 用于显示商品列表的fragment
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return (Fragment) fragments.get(pos);
			}
		};
		ordersViewPager.setAdapter(pagerAdapter);
	}

	/**
	 * 初始化事件监听器
	 */
	private void initListeners() {
		/* 通用功能 */
		manageText.setOnClickListener(this);
		ordersLayout1.setOnClickListener(this);
		ordersLayout2.setOnClickListener(this);
		ordersLayout3.setOnClickListener(this);
        addGoodsLayout.setOnClickListener(this);
		ordersViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int pos) {
						// 设置选中效果
						selectTab(pos);
						// selectTab has already switched currentFragment, so the refresh reaches
						// the page that was just shown.
						currentFragment.refreshGoods();
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

	}

	/**
	 * 目的:返回
	 *
	 */
	public void back(View view) {
		netService.release();
		finish();
	}

	/**
	 * 搜索商品
	 *
	 * @param view
	 */
	public void search(View view) {
		String kw = searchEdit.getText().toString();
		// An empty keyword shows a prompt and no search runs.
		if (kw == null || "".equalsIgnoreCase(kw)) {
			ToastUtils.show(this, "请输入您要搜索的商品");
			return;
		}

		currentFragment.search(kw);

	}

	/**
	 * 重置选项卡的文字颜色以及指示条的背景
	 */
	private void resetTabColors() {
		ordersText1.setTextColor(ColorUtils.getColorCompat(R.color.black));
		ordersText2.setTextColor(ColorUtils.getColorCompat(R.color.black));
		ordersText3.setTextColor(ColorUtils.getColorCompat(R.color.black));
		ordersImg1.setBackgroundColor(ColorUtils.getColorCompat(R.color.white));
		ordersImg2.setBackgroundColor(ColorUtils.getColorCompat(R.color.white));
		ordersImg3.setBackgroundColor(ColorUtils.getColorCompat(R.color.white));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			// Toggles and relabels only the current tab's state, then lets that tab's fragment
			// show or hide its search box.
			case R.id.manage_text:
				// 设置管理按钮的状态，取消管理和管理
				toggleManageState();
				updateManageButton();
				// 设置搜索框的隐藏和显示
                currentFragment.toggleSearchLayout();
				break;
			case R.id.seller_orders_layout1:
				// A tab tap only moves the pager; the page-change listener then calls selectTab,
				// which does the highlighting.
				ordersViewPager.setCurrentItem(0, false);
				break;
			case R.id.seller_orders_layout2:
				ordersViewPager.setCurrentItem(1, false);
				break;
			case R.id.seller_orders_layout3:
				ordersViewPager.setCurrentItem(2, false);
				break;
            case R.id.ll_add_goods:
                // No "goods" extra is passed, so GoodsAddAty opens in add mode.
                Intent intent = new Intent(this, GoodsAddAty.class);
                startActivity(intent);
                break;
		}
	}

	/**
	 * The label follows the current tab's state: 0 gives the manage text and 1 the cancel text.
	 * The button is hidden on the third tab (index 2) and for user type 03, so tab 1 for any other
	 * user type shows it.
	 */
	private void updateManageButton() {
		// 设置管理按钮的内容为取消，还是管理
		if (manageStates.get(currentTab) == 0) {
			manageText.setText("管理");
		} else {
			manageText.setText("取消");
		}
		// 第三个标签页不显示管理
		if (currentTab == 2 || "03".equals(requestHelper.userType)) {
			manageText.setVisibility(View.GONE);
		} else {
			manageText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggle the manage state,对应管理和取消的切换
	 */
	private void toggleManageState() {
		// Flips the current tab's state between 0 and 1; the other tabs keep theirs.
		if (manageStates.get(currentTab) == 0) {
			manageStates.put(currentTab, 1);
		} else {
			manageStates.put(currentTab, 0);
		}
	}

	/**
	 * 选择tab
	 *
	 * @param idx
	 */
	private void selectTab(int idx) {
		// currentTab is set first so that updateManageButton reads the new tab's state;
		// currentFragment is reassigned at the end from the same index.
		currentTab = idx;
		resetTabColors();

		updateManageButton();
		// fragment滑动效果
		switch (idx) {
		case 0:
			ordersText1
					.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
			ordersImg1.setBackgroundColor(ColorUtils
					.getColorCompat(R.color.mainColor));
			ordersViewPager.setCurrentItem(idx);
			break;
		case 1:
			ordersText2
					.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
			ordersImg2.setBackgroundColor(ColorUtils
					.getColorCompat(R.color.mainColor));
			ordersViewPager.setCurrentItem(idx);
			break;
		case 2:
			ordersText3
					.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
			ordersImg3.setBackgroundColor(ColorUtils
					.getColorCompat(R.color.mainColor));
			ordersViewPager.setCurrentItem(idx);
			break;
		default:
			break;
		}

		// 获取当前的fragment碎片
		currentFragment = (GoodsListFragment) fragments.get(currentTab);

	}

	/**
	 * 广播接收器,用于修改管理按钮的文本
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Status "manage" resets the current tab to 0, and any other value, including a
			// missing extra, sets it to 1. Only the current tab changes, and the button's
			// visibility is left as it is.
			if ("manage".equals(intent.getStringExtra("status"))) {
				manageStates.put(currentTab, 0);
				manageText.setText("管理");
			} else {
				manageStates.put(currentTab, 1);
				manageText.setText("取消");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		activityContext.unregisterReceiver(receiver);
	}

}

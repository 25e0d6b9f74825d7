/*
 * Shows a seller's orders in four tabs, each backed by one SellerOrdersFragment page in a
 * ViewPager. onCreate builds the four fragments and looks up the views, which also attaches the
 * pager adapter. It then registers the listeners and requests the per-status order counts. Tab
 * clicks only move the pager. The page-change listener recolors the tab headers and asks the
 * selected page to load if its list is empty. When the count request ends, the current page is
 * also asked to load.
 */
package com.galnovia.jcnsyh.seller.order.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.ApiConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户订单
 * 
 */
public class SellerOrdersActivity extends BaseActivity2 implements View.OnClickListener {
	private LinearLayout mAll; // 全部订单
	private LinearLayout mNotReceived; // 已成功
	private LinearLayout mUnused; // 待付款
	private LinearLayout mRefund; // 退款/售后
	private TextView mStatusNumText1, mStatusNumText2, mStatusNumText3, mStatusNumText4;// 标题1~4显示数量
	private TextView mTxt1, mTxt2, mTxt3, mTxt4;// 标题名称显示
	private ImageView mImg1, mImg2, mImg3, mImg4;// 标题选中图片显示

	private int mColorCheck = ColorUtils.getColorCompat(R.color.mainColor); // 选中主色调
	private int mColor1 = ColorUtils.getColorCompat(R.color.textblack); // 其他颜色
	private int mColorW = ColorUtils.getColorCompat(R.color.white);
	private ViewPager viewpager;
	private ArrayList<SellerOrdersFragment> list;
	private FragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_orders);
		list = new ArrayList<SellerOrdersFragment>();
		// Four pages, indexed 0 to 3; the index is the fragment's argument and selects its order
		// status code.
		for (int i = 0; i < 4; i++) {
			// FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
			// id>:<position>". After the activity is recreated, the manager has restored them
			// under those tags, and reusing them keeps this list pointing at the fragments
			// actually shown instead of at unattached copies.
			Fragment restored = getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.seller_orders_vp + ":" + i);
			SellerOrdersFragment fragment = restored instanceof SellerOrdersFragment
					? (SellerOrdersFragment) restored : SellerOrdersFragment.newInstance(i);
			list.add(fragment);
		}
		// The list must be filled first, because the adapter built here reads it for getCount and
		// getItem. setListeners needs the fields assigned here.
		findViewById();
		setListeners();
		// 查询4种订单状态数量
		getOrderStatusNum();
	}

	private void setListeners() {
		mAll.setOnClickListener(this);
		mNotReceived.setOnClickListener(this);
		mUnused.setOnClickListener(this);
		mRefund.setOnClickListener(this);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeStateView(position);
				// Loads only a page that has no rows yet, so switching back to a page with data
				// does not fetch it again.
				list.get(position).reloadIfEmpty();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

	}

	public void back(View v) {
		finish();
	}

	/**
	 * 变色
	 * 
	 * @param clickNum
	 */
	private void changeStateView(int clickNum) {
		// Each tab gets clickNum minus its own index, which is zero only for the selected tab. For
		// example, clickNum 2 gives 2, 1, 0, -1, so only the third tab is highlighted.
		setTabColor(clickNum + 0, mStatusNumText1, mTxt1, mImg1);
		setTabColor(clickNum - 1, mStatusNumText2, mTxt2, mImg2);
		setTabColor(clickNum - 2, mStatusNumText3, mTxt3, mImg3);
		setTabColor(clickNum - 3, mStatusNumText4, mTxt4, mImg4);
	}

	/**
	 * 变色
	 * 
	 * @param check
	 */
	private void setTabColor(int check, TextView statusNum, TextView txt,
			ImageView img) {
		// The selected tab gets its count, its title and its indicator bar in the main color. The
		// other tabs get black text and a white indicator.
		if (check == 0) {
			statusNum.setTextColor(mColorCheck);
			txt.setTextColor(mColorCheck);
			img.setBackgroundColor(mColorCheck);
		} else {
			statusNum.setTextColor(mColor1);
			txt.setTextColor(mColor1);
			img.setBackgroundColor(mColorW);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seller_orders_layout1: // 全部订单
			// Jumps without animation. Recoloring and loading are left to onPageSelected rather
			// than done here.
			viewpager.setCurrentItem(0,false);
			break;
		case R.id.seller_orders_layout2: // 已成功
			viewpager.setCurrentItem(1,false);
			break;
		case R.id.seller_orders_layout3: // 待付款
			viewpager.setCurrentItem(2,false);
			break;
		case R.id.seller_orders_layout4: // 退款/售后
			viewpager.setCurrentItem(3,false);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询4种订单状态数量
	 */
	private void getOrderStatusNum() {
		String url = ApiConfig.OrderUrls.sellerOrderNum;
		HttpHelper.get(url, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject jsonObject) throws JSONException {
				// getString is the ResponseCallback helper. The four counts fill the tab headers
				// in pager order.
				mStatusNumText1.setText(getString(jsonObject, "totalNum"));
				mStatusNumText2.setText(getString(jsonObject, "successNum"));
				mStatusNumText3.setText(getString(jsonObject, "waitNum"));
				mStatusNumText4.setText(getString(jsonObject, "refundNum"));
			}

			@Override
			protected void endRequest() {
				// The initial page does not trigger onPageSelected, so without this call the first
				// page's list would never be started.
				super.endRequest();
				// Runs when the count request ends. The current page's list is loaded here directly
				// instead of through the page-change listener.
				list.get(viewpager.getCurrentItem()).reloadIfEmpty();
			}

		});

	}

	private void findViewById() {
		mAll = (LinearLayout) findViewById(R.id.seller_orders_layout1);
		mNotReceived = (LinearLayout) findViewById(R.id.seller_orders_layout2);
		mUnused = (LinearLayout) findViewById(R.id.seller_orders_layout3);
		mRefund = (LinearLayout) findViewById(R.id.seller_orders_layout4);
		mStatusNumText1 = (TextView) findViewById(R.id.seller_orders_num1);
		mStatusNumText2 = (TextView) findViewById(R.id.seller_orders_num2);
		mStatusNumText3 = (TextView) findViewById(R.id.seller_orders_num3);
		mStatusNumText4 = (TextView) findViewById(R.id.seller_orders_num4);

		mTxt1 = (TextView) findViewById(R.id.seller_orders_text1);
		mTxt2 = (TextView) findViewById(R.id.seller_orders_text2);
		mTxt3 = (TextView) findViewById(R.id.seller_orders_text3);
		mTxt4 = (TextView) findViewById(R.id.seller_orders_text4);

		mImg1 = (ImageView) findViewById(R.id.seller_orders_img1);
		mImg2 = (ImageView) findViewById(R.id.seller_orders_img2);
		mImg3 = (ImageView) findViewById(R.id.seller_orders_img3);
		mImg4 = (ImageView) findViewById(R.id.seller_orders_img4);
		viewpager = (ViewPager) findViewById(R.id.seller_orders_vp);
		// FragmentPagerAdapter asks getItem only for positions with no fragment under its tag, so
		// the pager and the list share the same fragment objects.
		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Fragment getItem(int postion) {
				return list.get(postion);
			}
		};
		viewpager.setAdapter(adapter);
	}

}

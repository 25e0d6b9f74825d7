/*
 * Shows the seller's active coupons (couponList with status=01) in a pull-to-refresh scroll view,
 * with links to the add screen and the history screen. onResume and pull-down both reset pageNum
 * to 1 and clear the shared coupons list before loadCoupons runs. Pull-up only increments pageNum,
 * so the next page is appended to the same list. The load callback parses "ticketList" into
 * CouponInfo objects, binds a new CouponAdapter over the whole list, and switches between the
 * empty and content layouts by its total size.
 */
package com.galnovia.jcnsyh.seller.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Reused by onClick for navigation; a new Intent is built on each click, so no extras carry
	 * over between clicks.
	 */
	private Intent intent;
	private LinearLayout llBack;
	private LinearLayout emptyLayout;
	private LinearLayout contentLayout;
	private TextView tvAdd;
	private Button addButton;
	private ListViewForScrollView listView;
	private TextView tvHistory;
	private PullToRefreshScrollView refreshScrollView;

	/**
	 * Holds every page loaded so far. Each CouponAdapter is given this same list object, so a
	 * coupon removed in the adapter also disappears from here.
	 */
	private List<CouponInfo> coupons = new ArrayList<>();
	private CouponAdapter adapter;

	/**
	 * Page number sent with each request, starting at 1. It is reset on resume and pull-down and
	 * incremented on pull-up.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initViews();
		bindClickListeners();
		setupRefresh();
	}

	@Override
	protected void onResume() {
		// The reset happens before loading so the callback refills an emptied list. Coming back
		// from the add screen therefore shows page 1 fresh, without duplicating earlier rows.
		pageNum = 1;
		coupons.clear();
		loadCoupons();
		super.onResume();
	}

	private void bindClickListeners() {
		tvAdd.setOnClickListener(this);
		addButton.setOnClickListener(this);
		llBack.setOnClickListener(this);
		tvHistory.setOnClickListener(this);
	}

	private void initViews() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		emptyLayout = (LinearLayout) findViewById(R.id.lfl);
		contentLayout = (LinearLayout) findViewById(R.id.ll_show);

		tvAdd = (TextView) findViewById(R.id.tv_add);
		addButton = (Button) findViewById(R.id.btn_add);

		listView = (ListViewForScrollView) findViewById(R.id.listview);
		tvHistory = (TextView) findViewById(R.id.tv_history);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullrefresh_scrollview);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
		// page, as wired in setupRefresh.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * 此请求同时用作请求历史优惠券
	 */
	private void loadCoupons() {
		HttpHelper.get(ApiConfig.ServerUrls.UserUrls.couponList
				+ "?pageNum=" + pageNum + "&status=01",
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject jo) throws JSONException {
						// The refresh indicator is stopped before either branch, so it also stops
						// when no more data comes back.
						refreshScrollView.onRefreshComplete();
						// An empty response on a later page means paging went past the end. Only a
						// toast is shown and the rows already loaded stay as they are.
						if (jo.length() == 0 && pageNum > 1) {
							ToastUtils.show(context, "数据已全部加载");
						} else {
							JSONArray ja = getArray(jo, "ticketList");
							CouponInfo coupon;
							JSONObject obj;
							// Each entry maps server keys to CouponInfo fields. "code" goes into
							// period, which CouponAdapter later sends as the cancel code, and
							// "grantTime" goes into note.
							for (int i = 0; i < ja.length(); i++) {
								coupon = new CouponInfo();
								obj = ja.getJSONObject(i);
								coupon.setActivityTime(getString(obj,
										"activeTime"));
								coupon.setValidDays(getString(obj, "canUseDays"));
								coupon.setPeriod(getString(obj, "code"));
								coupon.setUsableAmount(getString(obj,
										"consumeAmount"));
								coupon.setReceivedCount(getString(obj, "getNum"));
								coupon.setNote(getString(obj, "grantTime"));
								coupon.setAmount(getString(obj, "parValue"));
								coupon.setRemainCount(getString(obj,
										"surplusNum"));
								coupons.add(coupon);

							}

							// A new adapter is bound on every load, but always over the same
							// accumulated list. After a pull-up, for example, the list shows pages
							// 1 and 2 together.
							adapter = new CouponAdapter(context, coupons);
							listView.setAdapter(adapter);

							// Visibility follows the total list size, not this page alone. A later
							// page with no entries still leaves the earlier rows showing.
							if (coupons.size() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								contentLayout.setVisibility(View.GONE);
							} else {
								emptyLayout.setVisibility(View.GONE);
								contentLayout.setVisibility(View.VISIBLE);
							}
						}

					}
				});

	}

	@Override
	protected void onViewClicked(View v, int viewType) {
		// BaseActivity hook; any call closes this screen.
		finish();
	}

	private void setupRefresh() {
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						pageNum = 1;
						coupons.clear();
						loadCoupons();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						// There is no reset here, so the callback appends the next page after the
						// rows already loaded.
						pageNum++;
						loadCoupons();
					}
				});
	}

	@Override
	public void onClick(View view) {
		intent = new Intent();
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_add:
		// The text link and the button both open the add screen.
		case R.id.btn_add:
			intent.setClass(this, CouponAddActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_history:
			intent.setClass(this, CouponHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}

/*
 * Shows history coupons in a pull-to-refresh scroll view, using the same couponList request as the
 * active screen but with status=02, bound to CouponAdapter2. Paging works the same way: onResume
 * and pull-down reset pageNum to 1 and clear the list, while pull-up increments pageNum and
 * appends. The load callback builds a new adapter over the accumulated list and switches between
 * the empty and content layouts by its size. Only the back button is wired for clicks.
 */
package com.galnovia.jcnsyh.seller.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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
 * 历史优惠券列表
 */
public class CouponHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout llBack;
	private LinearLayout emptyLayout;
	private LinearLayout contentLayout;
	private ListViewForScrollView listView;
	private PullToRefreshScrollView refreshScrollView;

	/**
	 * Holds every page loaded so far and is passed to each new CouponAdapter2.
	 */
	private List<CouponInfo> coupons = new ArrayList<>();
	private CouponAdapter2 adapter;

	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_history);
		initViews();
		bindClickListeners();
		setupRefresh();
	}

	@Override
	protected void onResume() {
		// The reset comes before loading, so returning to the screen shows page 1 only, without
		// duplicated rows.
		pageNum = 1;
		coupons.clear();
		loadHistory();
		super.onResume();
	}

	private void bindClickListeners() {
		llBack.setOnClickListener(this);
	}

	private void initViews() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		emptyLayout = (LinearLayout) findViewById(R.id.lfl);
		contentLayout = (LinearLayout) findViewById(R.id.ll_show);
		listView = (ListViewForScrollView) findViewById(R.id.listview);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullrefresh_scrollview);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void setupRefresh() {
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						pageNum = 1;
						coupons.clear();
						loadHistory();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						// There is no reset here, so the next page is added after the rows already
						// shown.
						pageNum++;
						loadHistory();
					}
				});
	}

	/**
	 * 此请求同时用作请求当前优惠券
	 */
	private void loadHistory() {
		HttpHelper.get(ApiConfig.ServerUrls.UserUrls.couponList
				+ "?pageNum=" + pageNum + "&status=02",
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject jo) throws JSONException {
						// The refresh indicator is stopped before either branch, including the
						// end-of-data case.
						refreshScrollView.onRefreshComplete();
						// An empty response after page 1 only shows a toast and leaves the
						// existing rows in place.
						if (jo.length() == 0 && pageNum > 1) {
							ToastUtils.show(context, "数据已全部加载");
						} else {
							JSONArray ja = getArray(jo, "ticketList");
							CouponInfo coupon;
							JSONObject obj;
							// Uses the same key mapping as the active list: "code" goes into
							// period and "grantTime" goes into note.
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

							// A new adapter is bound over the same accumulated list on every load.
							adapter = new CouponAdapter2(context, coupons);
							listView.setAdapter(adapter);

							// Visibility is based on the total list, so an empty later page keeps
							// earlier rows visible.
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}

}

/*
 * Shows a shop's customers as a paged list and loads more rows as the user scrolls to the bottom.
 * onCreate finds the views, adds the footer and adapter and sets the scroll listener, then
 * initData creates the shared HttpServ and callback and fetches page 1. Later pages go through the
 * same callback, so every response ends in parseData, which appends masked rows to dataCustom for
 * the adapter. isRefresh blocks duplicate requests while one is in flight, and pageIndex becomes
 * -1 once the last page has arrived.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerMyCustomsActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = SellerMyCustomsActivity.class.getName();
	/**
	 * Lets the anonymous listeners pass the activity as a context without writing
	 * SellerMyCustomsActivity.this.
	 */
	private SellerMyCustomsActivity instance = this;

	private LinearLayout ll_back;
	private TextView tv_sorry;
	private ListView lv_mycustoms;
	private MyCustomAdapter adapter;

	private HttpServ httpServ;
	private HttpServ.HttpCallBack httpCallBack;
	private ArrayList<HashMap<String, String>> dataCustom = new ArrayList<HashMap<String, String>>();

	/**
	 * The next page to request, starting at 1; -1 means no pages remain and the scroll listener
	 * stops asking.
	 */
	private int pageIndex = 1;
	/**
	 * True only while no request is pending; it is cleared before each request and set again on
	 * success or failure.
	 */
	private boolean isRefresh = true;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_customs);
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		lv_mycustoms = (ListView) findViewById(R.id.lv_mycustoms);
		tv_sorry = (TextView) findViewById(R.id.tv_sorry);
		// The footer is inflated with no parent, and its loading view is shown only while a page
		// request runs.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	private void initListeners() {
		ll_back.setOnClickListener(this);
		// The footer is added before setAdapter because older Android versions require that order
		// for addFooterView.
		lv_mycustoms.addFooterView(footerView);
		adapter = new MyCustomAdapter();
		lv_mycustoms.setAdapter(adapter);
		lv_mycustoms.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so count - 1 is the footer itself: a request fires
				// only when the footer is visible, pages remain and nothing is pending.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)
						&& pageIndex > -1 && isRefresh) {
					isRefresh = false;
					TextView loading = (TextView) footerView
							.findViewById(R.id.loading);
					loading.setVisibility(View.VISIBLE);

					String url = UrlUtils.getInstance().shopUser()
							+ "?shopId=" + user.shopId + "&pageNum=" + pageIndex;
					httpServ.getHttpPlain(url, true, httpCallBack);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initData() {
		// isRefresh is cleared before page 1 is requested, so scrolling during the first load
		// cannot send a second request for the same page.
		isRefresh = false;
		String url = UrlUtils.getInstance().shopUser()
				+ "?shopId=" + user.shopId + "&pageNum=" + pageIndex;
		httpServ = new HttpServ(instance);
		httpCallBack = httpServ.new HttpCallBack();
		httpCallBack
				.setFailurePlainListener(new HttpServ.FailurePlainListener() {
					@Override
					public void onFailurePlain(int statusCode, String response) {
						// pageIndex is left unchanged on failure, so the next scroll to the bottom
						// retries the same page.
						isRefresh = true;
						footerView.findViewById(R.id.loading).setVisibility(View.GONE);
					}
				});
		httpCallBack
				.setSuccessPlainListener(new HttpServ.SuccessPlainListener() {
					@Override
					public void onSuccessPlain(int statusCode, String response) {
						isRefresh = true;
						footerView.findViewById(R.id.loading).setVisibility(View.GONE);
						try {
							parseData(new JSONObject(response)
									.getJSONArray("list"));
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							T.testShow(instance, e.toString());
						}
					}
				});
		httpServ.getHttpPlain(url, true, httpCallBack);
	}

	protected void parseData(JSONArray json) throws JSONException {
		// Pages hold 10 rows. For example, 7 rows set pageIndex to -1, while 10 rows on page 1
		// move it to 2. A full last page therefore costs one more request that returns 0 rows.
		if (json.length() < 10) {
			pageIndex = -1;
		} else {
			pageIndex++;
		}
		for (int i = 0; i < json.length(); i++) {
			JSONObject jObject = json.getJSONObject(i);
			HashMap<String, String> goods = new HashMap<String, String>();
			// Drops the last four characters and replaces them with stars, so "13800001234" is
			// shown as "客户：1380000****". Math.max keeps names shorter than four characters from
			// failing; they become just the prefix and the stars.
			String name = jObject.getString("userName").substring(0,
					Math.max(0, jObject.getString("userName").length() - 4));
			name = "客户：" + name + "****";
			goods.put("name", name);
			goods.put("consumeMoney", "¥ " + jObject.getString("consumeMoney"));
			goods.put("consumeCount", jObject.getString("consumeCount"));

			dataCustom.add(goods);
		}

		// The "sorry" text appears only when the last page has been reached and no rows were
		// collected in total.
		if (pageIndex == -1 && dataCustom.size() == 0) {
			tv_sorry.setVisibility(View.VISIBLE);
		} else {
			tv_sorry.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			instance.finish();
			break;
		default:
			break;
		}
	}

	private class MyCustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataCustom.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; getView reads dataCustom directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_seller_mycustoms, null);
				holder.tv_custom_name = (TextView) convertView
						.findViewById(R.id.tv_custom_name);
				holder.tv_expense_amount = (TextView) convertView
						.findViewById(R.id.tv_expense_amount);
				holder.tv_buy_times = (TextView) convertView
						.findViewById(R.id.tv_buy_times);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> custom = dataCustom.get(position);
			holder.tv_custom_name.setText(custom.get("name"));
			holder.tv_expense_amount.setText(custom.get("consumeMoney"));
			holder.tv_buy_times.setText(custom.get("consumeCount"));

			return convertView;
		}
	}

	/**
	 * Stored in each row view's tag so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tv_custom_name;// 客户名称
		TextView tv_expense_amount;// 累计消费
		TextView tv_buy_times;// 消费次数
	}

}

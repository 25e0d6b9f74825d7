/*
 * Lists the account's withdraw records in pages of four inside a pull-to-refresh scroll view.
 * Pull-down calls getData(false) to reload from the first page, and pull-up calls getData(true) to
 * fetch the next one. Both go through handleDatas, which turns each row into a WithdrawBean and
 * either replaces or extends the adapter's list. The shared begin offset moves forward before each
 * request and moves back when a next-page request fails. It is set to -1 once a page comes back
 * short, after which pull-up only reports the last page.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现历史
 *
 */
public class CardWithdrawHistoryAty extends BaseActivity implements View.OnClickListener {
	private Activity mActivity;
	private ListViewForScrollView mListView;
	private PullToRefreshScrollView pullrefresh_scrollview_vipcard;
	private TextView tv_vip_title;
	private TextView sorry;
	private BaseAdapter<WithdrawBean> adapter;

	/**
	 * One list row; the adapter displays its time and amount.
	 */
	public class WithdrawBean {
		String cardNo;
		double totalAmt;
		String time;
		String type;
		String payChannel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcard_withdrawhistory_list);
		mActivity = this;
		initViews();
		initData();
	}

	private void initViews() {
		mListView = (ListViewForScrollView) findViewById(R.id.viphistory_lv);
		pullrefresh_scrollview_vipcard = (PullToRefreshScrollView) findViewById(R.id.pullrefresh_scrollview_vipcard);
		sorry = (TextView) findViewById(R.id.nodata_tv);
		tv_vip_title = (TextView) findViewById(R.id.tv_vip_title);
		findViewById(R.id.back_withdrawhistory_ll).setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});
		// Pull-down reloads the first page; pull-up asks for the next one.
		pullrefresh_scrollview_vipcard.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> pullToRefreshBase) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> pullToRefreshBase) {
				getData(true);
			}
		});
	}

	/**
	 * begin is the server offset (from 0, like the other begin/length lists), and -1 marks that the
	 * last page was reached. Pages go 0, 4, 8…, 4 rows each.
	 */
	private int begin = 0;
	/**
	 * Page size, also used to detect the last page.
	 */
	private final int length = 4;

	private void initData() {
		tv_vip_title.setText("提现记录");

		getData(false);
		adapter = new BaseAdapter<WithdrawBean>(mActivity, R.layout.item_vip_withdrawhistory_list) {
			@Override
			public void getItemView(View v, List<WithdrawBean> list, int position) {
				TextView view = (TextView) findView(v, R.id.bankcard_tv);
				TextView withdraw_amount_tv = (TextView) findView(v, R.id.withdraw_amount_tv);
				TextView vip_histroy_tv = (TextView) findView(v, R.id.vip_histroy_tv);

				// Rows show the submit time as formatted by Time.format and the amount through
				// String.valueOf.
				vip_histroy_tv.setText(list.get(position).time);
				withdraw_amount_tv.setText(String.valueOf(list.get(position).totalAmt));
			}

		};
		// BOTH allows pulling in either direction, so both refresh callbacks can fire.
		pullrefresh_scrollview_vipcard.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(adapter);
	}

	public void getData(final boolean next) {
		// Pull-up past the last page only ends the refresh. Pull-down always restarts from begin
		// 0, which also clears the end marker.
		if (begin < 0 && next) {
			T.showShort(mActivity, "已经是最后一页了！");
			pullrefresh_scrollview_vipcard.onRefreshComplete();
		} else {
			// For example, after pages at 0 and 4, pull-up moves begin to 8, while pull-down sets
			// it back to 0.
			begin = next ? begin + length : 0;
			String pageParam =  "?begin=" + begin + "&length=" + length;
			String url = UrlUtils.getInstance().getDrawCashRecord() + pageParam;
			// A new HttpServ is created for every request and kept in the field below.
			httpServ = new HttpServ(mActivity);
			httpServ.getHttp2(url, new HttpResponseOld() {
				@Override
				public void successOld(int what, String response) {
					handleDatas(response, next);
				}

				@Override
				public void error(int what, int errorCode, String msg) {
					super.error(what, errorCode, msg);
					// A failed next page moves begin back, for example from 8 to 4, so the next
					// pull-up asks for the same page again.
					if (next) {
						begin -= length;
					}
					pullrefresh_scrollview_vipcard.onRefreshComplete();
				}
			});
		}


	}

	private HttpServ httpServ;

	protected void handleDatas(String str, boolean next) {
		try {
			List<WithdrawBean> mDatas = new ArrayList<WithdrawBean>();
			int n = new JSONObject(str).optInt("result");
			// A result of 1 shows the error text; the finally block still ends the refresh after
			// this return.
			if (n == 1) {
				sorry.setVisibility(View.VISIBLE);
				sorry.setText("数据错误");
				return;
			}
			JSONArray array = new JSONObject(str).optJSONObject("data").optJSONArray("dataList");
			// The no-data view appears only when the first page is empty; an append hides it.
			if (array.length() == 0 && !next) {
				sorry.setVisibility(View.VISIBLE);
			} else {
				sorry.setVisibility(View.GONE);
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);

				String cardNo = jo.optString("cardNo");
				// The submit time arrives as an object whose "time" field is formatted by Time.format.
				long time = jo.optJSONObject("paySubmitTime").optLong("time");
				jo.optString("payChannel");
				String newTime = Time.format(time);
				// The amount is read with its fractional part, so 12.5 is shown as "12.5".
				double totalAmt = jo.optDouble("totalAmt", 0);

				WithdrawBean history = new WithdrawBean();
				history.cardNo = cardNo;
				history.time = newTime;
				history.totalAmt = totalAmt;

				mDatas.add(history);

			}

			// A reload replaces the list, and a next page is appended to it.
			if (!next) {
				adapter.setList(mDatas);
			} else {
				adapter.addAll(mDatas);
			}

			// A short page ends paging. With 8 records, the pages at 0 and 4 are full, and the
			// page at 8 returns 0 rows, which sets begin to -1.
			if (array.length() < length) {
				begin = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return and parse failures, so the pull
			// indicator is released.
			pullrefresh_scrollview_vipcard.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The back area closes the screen.
			case R.id.back_withdrawhistory_ll:
				finish();
				break;
		}
	}

}

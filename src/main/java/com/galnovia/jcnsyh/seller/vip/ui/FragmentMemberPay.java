/*
 * Shows a paged list of the shop's member card payment records, twelve per page from
 * shopVipCardConsumeList. Each JSON entry becomes a Record of display strings, and the adapter
 * binds it into item_seller_bill_detail_list2 rows. Pull-down requests offset 0 and replaces the
 * rows, while pull-up requests the next offset and appends. The field begin carries the last
 * loaded offset between requests and is set to -1 once the server returns a short page.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseLazyFragment;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMemberPay extends BaseLazyFragment{
	private Context mContext;
	private PullToRefreshScrollView pullrefresh_scrollview;
	private ListView lv;
	private LinearLayout sorry;
	private BaseAdapter<Record> mAdapter;
	private boolean isPrepared;


	/**
	 * Offset of the most recently loaded page, or -1 once a response came back shorter than
	 * length.
	 */
	private int begin=0;
	private final int length = 12;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPrepared = true;
		View view = inflater.inflate(R.layout.tab_orders, container,false);
		initView(view);
		initListener();
		// initListener has already requested the first page, so this call repeats it only if the
		// adapter is still empty and isVisible is set.
		initData();
		return view;
	}
	private void initView(View v) {
		mContext = getActivity();
		pullrefresh_scrollview = (PullToRefreshScrollView) v
				.findViewById(R.id.pullrefresh_scrollview);
		// BOTH enables both gestures, and the listener below maps them to reload and next page.
		pullrefresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		sorry = (LinearLayout) v.findViewById(R.id.nodata_ll);
		lv = (ListView) v.findViewById(R.id.tab_orders_lv);
		lv.setDividerHeight(2);
	}
	private void initListener() {
		mAdapter = new BaseAdapter<Record>(mContext,
				R.layout.item_seller_bill_detail_list2) {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void getItemView(View v, List<Record> datas,
					int position) {
				TextView code = findView(v, R.id.code);
				TextView money = findView(v,R.id.money);
				TextView tv_number = findView(v,R.id.tv_number);
				TextView tv_money= findView(v, R.id.tv_money);
				TextView cashier_number = findView(v, R.id.cashier_number);
				TextView cashierTime = findView(v,R.id.cashierTime);

				Record item = datas.get(position);
				String cardNumber=item.cardNumber;
				// A row without a card number hides both the label and the value rather than
				// showing a bare label.
				if(!ParamUtils.isEmpty(cardNumber))
				{
					tv_number.setVisibility(View.VISIBLE);
					cashier_number.setVisibility(View.VISIBLE);
					tv_number.setText("卡号：");
					cashier_number.setText(cardNumber);
				}else {
					tv_number.setVisibility(View.GONE);
					cashier_number.setVisibility(View.GONE);
				}
				code.setText(item.type);
				money.setText("¥"+ MathUtils.format(item.money));//金额
				money.setTextColor(Color.parseColor("#6cbd03"));
				tv_money.setTextColor(Color.parseColor("#6cbd03"));
				// The minus sign marks these rows as outgoing, while FragmentMemberRecord shows a
				// plus in the same layout.
				tv_money.setText("-");
				cashierTime.setText(item.time);
			}
		};
		lv.setAdapter(mAdapter);
		pullrefresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						getData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						getData(true);
					}

				});
		getData(false);
	}

	/**
	 * Requests the first page only when the view is built, isVisible is set, and the adapter
	 * exists and has no rows, so a populated list is not replaced.
	 */
	public void initData() {
		if (isPrepared && isVisible && mAdapter != null
				&& mAdapter.getList().size() == 0) {
			getData(false);
		}
	}
	@Override
	protected void lazyLoad() {

	}
	private class Record {
		private String type;
		private String money;
		private String cardNumber;
		private String time;
		public Record(String type, String money,
                      String cardNumber, String time) {
			super();
			this.type = type;
			this.money = money;
			this.cardNumber = cardNumber;
			this.time = time;
		}

	}

	private void getData(boolean next) {
		// After a short page has set begin to -1, pull-up only shows a last-page toast and stops
		// the spinner without sending a request. Pull-down still reloads because next is false.
		if (begin < 0 && next) {
			T.showShort(mContext, "已经是最后一页了！");
			pullrefresh_scrollview.onRefreshComplete();
			return;
		}
		// Pull-down always asks for offset 0, and pull-up steps from the last loaded offset. For
		// example, begin 12 with length 12 gives from 24.
		final int from = next ? begin + length : 0;
		String pageParam = "?begin=" + from + "&length=" + length;
		String url = UrlUtils.getInstance().shopVipCardConsumeList()+ pageParam;
		HttpServ httpServ = new HttpServ(mContext);
		httpServ.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				Log.i("data", data.toString());
				String type;
				String money;
				String cardNumber;
				String time;
				ArrayList<Record> mData = new ArrayList<Record>();
				try {
					JSONArray ary = data.getJSONArray("dataList");
					mData.clear();

					int size = ary.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = ary.getJSONObject(i);
						String currentStatusValue = obj.optString("currentStatusValue");
						int currentStatus = obj.optInt("currentStatus");
						// Only status 1 gets the pending-confirmation label. Any other value,
						// including the 0 that optInt returns for a missing key, is labelled as
						// consumed.
						if(currentStatus==1)
						{
							type="待确认";
						}else {
							type="已消费";
						}
						// Account numbers arrive with a "V_" prefix, which is removed before
						// display.
						cardNumber = obj.optString("accountNo").replace("V_","");
						money=obj.optString("money");
						// The timestamp is read through getValue with 0L as the fallback for the
						// opTime and time keys, then formatted to the minute.
						time = Time.format(getValue(0L,obj, "opTime","time"), "yyyy-MM-dd HH:mm");
						mData.add(new Record(type, money, cardNumber, time));
					}
					if (!next) {
						mAdapter.setList(mData);
					} else {
						mAdapter.addAll(mData);
					}
					// begin moves only after the whole page has parsed, so a JSONException keeps
					// the previous offset and the next pull-up asks for the same page.
					begin = from;
					// A page with fewer than 12 entries ends paging; for example, 5 entries set
					// begin to -1. A final page of exactly 12 needs one more request that returns
					// nothing before paging stops.
					if (ary.length() < length) {
						begin = -1;
					}
					// The placeholder depends on all rows in the adapter, so an empty appended
					// page keeps the existing list visible.
					if (mAdapter.getCount() > 0) {
						sorry.setVisibility(View.GONE);
					} else {
						sorry.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This runs even when parsing fails, so the refresh indicator is dismissed
					// once a response arrives.
					pullrefresh_scrollview.onRefreshComplete();
				}
			}
		});
	}

}

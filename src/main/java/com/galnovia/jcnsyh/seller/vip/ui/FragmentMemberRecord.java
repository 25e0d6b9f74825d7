/*
 * Shows a paged list of member card recharges for the shop, ten per page from getShopDepositBill.
 * Each JSON entry becomes a Record holding a payment-type label, the amount net of subsidy and
 * reward, the account number and a formatted creation time. Pull-down reloads from offset 0 and
 * replaces the rows, and pull-up appends the next page. The field begin keeps the last loaded
 * offset and becomes -1 after a short page. Rows reuse the payment layout but always show the
 * recharge label and a plus sign.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.annotation.TargetApi;
import android.content.Context;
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
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * shopDepositBill
 */
public class
FragmentMemberRecord extends BaseLazyFragment{
	private Context mContext;
	private PullToRefreshScrollView pullrefresh_scrollview;
	private ListView lv;
	private LinearLayout sorry;
	private BaseAdapter<Record> mAdapter;
	private boolean isPrepared;

	private int begin=0;
	/**
	 * With ten per page, offsets step 0, 10, 20, and any response with fewer than ten entries ends
	 * paging.
	 */
	private final int length = 10;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPrepared = true;
		View view = inflater.inflate(R.layout.tab_orders, container,false);
		initView(view);
		initListener();
		initData();
		return view;
	}

	/**
	 * Requests the first page only when the view exists, isVisible is set, and the adapter exists
	 * and holds no rows, so a populated list is not reloaded.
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
	private void initView(View v) {
		mContext = getActivity();
		pullrefresh_scrollview = (PullToRefreshScrollView) v
				.findViewById(R.id.pullrefresh_scrollview);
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
					// The "V_" prefix is stripped at bind time rather than during parsing, so
					// Record keeps the account number as received.
					if(item.cardNumber.contains("V_"))
					{
						cardNumber=cardNumber.replace("V_","");
					}
					cashier_number.setText(cardNumber);
					// The row label is fixed, so the payTypeValue stored in Record.type is not
					// rendered.
					code.setText("充值");
					money.setText("¥"+MathUtils.format(item.money));//金额
					// The amount and its sign both take mainColor through
					// ColorUtils.getColorCompat.
					money.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
					tv_money.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
					tv_number.setText("卡号：");
					tv_money.setText("+");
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
	private class Record {
		private String type;
		private String money;
		private String cardNumber;
		private String time;
		public Record(String type, String money, String cardNumber,
						String time) {
			super();
			this.type = type;
			this.money = money;
			this.cardNumber = cardNumber;
			this.time = time;
		}

	}

	private void getData(boolean next) {
		// Once begin is -1, pull-up shows the last-page toast and stops the spinner without a
		// request. Pull-down is unaffected.
		if (begin < 0 && next) {
			T.showShort(mContext, "已经是最后一页了！");
			pullrefresh_scrollview.onRefreshComplete();
			return;
		}
		// For example, begin 10 with length 10 requests from 20, and pull-down always sends 0.
		final int from = next ? begin + length : 0;
		String pageParam = "?begin=" + from + "&length=" + length;
		String url = UrlUtils.getInstance().getShopDepositBill()+ pageParam;
		HttpServ httpServ = new HttpServ(mContext);
		httpServ.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				Log.i("data", data.toString());
				String type;
				String money;
				String time;
				String cardNumber;
				ArrayList<Record> mData = new ArrayList<Record>();
				try {
					JSONArray ary = data.getJSONArray("dataList");

					int size = ary.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = ary.getJSONObject(i);
						type = obj.optString("payTypeValue");
						cardNumber=obj.optString("accountNo");
						double cashAmt = obj.optDouble("cashAmt");
						double totalAmt= obj.optDouble("totalAmt");
						double subsidyAmt=obj.optDouble("subsidyAmt");
						double rewardAmt=obj.optDouble("rewardAmt");
						double availAmt=obj.optDouble("vaccAmt");
						// The shown amount is totalAmt minus subsidyAmt and rewardAmt; for
						// example, 100 - 10 - 5 becomes "85.0" through String.valueOf. A missing
						// key makes optDouble return NaN, so the result is NaN.
						money = String.valueOf(totalAmt-subsidyAmt-rewardAmt);
						// createTime must be a nested object. getJSONObject throws when it is
						// absent, which abandons the whole page, leaves the rows and begin
						// unchanged, and only stops the spinner.
						time = Time.format(obj.getJSONObject("createTime").optLong("time"), "yyyy-MM-dd HH:mm");
						mData.add(new Record(type, money, cardNumber, time));
					}
					if (!next) {
						mAdapter.setList(mData);
					} else {
						mAdapter.addAll(mData);
					}
					// The offset advances only after a fully parsed page, so a failed parse lets
					// the next pull-up ask for the same page again.
					begin = from;
					if (ary.length() < length) {
						begin = -1;
					}
					// The placeholder is visible only when the adapter holds no rows at all after
					// this update.
					if (mAdapter.getCount() > 0) {
						sorry.setVisibility(View.GONE);
					} else {
						sorry.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This always ends the refresh animation, whether parsing succeeded or threw.
					pullrefresh_scrollview.onRefreshComplete();
				}
			}
		});
	}

}

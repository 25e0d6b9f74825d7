/*
 * Shows a paged list of the shop's member accounts, twelve per page from shopVipAccounts. Each
 * JSON entry becomes an AllMembership of display strings: card number without "V_", phone,
 * referrer phone, a points figure, consumption, and the account and cash balances. Pull-down
 * reloads from offset 0 and replaces the rows, and pull-up appends the next page using begin,
 * which holds the last loaded offset or -1 once a short page arrives. Unlike the other two lists,
 * onCreateView runs no visibility check itself; the overridden lazyLoad performs it instead.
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
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 全部会员
	 * */
public class FragmentMembershipAll extends BaseLazyFragment{
	private ListView lv;
	private LinearLayout sorry;

	private Context mContext;
	private PullToRefreshScrollView pullrefresh_scrollview;
	private BaseAdapter<AllMembership> mAdapter;
	private boolean isPrepared;

	/**
	 * Offset of the last loaded page. A value of -1 means the previous response had fewer than
	 * length entries.
	 */
	private int begin=0;
	private final int length = 12;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isPrepared = true;
		View view = inflater.inflate(R.layout.tab_orders, container, false);
		initView(view);
		initListener();
		return view;
	}

	private void initView(View v) {
		mContext = getActivity();
		pullrefresh_scrollview = (PullToRefreshScrollView) v
				.findViewById(R.id.pullrefresh_scrollview);
		pullrefresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		sorry = (LinearLayout) v.findViewById(R.id.nodata_ll);
		lv = (ListView) v.findViewById(R.id.tab_orders_lv);
	}

	private void initListener() {
		mAdapter = new BaseAdapter<AllMembership>(mContext,
				R.layout.item_seller_member_all) {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void getItemView(View v, List<AllMembership> datas,
					int position) {
				TextView tv_number = findView(v, R.id.tv_number);//会员卡号
				TextView tv_phone = findView(v,R.id.tv_phone);//会员手机号
				TextView tv_integral= findView(v, R.id.tv_integral);//新增积分
				TextView tv_cashBalanse = findView(v,R.id.tv_cashBalanse);//现金余额
				TextView tv_addConsume = findView(v,R.id.tv_addConsume);//新增消费
				TextView tv_accountBalance = findView(v,R.id.tv_accountBalance);//账户余额
				TextView tv_rcmd_phone = findView(v, R.id.tv_rcmd_phone);//推荐人手机号
				AllMembership item = datas.get(position);
				tv_number.setText(item.number);
				// The member phone passes through ParamUtils.maskPhone before display, while the
				// referrer phone is shown as received.
				tv_phone.setText(ParamUtils.maskPhone(item.phone));
				tv_integral.setText(item.integral);
				tv_rcmd_phone.setText(item.recomdMobile);
				// The cash balance is embedded in the account-balance caption, and the total
				// balance goes to tv_accountBalance below.
				tv_cashBalanse.setText("账户余额(现金余额¥"+MathUtils.format(item.cashBalanse)+")");//现金余额
				tv_addConsume.setText("¥"+MathUtils.format(item.addConsume));//新增消费
				tv_accountBalance.setText("¥"+MathUtils.format(item.accountBalance));//账户余额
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
		// The first page is requested as soon as the view is built, independent of lazyLoad.
		getData(false);
	}

	/**
	 * When the base class triggers a lazy load, this fetches the first page only if the view
	 * exists, isVisible is set, and the adapter exists and holds no rows, so a filled list is
	 * kept.
	 */
	@Override
	public void lazyLoad() {
		if (isPrepared && isVisible && mAdapter != null
				&& mAdapter.getList().size() == 0) {
			getData(false);
		}
	}
	private class AllMembership {
		private String number;
		private String phone;
		private String integral;
		private String imgUrl;
		private String recomdMobile;
		private String addConsume;
		private String accountBalance;
		private String cashBalanse;
		public AllMembership(String number, String phone, String integral,
                             String recomdMobile, String addConsume,
                             String accountBalance, String cashBalanse) {
			super();
			this.number = number;
			this.phone = phone;
			this.integral = integral;
			this.recomdMobile = recomdMobile;
			this.addConsume = addConsume;
			this.accountBalance = accountBalance;
			this.cashBalanse=cashBalanse;
		}
	}

	/**
	 * get member info
	 * 
	 */
	private void getData(boolean next) {
		// With begin at -1, pull-up only shows the last-page toast and ends the spinner; no
		// request is sent.
		if (begin < 0 && next) {
			T.showShort(mContext, "已经是最后一页了！");
			pullrefresh_scrollview.onRefreshComplete();
			return;
		}
		// Pull-up steps 12 from begin, so begin 12 becomes from 24, while pull-down always starts
		// at 0.
		final int from = next ? begin + length : 0;
		String pageParam = "?begin=" + from + "&length=" + length;
		String url = UrlUtils.getInstance().shopVipAccounts() + pageParam;
		HttpServ httpServ = new HttpServ(mContext);
		httpServ.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				Log.i("data", data.toString());
				String number, phone, integral, recomdMobile,
						addConsume, accountBalance,cashBalanse;
				ArrayList<AllMembership> mData = new ArrayList<AllMembership>();
				try {
					JSONArray ary = data.getJSONArray("dataList");
					mData.clear();
					int size = ary.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = ary.getJSONObject(i);
						// Account numbers come with a "V_" prefix, which is dropped for display.
						number = obj.optString("accountNo").replace("V_","");
						phone = obj.optString("telephone");
						recomdMobile = obj.optString("recomdMobile");
						// The points shown are availScore minus consumeGetScore, each read through
						// getValue with 0 as fallback. For example, 150 and 30 give "120".
						int availScore = getValue(0,obj,"availScore");
						int consumeGetScore = getValue(0,obj,"consumeGetScore");
						integral = ""+(availScore-consumeGetScore);
						accountBalance = obj.optString("availAmt");
						obj.optString("chargeAmt");
						cashBalanse = obj.optString("availCashAmt");
						// consumeAmt stays the raw string and is formatted by MathUtils.format
						// only when the row is bound.
						addConsume =String.valueOf(obj.optString("consumeAmt"));
						mData.add(new AllMembership(number, phone, integral,
								recomdMobile, addConsume, accountBalance,cashBalanse));
					}
					// A fresh load replaces every row, while a next-page load appends to the rows
					// already shown.
					if (!next) {
						mAdapter.setList(mData);
					} else {
						mAdapter.addAll(mData);
					}
					// begin moves only after every entry has parsed, so a JSONException on any
					// entry discards the whole page and the next pull-up requests it again.
					begin = from;
					// Fewer than 12 entries end paging. A final page of exactly 12 costs one more
					// empty request before begin becomes -1.
					if (ary.length() < length) {
						begin = -1;
					}
					// The placeholder appears only when the adapter holds no rows at all after
					// this response.
					if (mAdapter.getCount() > 0) {
						sorry.setVisibility(View.GONE);
					} else {
						sorry.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}  finally {
					// This runs on success and on parse failure alike, so the refresh indicator is
					// always dismissed.
					pullrefresh_scrollview.onRefreshComplete();
				}
			}
		});

	}

}

/*
 * Paged, pull-to-refresh list of one card's account flow records, showing recharges by default.
 * Subclasses override flowType, typeName and sign, and may replace pageUrl and parse. getData
 * builds the URL with pageUrl, turns each dataList item into a Record with parse, replaces or
 * extends the adapter, and moves begin. onCreateView works out accountNo from the arguments or the
 * host intent before it starts the first load.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联名卡充值记录（ChargeConsumeRecordAty 第一页）。消费、退款、提现记录页继承本页，
 * 只换流水类型、金额符号和取数方式。账号取参数 accountNo，没有时取宿主页面的 accountNo。
 */
public class FragVIPChargeList extends Fragment {

	private PullToRefreshScrollView pullrefresh_scrollview;
	private View sorry;
	private BaseAdapter<Record> mAdapter;
	/** 已请求的偏移，-1 表示最后一页已到 */
	private int begin = 0;
	/**
	 * Page size; a reply shorter than this marks the last page.
	 */
	protected final int length = 12;
	protected String accountNo;

	/**
	 * Display strings; money is already formatted and has no sign, which sign() supplies.
	 */
	protected static class Record {
		String type;
		String money;
		String cardNo;
		String time;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_orders, container, false);
		Bundle args = getArguments();
		accountNo = args != null ? args.getString("accountNo") : null;
		if (accountNo == null) {
			// Used only when the arguments carry no accountNo, so the fragment also works with no
			// arguments at all.
			accountNo = getActivity().getIntent().getStringExtra("accountNo");
		}
		sorry = v.findViewById(R.id.nodata_ll);
		pullrefresh_scrollview = (PullToRefreshScrollView) v.findViewById(R.id.pullrefresh_scrollview);
		pullrefresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		ListView lv = (ListView) v.findViewById(R.id.tab_orders_lv);
		mAdapter = new BaseAdapter<Record>(getActivity(), R.layout.item_seller_bill_detail_list2) {
			@Override
			public void getItemView(View v, List<Record> datas, int position) {
				Record item = datas.get(position);
				((TextView) findView(v, R.id.code)).setText(item.type);
				((TextView) findView(v, R.id.tv_money)).setText(sign());
				((TextView) findView(v, R.id.money)).setText("¥" + item.money);
				TextView tv_number = findView(v, R.id.tv_number);
				TextView cashier_number = findView(v, R.id.cashier_number);
				// The card number row is hidden when the number is empty; visibility is set both
				// ways because a recycled row keeps its old state.
				int vis = item.cardNo == null || item.cardNo.length() == 0 ? View.GONE : View.VISIBLE;
				tv_number.setVisibility(vis);
				cashier_number.setVisibility(vis);
				tv_number.setText("卡号：");
				cashier_number.setText(item.cardNo);
				((TextView) findView(v, R.id.cashierTime)).setText(item.time);
			}
		};
		lv.setAdapter(mAdapter);
		pullrefresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				getData(true);
			}
		});
		getData(false);
		return v;
	}

	/** 流水类型：01 充值，02 消费，03 退款 */
	protected String flowType() {
		return "01";
	}

	/** 记录名称 */
	protected String typeName() {
		return "充值";
	}

	/** 金额前的符号 */
	protected String sign() {
		return "+";
	}

	/** 一页记录的地址 */
	protected String pageUrl(int begin, int length) {
		// For example begin 12 on this page gives flowType=01&begin=12&length=12.
		return Config.subUrl + "/vipAccountFlowList.app?accountNo=" + accountNo
				+ "&flowType=" + flowType() + "&begin=" + begin + "&length=" + length;
	}

	/** 一条记录：amount 金额，opTime.time 时间 */
	protected Record parse(JSONObject jo) throws JSONException {
		Record r = new Record();
		r.type = typeName();
		r.money = FormatUtils.formatMoney(HttpResponse.getValue(0d, jo, "amount"));
		// Drops "V_" from the account number for display; replace removes every occurrence, not
		// just a leading one.
		r.cardNo = HttpResponse.getValue(jo, "accountNo").replace("V_", "");
		// opTime.time is read as epoch milliseconds, with 0L as the fallback passed here.
		r.time = formatTime(HttpResponse.getValue(0L, jo, "opTime", "time"));
		return r;
	}

	protected static String formatTime(long time) {
		// A new formatter on each call, so no formatter is shared between calls.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	private void getData(final boolean next) {
		// Once begin is -1 a pull up only shows a toast; a pull down still reloads from 0.
		if (begin < 0 && next) {
			ToastUtils.show(getActivity(), "已经是最后一页了！");
			pullrefresh_scrollview.onRefreshComplete();
			return;
		}
		// With begin at 24, a pull up asks for 36; a pull down always asks for 0.
		final int from = next ? begin + length : 0;
		new HttpServ(getActivity()).getHttp2(pageUrl(from, length), false, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray ary = getJArray(data, "dataList");
					List<Record> list = new ArrayList<Record>();
					for (int i = 0; i < ary.length(); i++) {
						list.add(parse(ary.getJSONObject(i)));
					}
					if (next) {
						mAdapter.addAll(list);
					} else {
						mAdapter.setList(list);
					}
					// 12 rows at offset 12 set begin to 12; fewer than 12 set it to -1, ending
					// further pull ups.
					begin = from;
					if (ary.length() < length) {
						begin = -1;
					}
					// Based on the whole adapter, so an empty extra page keeps the loaded rows
					// visible.
					sorry.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// In finally so that the indicator stops even when parse throws.
					pullrefresh_scrollview.onRefreshComplete();
				}
			}

			@Override
			public void error(int what, int code, String msg) {
				super.error(what, code, msg);
				pullrefresh_scrollview.onRefreshComplete();
			}
		});
	}
}

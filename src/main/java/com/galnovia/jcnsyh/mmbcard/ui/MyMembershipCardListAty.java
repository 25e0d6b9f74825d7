/*
 * Lists the user's joint card accounts in a pull-to-refresh list, 12 per page, and opens the
 * detail screen for a tapped card. Pull-down and onResume reload from offset 0 and replace the
 * list; pull-up requests the next offset and appends. The begin field holds the paging state. It
 * is the last requested offset, becomes -1 once a page comes back shorter than length, and steps
 * back when a next-page request fails.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的联名卡（到店缴费）：列出当前个人用户持有的联名卡，点击进入卡详情
 */
public class MyMembershipCardListAty extends BaseActivity {

	private PullToRefreshListView lv_cards;
	private TextView tv_nodata;
	private BaseAdapter<Card> adapter;
	/** 已请求的偏移，-1 表示最后一页已到 */
	private int begin = 0;
	/**
	 * The page size, and also the end test: a page with fewer rows than this marks the last page.
	 */
	private final int length = 12;

	/**
	 * One account row parsed from dataList; it lives only inside this screen's adapter.
	 */
	private static class Card {
		String accountNo, cardCode, shopCode, shopName, cardName;
		int cardLevel;
		double availAmt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_my_membership_card_list);
		((TitleView) findViewById(R.id.title)).setName("我的联名卡");
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_cards = (PullToRefreshListView) findViewById(R.id.lv_cards);
		lv_cards.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new BaseAdapter<Card>(this, R.layout.item_my_membership_card) {
			@Override
			public void getItemView(View v, List<Card> list, int position) {
				Card c = list.get(position);
				((TextView) findView(v, R.id.tv_card_name)).setText(c.cardName);
				((TextView) findView(v, R.id.tv_shop_name)).setText(c.shopName);
				((TextView) findView(v, R.id.tv_account_no)).setText(c.accountNo.replace("V_", ""));
				((TextView) findView(v, R.id.tv_balance)).setText("¥" + FormatUtils.formatMoney(c.availAmt));
			}
		};
		lv_cards.setAdapter(adapter);
		lv_cards.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}
		});
		lv_cards.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts list header views, so the header count is subtracted to
				// index the adapter's own list.
				Card c = adapter.getList().get(position - ((ListView) parent).getHeaderViewsCount());
				Intent intent = new Intent(MyMembershipCardListAty.this, MyMembershipCardDetailsAty.class);
				intent.putExtra("cardCode", c.cardCode);
				intent.putExtra("shopCode", c.shopCode);
				intent.putExtra("accountNo", c.accountNo);
				intent.putExtra("shopName", c.shopName);
				intent.putExtra("cardName", c.cardName);
				intent.putExtra("cardLevel", c.cardLevel);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 充值、消费、提现后余额会变，回到本页时重新加载
		getData(false);
	}

	private void getData(final boolean next) {
		// Pull-up after the last page only toasts and stops the spinner; pull-down is always
		// allowed because it resets begin.
		if (begin < 0 && next) {
			ToastUtils.show(this, "已经是最后一页了！");
			lv_cards.onRefreshComplete();
			return;
		}
		// Example: the first load sets begin to 0, and pull-ups make it 12 and then 24. Any
		// refresh sets it back to 0, which also clears a -1 end mark.
		begin = next ? begin + length : 0;
		String url = Config.subUrl + "/userVipAccountList.app?begin=" + begin + "&length=" + length;
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = getJArray(data, "dataList");
					List<Card> cards = new ArrayList<Card>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						Card c = new Card();
						c.accountNo = getValue(jo, "accountNo");
						c.cardCode = getValue(jo, "cardCode");
						c.shopCode = getValue(jo, "shopCode");
						c.shopName = getValue(jo, "shopName");
						c.cardName = getValue(jo, "cardName");
						c.cardLevel = getValue(0, jo, "cardLevel");
						c.availAmt = getValue(0d, jo, "availAmt");
						cards.add(c);
					}
					if (next) {
						adapter.addAll(cards);
					} else {
						adapter.setList(cards);
					}
					// Example: a page of 5 rows sets begin to -1, so the next pull-up is refused.
					// A last page of exactly 12 is detected only when the following request
					// returns fewer.
					if (array.length() < length) {
						begin = -1;
					}
					// Shows the empty-state text when the adapter holds no rows after this update.
					tv_nodata.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Placed in finally so the refresh indicator stops even when parsing throws.
					lv_cards.onRefreshComplete();
				}
			}

			@Override
			public void error(int what, int code, String msg) {
				super.error(what, code, msg);
				if (next) {
					// Undoes the offset step from getData, so the next pull-up asks for the same
					// page again; for example, a failed 24 goes back to 12 and is retried as 24.
					begin -= length;
				}
				lv_cards.onRefreshComplete();
			}
		});
	}
}

/*
 * Lists marketing records for one product category with pull-to-refresh paging. onCreate maps the
 * position extra to a server type and title, then loads the first page. getData(false) reloads
 * from offset 0 and replaces the rows. getData(true) requests the page after begin and appends.
 * begin is shared between the two and becomes -1 once a short page shows the end was reached.
 */
package com.galnovia.jcnsyh.trash;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.MKLoanDetailBean;
import com.galnovia.jcnsyh.trash.marketing.MarketingLoanDetailAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的营销业绩明细：按营销汇总页点中的产品（MARKETING_DETAIL_POSITION）列出营销过的客户、
 * 时间、状态、金额和奖励，行样式用 MarketingLoanDetailAdapter
 */
public class MyMarketingPerformance extends BaseActivity {

	/**
	 * Intent extra key for the category index; senders must use a position valid for TYPES.
	 */
	public static final String MARKETING_DETAIL_POSITION = "MARKETING_DETAIL_POSITION";

	/** 与营销汇总页的分类顺序一致 */
	private static final String[] TYPES = { "deposit", "loan", "money", "fund", "card",
			"insurance", "mb", "nb", "pos", "kft" };
	/**
	 * Parallel to TYPES: the title at an index names the server type at the same index.
	 */
	private static final String[] TITLES = { "存款营销", "贷款营销", "理财营销", "基金营销",
			"开卡营销", "保险营销", "手机银行营销", "网上银行营销", "POS机营销", "快付通营销" };

	private PullToRefreshListView lv;
	private TextView tv_nodata;
	private ArrayList<MKLoanDetailBean> records = new ArrayList<MKLoanDetailBean>();
	private MarketingLoanDetailAdapter adapter;
	private String type;
	/** 已请求的偏移，-1 表示最后一页已到 */
	private int begin = 0;
	/**
	 * Page size, sent as length and used to detect the last page.
	 */
	private final int length = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_marketing_performance);
		// A missing or out-of-range position falls back to 1, the loan category.
		int position = getIntent().getIntExtra(MARKETING_DETAIL_POSITION, 1);
		if (position < 0 || position >= TYPES.length) {
			position = 1;
		}
		type = TYPES[position];
		((TitleView) findViewById(R.id.title)).setName(TITLES[position]);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv = (PullToRefreshListView) findViewById(R.id.lv_performance);
		// BOTH enables pull-down to refresh and pull-up to load more.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MarketingLoanDetailAdapter(records, this);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}
		});
		getData(false);
	}

	private void getData(final boolean next) {
		// Once the end is reached, pull-up only shows the toast and stops the spinner; pull-down
		// still reloads from 0.
		if (begin < 0 && next) {
			ToastUtils.show(this, "已经是最后一页了！");
			lv.onRefreshComplete();
			return;
		}
		// With begin 0 and length 12, a pull-up requests offset 12 and a refresh requests offset
		// 0.
		final int offset = next ? begin + length : 0;
		String url = Config.subUrl + "/marketingDetailList.app?type=" + type
				+ "&begin=" + offset + "&length=" + length;
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = getJArray(data, "dataList");
					if (!next) {
						// Old rows are cleared only after a refresh succeeds, so a failed refresh
						// keeps the current list.
						records.clear();
					}
					Gson gson = new Gson();
					for (int i = 0; i < array.length(); i++) {
						records.add(gson.fromJson(array.getJSONObject(i).toString(), MKLoanDetailBean.class));
					}
					adapter.notifyDataSetChanged();
					// Records the offset just loaded. For example, a page at 12 holding 5 rows is
					// shorter than 12, so begin becomes -1 and further pull-ups are refused.
					begin = offset;
					if (array.length() < length) {
						begin = -1;
					}
					tv_nodata.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// In finally, so the spinner stops even when parsing fails.
					lv.onRefreshComplete();
				}
			}

			@Override
			public void error(int what, int code, String msg) {
				super.error(what, code, msg);
				// The error path must also stop the spinner, or the list would stay in its
				// refreshing state.
				lv.onRefreshComplete();
			}
		});
	}
}

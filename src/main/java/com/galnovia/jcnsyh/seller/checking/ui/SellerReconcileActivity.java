/*
 * Shows the seller's paged list of bills from the server, one row per bill with its trade amount,
 * settled amount, date and trade count. Tapping a row opens the bill detail if the server marked
 * it clickable; otherwise a toast asks the user to try later. The list is loaded again whenever a
 * broadcast whose action is this class name arrives, which SellerReconcileErrorDealActivity sends
 * after feedback succeeds. Views are bound, then listeners attached, then the loader is built and
 * started.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.entity.SettingItem;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerReconcileActivity extends BaseActivity implements View.OnClickListener {

	private TextView mReconciliation_history, duizhang;
	private PullToRefreshListView reconcileList;
	private ReconcileItemAdapter adapter;
	/**
	 * Created in initList; the broadcast callback calls start() on it, so initList must run before
	 * registerAction to keep it non-null when a broadcast arrives.
	 */
	private PagedListLoader pageHelper;
	private LoadFrameLayout lfl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_reconcile);
		// bindViews must come first because bindListeners attaches listeners to the views it looks
		// up.
		bindViews();
		bindListeners();
		initList();
		// 收到广播后重新加载列表
		registerAction(new Intent(SellerReconcileActivity.class.getName()), new ActionCallback() {
			@Override
			public void onAction(Intent intent) {
				// The same call initList uses for the first load, so the list is fetched again
				// with the same URL and params.
				pageHelper.start();
			}
		});
	}

	private void bindViews() {
		mReconciliation_history = (TextView) findViewById(R.id.seller_reconcile_history);

		reconcileList = (PullToRefreshListView) findViewById(R.id.seller_reconcile_lv);

		lfl = (LoadFrameLayout) findViewById(R.id.lfl);

		duizhang = (TextView) findViewById(R.id.duizhang);
		//需要对账则显示
		if("".equals(getIntent().getStringExtra("reconciliation"))){
			duizhang.setVisibility(View.VISIBLE);
		}
		
	}

	private void bindListeners() {
		mReconciliation_history.setOnClickListener(this);
		duizhang.setOnClickListener(this);
	}

	private void initList() {
		adapter = new ReconcileItemAdapter(context);
		reconcileList.setAdapter(adapter);
		// Maps each response's billList array onto SettingItem rows, reusing its fields: label for
		// trade money, category for settled money, defaultValue for date, key for bill code,
		// currentValue for trade count, enabled for the isClick flag.
		pageHelper = PagedListLoader.create(reconcileList, adapter, new PageDataSource() {
			@Override
			public List parseList(JSONObject jObj) throws JSONException {
				JSONArray array = ResponseCallback.getArray(jObj, "billList");
				List items = new ArrayList();
				for (int index = 0; index < array.length(); index++) {
					JSONObject object = array.getJSONObject(index);
					SettingItem item = new SettingItem();
					item.label = "" + FormatUtils.formatMoney(ResponseCallback.getString(object, "tradeMoney"));
					item.category = "" + FormatUtils.formatMoney(ResponseCallback.getString(object, "squareMoney"));
					// Any exception while reading billDate becomes an empty date, so one bad row
					// does not abort parsing the whole page.
					try {
						item.defaultValue = ResponseCallback.getString(object, "billDate");
					} catch (Exception e) {
						item.defaultValue = "";
					}
					item.key = ResponseCallback.getString(object, "billCode");
					// 添加交易笔数
					item.currentValue = ResponseCallback.getString(object, "tradeNum");
					// 添加是否有历史账单详情的标识
					item.enabled = ResponseCallback.getValue(0, object, "isClick") == 1;
					items.add(item);
				}
				return items;
			}
		});

		pageHelper.setLoadFrame(lfl);

		HashMap<String, String> mParams = new HashMap<String, String>();
		// Sent as the type parameter with every page request this loader makes.
		mParams.put("type", "0");

		pageHelper.setUrlAndParams(ServerUrls.OrderUrls.queryOrderDetailSubItemRequest, mParams);
		pageHelper.start();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Both views registered in bindListeners arrive here. The annual-bill button opens an H5 page
	 * and leaves intent null, so only the history button starts an activity.
	 */
	@Override
	public void onViewClicked(View v, int id) {
		Intent intent = null;
		switch (id) {
		case R.id.duizhang:
			apiClient.openUrl(ServerUrls.H5PageUrls.annualBillPage, "");
			break;
		case R.id.seller_reconcile_history:
			intent = new Intent(context, SellerReconciliationHistoryActivity.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	// 对账适配器
	private class ReconcileItemAdapter extends BaseListAdapter<SettingItem> {

		public ReconcileItemAdapter(Context context) {
			super(context, R.layout.item_seller_reconcilie);
		}

		@Override
		public void bindView(View convertView, List<SettingItem> list, final int position) {
			TextView sellmoney = (TextView) findCachedView(convertView, R.id.item_seller_reconcile_sellmoney);
			TextView receivemoney = (TextView) findCachedView(convertView, R.id.item_seller_reconcile_receivemoney);
			TextView selldate = (TextView) findCachedView(convertView, R.id.item_seller_reconcile_date);
			LinearLayout ll_total = (LinearLayout) findCachedView(convertView, R.id.ll_total);
			TextView tv_total = (TextView) findCachedView(convertView, R.id.tv_total);

			sellmoney.setText(list.get(position).label);

			receivemoney.setText(list.get(position).category);

			selldate.setText(list.get(position).defaultValue);
			// 交易总数显示
			ll_total.setVisibility(View.VISIBLE);
			tv_total.setText(list.get(position).currentValue);

			// Rebound on each bind so the listener captures this row's position; the item is read
			// through getItem when clicked.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The isClick flag parsed in parseList.
					boolean flag = ((SettingItem) getItem(position)).enabled;
					if (flag) {// true可查看详单，false提示稍后再试
						apiClient.openReconciliationDetail(((SettingItem) getItem(position)).key, 0);
					} else {
						ToastUtils.show(context, "正在计算中，请稍后再试");
					}
				}
			});
		}
	}
}

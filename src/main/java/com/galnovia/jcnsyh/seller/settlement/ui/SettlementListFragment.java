/*
 * Paged settlement list shared by both settlement screens; it chooses its request and its parser
 * by the type of the host activity. Under SellerSettlementManagementAty it requests livePushMall
 * with the host's begin and end dates and parses squareList rows. For each response it also sends
 * the host an intent with the account name and balance. Under SellerSubSettlementManagementAty it
 * requests mallToLiveOrder for the host's tradeDate and parses shopList rows. Hosts ask for a
 * reload by passing a non-empty string through ValueCallback.
 */
package com.galnovia.jcnsyh.seller.settlement.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.entity.ItemDetail;
import com.galnovia.jcnsyh.seller.settlement.adapter.SettlementFlowAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementListFragment extends BaseFragment2
	implements ValueCallback{
	private PullToRefreshListView listView;
	private LoadFrameLayout loadFrameLayout;
	
	/**
	 * Stays null when the host is neither settlement activity, and loadData then does nothing.
	 */
	private PagedListLoader loader;
	private SettlementFlowAdapter adapter;
	
	/**
	 * A non-String value throws ClassCastException. The hosts only ever send "update".
	 */
	public void onReceiveValue(Object value) {
		refresh((String)value);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.frgm_stickynavlayout_inner_listview;
	}

	public void initView() {
		listView = (PullToRefreshListView) findView(R.id.id_stickynavlayout_innerscrollview);
		loadFrameLayout = (LoadFrameLayout) findView(R.id.lfl);
		
		setupList();
	}
	
	private void setupList() {
		adapter = new SettlementFlowAdapter(context, requestHelper.shopType);
		Bundle args = getArguments();
		if (args != null) {
			// If there are arguments but no type key, type 1 is used. With no arguments at all,
			// inflateView isn't called.
			int type = args.getInt("type", 1);
			adapter.inflateView(type);
		}
		listView.setAdapter(adapter);

		if (context instanceof SellerSettlementManagementAty) {
			loader = PagedListLoader.create(listView, adapter,new PageDataSource() {

				@Override
				public List parseList(JSONObject object) throws JSONException {
					// Each parsed response also sends the header data back, using the host's class
					// name as the intent action so the host's action callback can match it.
					String squareName = ResponseCallback.getString(object, "squareName");
					double accountMoney = ResponseCallback.getValue(0d, object, "accountMoney");
					Intent intent = new Intent(SellerSettlementManagementAty.class.getCanonicalName());
					intent.putExtra("squareName", squareName);
					intent.putExtra("accountMoney", accountMoney);
					context.sendBroadcast(intent);
					
					JSONArray array = ResponseCallback.getArray(object, "squareList");
					List list = new ArrayList();
					
					for (int i=0;i<array.length();i++) {
						ItemDetail item = new ItemDetail();
						JSONObject obj = array.getJSONObject(i);
						item.value = ResponseCallback.getString(obj, "tradeMoney");
						item.extra = ResponseCallback.getString(obj, "tradeDate");
						item.type = ResponseCallback.getString(obj, "tradeNum");
						list.add(item);
					}
					return list;
				}
			});
			// The load frame and the empty layout are set before the first loadData, so the
			// initial request already has them in place.
			loader.setLoadFrame(loadFrameLayout);
			loadFrameLayout.setEmptyView(R.layout.load_empty);
			loadData();
		} else if(context instanceof SellerSubSettlementManagementAty) { 
			loader = PagedListLoader.create(listView, adapter,new PageDataSource() {

					@Override
					public List parseList(JSONObject object) throws JSONException {
						ResponseCallback.getString(object, "daySumMoney");
						JSONArray array = ResponseCallback.getArray(object, "shopList");
						List list = new ArrayList();
						
						for (int i=0;i<array.length();i++) {
							ItemDetail item = new ItemDetail();
							JSONObject obj = array.getJSONObject(i);
							// Shop rows also fill id and name, which the squareList rows leave
							// unset.
							item.id = ResponseCallback.getString(obj, "shopCode");
							item.name = ResponseCallback.getString(obj, "shopName");
							item.value = ResponseCallback.getString(obj, "dayMoney");
							item.extra = ResponseCallback.getString(obj, "dayDate");
							item.type = ResponseCallback.getString(obj, "dayNum");
							list.add(item);
						}
						return list;
					}
				});
			loader.setLoadFrame(loadFrameLayout);
			loadFrameLayout.setEmptyView(R.layout.load_empty);
			loadData();
		}
	}
	/**
	 * Reads the host's fields at call time, so a reload picks up dates changed since the last one.
	 * The begin date is sent under the key begDate.
	 */
	private void loadData() {
		if (context instanceof SellerSettlementManagementAty) {
			String beginDate = ((SellerSettlementManagementAty)context).beginDate;
			String endDate = ((SellerSettlementManagementAty)context).endDate;
			Map<String, String> params = new HashMap<String, String>();
			params.put("begDate", beginDate);
			params.put("endDate", endDate);
			loader.setUrlAndParams(ServerUrls.OrderUrls.livePushMall,params);
			loader.start();
		} else if(context instanceof SellerSubSettlementManagementAty) {
			String tradeDate = ((SellerSubSettlementManagementAty)context).tradeDate;
			Map<String, String> params = new HashMap<String, String>();
			params.put("tradeDate", tradeDate);
			loader.setUrlAndParams(ServerUrls.OrderUrls.mallToLiveOrder,params);
			loader.start();
		}
	}
	
	/**
	 * An empty string is ignored. Any other value, including null, reloads with the host's current
	 * parameters.
	 */
	public void refresh(String date) {
		if(!"".equals(date)) {
			loadData();	
		}
	}
	
}

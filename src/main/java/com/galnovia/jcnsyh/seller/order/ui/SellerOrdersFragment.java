/*
 * One page of the seller order pager: a pull-to-refresh list of orders filtered by a status code
 * chosen from the page index. initView reads the index, binds the views and configures a
 * PagedListLoader with the list URL, the status parameter and a parser. The parser turns each JSON
 * response into OrderItem rows. Configuring does not start loading; reloadIfEmpty starts the
 * loader when the adapter has no rows. The parser also stores the image server prefix that the row
 * adapter puts before each goods image path.
 */
package com.galnovia.jcnsyh.seller.order.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.entity.OrderItem;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerOrdersFragment extends BaseFragment2 {
	/**
	 * Indexed by mStatusIndex. Page 1 sends "03", page 2 sends "01", page 3 sends "09", and page 0
	 * sends an empty code. An index outside 0 to 3 throws when the parameter is built.
	 */
	private String[] orderStatus = new String[] { "", "03", "01", "09" };// 订单状态
	private PullToRefreshListView listview;
	private OrderAdapter adapter;
	/**
	 * Set from the fragment arguments in initView, so it holds the page index only once the view
	 * is set up.
	 */
	public int mStatusIndex = 0;// (订单状态)查询码下标
	private PagedListLoader loader;
	private String imgServerUrl;
	private LoadFrameLayout loadFrame;

	/**
	 * The index is kept in the arguments Bundle so a fragment recreated by the framework gets the
	 * same page back.
	 */
	public static final SellerOrdersFragment newInstance(int index) {
		SellerOrdersFragment f = new SellerOrdersFragment();
		Bundle args = new Bundle();
		args.putInt("key", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public int getLayoutId() {
		return R.layout.frgm_stickynavlayout_inner_listview;
	}

	@Override
	public void initView() {
		// Requires creation through newInstance; without arguments, getArguments returns null.
		mStatusIndex = getArguments().getInt("key");
		listview = (PullToRefreshListView) findView(R.id.id_stickynavlayout_innerscrollview);
		loadFrame = (LoadFrameLayout) findView(R.id.lfl);
		loadFrame.setEmptyView(R.layout.load_empty);
		adapter = new OrderAdapter(context);
		listview.setAdapter(adapter);
		// Only configures the loader. The first request comes from reloadIfEmpty.
		loadOrders();
	}

	private void loadOrders() {
		loader = PagedListLoader.create(listview, adapter,
				new PageDataSource() {

					@Override
					public List parseList(JSONObject dataJsonObj)
							throws JSONException {
						// Overwritten by every parsed response and read by bindView for all rows,
						// so every row uses the prefix from the latest page.
						imgServerUrl = ResponseCallback.getString(dataJsonObj, "imgServerUrl");
						JSONArray list = ResponseCallback.getArray(dataJsonObj, "orderList");
						List<OrderItem> items = new ArrayList<OrderItem>();
						for (int i = 0; i < list.length(); i++) {
							OrderItem item = new OrderItem();
							JSONObject jsonObj = list.getJSONObject(i);
							item.orderCode = ResponseCallback.getString(jsonObj, "orderCode");
							item.userName = ResponseCallback.getString(jsonObj, "userName");
							item.statusDesc = ResponseCallback.getString(jsonObj, "statusDesc");
							item.goodsName = ResponseCallback.getString(jsonObj, "goodsName");
							item.goodsImage = ResponseCallback.getString(jsonObj, "goodsImage");
							// Money values are formatted once at parse time, so binding only sets
							// ready-made strings.
							item.goodsPrice = FormatUtils
									.formatMoney(ResponseCallback.getString(jsonObj,
											"goodsPrice"));
							item.goodsNum = ResponseCallback.getString(jsonObj, "goodsNum");
							item.tradeTime = ResponseCallback.getString(jsonObj, "tradeTime");
							item.totalMoney = FormatUtils
									.formatMoney(ResponseCallback.getString(jsonObj, "totalMoney"));
							items.add(item);
						}
						return items;
					}
				});
		loader.setLoadFrame(loadFrame);
		HashMap<String, String> param = new HashMap<String, String>();
		// The status code for this page goes to the list request as the orderStatus parameter.
		param.put("orderStatus", orderStatus[mStatusIndex]);// 订单状态
		loader.setUrlAndParams(ApiConfig.OrderUrls.sellerOrderList,
				param);
	}

	/**
	 * Starts the loader only while the adapter is empty. It relies on initView having created the
	 * adapter and the loader.
	 */
	public void reloadIfEmpty() {
		if (adapter.getCount() == 0) {
			loader.start();
		}
	}

	private class OrderAdapter extends BaseListAdapter<OrderItem> {
		public OrderAdapter(Context mContext) {
			super(mContext, R.layout.seller_orders_item);
		}

		@Override
		public void bindView(View view, List<OrderItem> items, int position) {
			TextView user_name = (TextView) findCachedView(view,
					R.id.item_seller_level1_name);
			TextView order_state = (TextView) findCachedView(view,
					R.id.item_seller_level1_order_state);
			TextView tv_time = (TextView) findCachedView(view,
					R.id.item_seller_orders_tab_time);
			TextView order_count = (TextView) findCachedView(view,
					R.id.item_orderstab_level1_ordercount);
			TextView order_price = (TextView) findCachedView(view,
					R.id.item_orderstab_level1_orderprice);

			ImageView img_goods = (ImageView) findCachedView(view,
					R.id.item_orderstab_level2_img);
			TextView goods_content = (TextView) findCachedView(view,
					R.id.item_orderstab_level2_tradename);
			TextView tag_content = (TextView) findCachedView(view,
					R.id.item_orderstab_level2_tradecontent);
			TextView goods_price = (TextView) findCachedView(view,
					R.id.item_orderstab_level2_tradeprice);
			TextView goods_num = (TextView) findCachedView(view,
					R.id.item_orderstab_level2_tradecount);

			user_name.setText(getItem(position).userName);
			order_state.setText(getItem(position).statusDesc);
			tv_time.setText(getItem(position).tradeTime);
			order_count.setText(getItem(position).goodsNum);
			// The total gets a "¥" prefix here. The unit price in goodsPrice is shown as
			// formatted, with no prefix.
			order_price.setText("¥" + getItem(position).totalMoney);
			// The image URL is the server prefix from the latest response joined to the item's
			// relative image path.
			ImageUtils.displayImage(imgServerUrl
					+ getItem(position).goodsImage, img_goods);

			goods_content.setText(getItem(position).goodsName);
			goods_price.setText(getItem(position).goodsPrice);
			goods_num.setText(getItem(position).goodsNum);
		}

		@Override
		protected void onItemClick2(View view, int position) {

		}

	}

}

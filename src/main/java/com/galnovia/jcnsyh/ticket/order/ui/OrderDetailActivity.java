/*
 * Shows one order's details: it reads orderCode from the intent, sends a GET with it as a query
 * parameter and, on success, fills the shop, goods, price, quantity, phone and total fields. The
 * response also sets whether the goods block is clickable and supplies the codes kept in fields.
 * It carries an orderInfo array that parseOrderInfo turns into name-value rows for the deduction
 * list.
 */
package com.galnovia.jcnsyh.ticket.order.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 订单详情页
 * 
 */
public class OrderDetailActivity extends BaseActivity {

	private TextView shopNameText;
	private TextView goodsNameText;
	private TextView goodsInfoText;
	private TextView priceText;
	private TextView quantityText;
	private TextView phoneText;
	private TextView moneyText;// 总金额
	private LinearLayout buttonLayout;
	private RelativeLayout goodsLayout;
	private ListViewForScrollView deductionList;// 抵扣明细等
	private KeyValueAdapter adapter;
	private String shopCode = "";
	private String goodsCode = "";
	private String orderCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initViews();
		loadOrderDetail();
		initPlaceholder();
	}

	private void initPlaceholder() {

	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("订单详情");
		shopNameText = (TextView) findViewById(R.id.tv_shop_name);
		goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
		goodsInfoText = (TextView) findViewById(R.id.tv_goods_info);
		priceText = (TextView) findViewById(R.id.tv_price);
		quantityText = (TextView) findViewById(R.id.tv_quantity);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		moneyText = (TextView) findViewById(R.id.tv_money);
		buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
		deductionList = (ListViewForScrollView) findViewById(R.id.lv_deduction);
		goodsLayout = (RelativeLayout) findViewById(R.id.rl_goods);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * @描述 获取订单详情
	 */
	private void loadOrderDetail() {
		// The code read here is replaced on success by the orderCode in the response.
		orderCode = getIntent().getStringExtra("orderCode");
		HttpHelper.get(ServerUrls.GoodsUrls.queryCityCommonGoodsPageList + "?orderCode=" + orderCode, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				// The full response is logged at warning level under the tag 订单详情 before any field
				// is read.
				AppLogger.warnTagged("订单详情", json.toString());
				shopNameText.setText(getString(json, "shopName"));
				goodsNameText.setText(getString(json, "goodsName"));
				goodsInfoText.setText(getString(json, "goodsDesc"));
				priceText.setText(getString(json, "goodsPrice"));
				quantityText.setText(getString(json, "goodsNum"));
				phoneText.setText(getString(json, "shopTelephone"));
				moneyText.setText(getString(json, "tradeMoney"));
				shopCode = getString(json, "shopCode");
				goodsCode = getString(json, "goodsCode");
				orderCode = getString(json, "orderCode");
				String canLook = getString(json, "canLook");
				// Only the exact text 1 makes the goods block clickable; any other value,
				// including an empty one, turns it off.
				if (canLook.equals("1")) {
					goodsLayout.setClickable(true);
				} else {
					goodsLayout.setClickable(false);
				}

				// orderInfo arrives as a string holding a JSON array, so it is parsed a second
				// time; text that is not an array makes the constructor throw JSONException out of
				// onSuccess.
				JSONArray jsonArray = new JSONArray(getString(json, "orderInfo"));
				adapter = new KeyValueAdapter(context, parseOrderInfo(jsonArray), R.layout.finance_applayok_info_item);
				deductionList.setAdapter(adapter);
				// The button row is hidden after every successful load.
				buttonLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Turns each element into one row and appends a full-width colon to its name: an element with
	 * name Discount and value 5 becomes the pair Discount： and 5. An empty array gives an empty
	 * list.
	 */
	private List<KeyValue> parseOrderInfo(JSONArray jsonArray) throws JSONException {
		List<KeyValue> list = new ArrayList<KeyValue>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String string = ResponseCallback.getString(jsonObject, "name");
			String value = ResponseCallback.getString(jsonObject, "value");
			list.add(new KeyValue(string + "：", value));
		}
		return list;
	}

}

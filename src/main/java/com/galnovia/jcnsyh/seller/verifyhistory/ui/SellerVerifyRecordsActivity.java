/*
 * Lists ticket verification records in a paged, pull-to-refresh list filtered by date and by
 * goods. onCreate inflates the popup content, then initRecordList seeds an empty date, starts the
 * goods request, builds the loader and runs the first refresh, and initListeners finally wires the
 * date picker and the popup buttons. refreshRecords is the single entry point for reloading: it
 * rebuilds the request from dateStr and goodsCode and restarts the loader. The goods filter is a
 * lazily built drop-down PopupWindow over goodsList whose selection sets goodsCode and refreshes.
 */
package com.galnovia.jcnsyh.seller.verifyhistory.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证记录
 */
public class SellerVerifyRecordsActivity extends BaseActivity {

	private TitleView titleView; // 标题栏
	private PullToRefreshListView recordsListView; // 数据显示
	private RelativeLayout classificationLayout; // 分类的布局按钮
	private TextView classificationNameText; // 分类的标题
	private LoadFrameLayout loadFrame; // 加载框
	private TextView timeText; //时间
	private TextView quantityText; //数量
	private VerifyRecordsAdapter recordsAdapter;// 适配器
	/**
	 * Rows for the goods drop-down; entry 0 is the "all goods" item with an empty code, followed
	 * by the goods returned by the server.
	 */
	private ArrayList<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();
	private ListView goodsListView; // 显示商品列表的
	private View popupContentView; // popup中的布局
	private PopupWindow goodsPopup = null; // 下拉popupWindow
	private RelativeLayout closeButton; // 关闭按钮
	/**
	 * An empty string means no date filter, and the header then reads as the most recent records.
	 */
	private String dateStr = null; // 查询日期
	private PagedListLoader listLoader;
	/**
	 * Sent as the page of the goods request and reset to 1 on every goods selection.
	 */
	private int pageNum = 1; // 页码
	private String goodsName = ""; // 商品 name
	/**
	 * Empty string means all goods; sent with every refresh.
	 */
	private String goodsCode = ""; // 商品 code

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_verify_records);
		initViews();
		initRecordList();
		initListeners();
	}

	private void initViews() {
		// The popup content is inflated once here so its list view and close button exist before
		// initListeners attaches the click listener.
		this.popupContentView = getLayoutInflater().inflate(R.layout.pop_verify_record_goods_list, null, false);
		goodsListView = (ListView) this.popupContentView.findViewById(R.id.goods_name_lv);
		this.closeButton = (RelativeLayout) this.popupContentView.findViewById(R.id.closebutton);
		titleView = (TitleView) findViewById(R.id.tit);
		classificationNameText = (TextView) findViewById(R.id.classification_name);
		classificationLayout = (RelativeLayout) findViewById(R.id.classification);
		recordsListView = (PullToRefreshListView) findViewById(R.id.lv_verify_records);
		loadFrame = (LoadFrameLayout) findViewById(R.id.lfl);
		timeText = (TextView) findViewById(R.id.verify_text_time);
		quantityText = (TextView) findViewById(R.id.verify_text_quantity);
	}

	// 初始化监听器
	private void initListeners() {
		titleView.setDateBackListener(new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if (!"cancel".equals(value)) {
					dateStr = value;
					// An empty value clears the stored date without reloading; the next refresh
					// then queries without a date.
					if(!"".equals(value)){
						refreshRecords();
					}
				}
			}
		});
		// Both views use the activity as listener and are told apart by id in onClick.
		this.closeButton.setOnClickListener(this);
		this.classificationLayout.setOnClickListener(this);
	}

	private void initRecordList() {
		// Must be non-null before refreshRecords, which calls dateStr.length().
		if (dateStr == null) {
			dateStr = "";
		}
		// The goods request is asynchronous; goodsList is filled in its callback, independently of
		// the record list.
		loadGoodsFilter();

		recordsAdapter = new VerifyRecordsAdapter(context);
		recordsListView.setAdapter(recordsAdapter);
		
		listLoader = PagedListLoader.create(recordsListView, recordsAdapter, new PageDataSource() {
			@Override
			public List parseList(JSONObject respObj) throws JSONException {
				JSONArray array = ResponseCallback.getArray(respObj, "ticketList");
				// The day's count is shown only when a date is set; if dayCaptchaNum is missing it
				// shows 0, so 5 gives "(当天验证5张)".
				if(dateStr.length() > 0){
					int dayCaptchaNum = ResponseCallback.getValue(0, respObj, "dayCaptchaNum");
					quantityText.setText("(当天验证" + dayCaptchaNum +"张)");
				}
				
				// Server keys are renamed to the keys the adapter reads, for example captchaCode
				// becomes ticketPassword and tradeDate becomes opTime.
				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject verifyObj = array.getJSONObject(i);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("ticketPassword", ResponseCallback.getString(verifyObj, "captchaCode"));
					data.put("opTime", ResponseCallback.getString(verifyObj, "tradeDate"));
					data.put("consumeName", ResponseCallback.getString(verifyObj, "goodsName"));
					data.put("ticketMoney", ResponseCallback.getString(verifyObj, "ticketMoney"));
					dataList.add(data);
				}
				return dataList;
			}
		});
		listLoader.setLoadFrame(loadFrame);
		// With no records the loader's frame can show the shared empty layout.
		loadFrame.setEmptyView(R.layout.load_empty);
		
		refreshRecords();
	}

	// 加载下拉筛选
	private void loadGoodsFilter() {
		goodsList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageNum", "" + pageNum);
		// Integer.MAX_VALUE (2147483647) as page size asks for the whole goods list in one page.
		params.put("pageSize", Integer.MAX_VALUE + "");

		HttpHelper.get(ServerUrls.OrderUrls.changeShopOrderStatus, params, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject respObj) throws JSONException {
				JSONArray array = getArray(respObj, "goodsList");
				// Added first inside the callback so that position 0 in the popup always means
				// "all goods".
				HashMap<String, String> data0 = new HashMap<String, String>();
				data0.put("name", "全部商品");
				data0.put("code", "");
				goodsList.add(data0);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					HashMap<String, String> data = new HashMap<String, String>();
					// getString throws JSONException if goodsName is absent, while optString turns
					// a missing goodsCode into "".
					data.put("name", obj.getString("goodsName"));
					data.put("code", obj.optString("goodsCode"));
					goodsList.add(data);
				}
			}
		});
	}

	// 刷新界面
	private void refreshRecords() {
		// Without a date the time is hidden and the count label reads "recent records"; with a
		// date parseList overwrites that label with the day's count.
		if(dateStr.length() == 0){
			timeText.setVisibility(View.GONE);
			quantityText.setText("最近的验证记录");
		}else{
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(dateStr);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dateStr", dateStr);
		params.put("goodsCode", goodsCode);
		// Parameters are rebuilt on every refresh, so the current date and goods filter are always
		// sent together, empty strings included.
		listLoader.setUrlAndParams(ServerUrls.OrderUrls.queryPaymentBillRequest, params);
		listLoader.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classification:
			// The popup is built on the first tap only; later taps toggle it between shown and
			// dismissed.
			if (goodsPopup == null) {
				goodsPopup = createGoodsPopup();
			}
			if (!goodsPopup.isShowing()) {
				goodsPopup.showAsDropDown(classificationLayout);
			} else {
				goodsPopup.dismiss();
			}
			break;
		case R.id.closebutton:
			// The close button lives inside the popup content, so it can only be tapped while the
			// popup exists.
			goodsPopup.dismiss();
			break;
		default:
			break;
		}
	}

	// 创建 popupWindow
	private PopupWindow createGoodsPopup() {
		// Each row shows the "name" value of a goodsList entry in text_children.
		SimpleAdapter adapter = new SimpleAdapter(context, goodsList, R.layout.item_surrounding_chidren, new String[] { "name" }, new int[] {
				R.id.text_children });
		goodsListView.setAdapter(adapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goodsPopup.dismiss();
				pageNum = 1;

				// Position 0 sets goodsCode to "" to drop the filter; other positions take the
				// code of the chosen goods.
				if (position == 0) { // 全部商品的列表
					goodsName = (String) goodsList.get(position).get("name");
					goodsCode = "";
				} else {
					goodsName = (String) goodsList.get(position).get("name");
					goodsCode = (String) goodsList.get(position).get("code");
				}
				// The list reloads for the new goods before the label changes to the chosen name.
				refreshRecords();
				classificationNameText.setText(goodsName);
			}
		});

		this.popupContentView.setFocusable(true);
		// show and dismiss are overridden so the filter label turns mainColor while the popup is
		// open and nearby_line2 once it closes.
		final PopupWindow popup = new PopupWindow(this) {
			@Override
			public void showAsDropDown(View anchor) {
				super.showAsDropDown(anchor);
				classificationNameText.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
			}

			@Override
			public void dismiss() {
				super.dismiss();
				classificationNameText.setTextColor(ColorUtils.getColorCompat(R.color.nearby_line2));
			}
		};

		View contentView = popupContentView;
		popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup close it.
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setContentView(contentView);

		// Taps on layout1 also dismiss the popup.
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout1);
		layout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		return popup;
	}

	// 验证记录的适配器
	private class VerifyRecordsAdapter extends BaseListAdapter<HashMap<String, String>> {

		public VerifyRecordsAdapter(Context context) {
			super(context, R.layout.item_seller_verify_record);
		}

		@Override
		public void bindView(View view, List<HashMap<String, String>> items, int position) {
			TextView ticketPassword = (TextView) findCachedView(view, R.id.ticket_password);
			TextView time = (TextView) findCachedView(view, R.id.time);
			TextView good_name = (TextView) findCachedView(view, R.id.goods_name);
			TextView price = (TextView) findCachedView(view, R.id.price);

			HashMap<String, String> item = (HashMap<String, String>) getItem(position);

			ticketPassword.setText(item.get("ticketPassword"));
			time.setText(item.get("opTime"));
			good_name.setText(item.get("consumeName"));
			// Ticket money is passed through FormatUtils.formatMoney; the other three fields are
			// shown as received.
			price.setText(FormatUtils.formatMoney(item.get("ticketMoney")));
		}
	}

}

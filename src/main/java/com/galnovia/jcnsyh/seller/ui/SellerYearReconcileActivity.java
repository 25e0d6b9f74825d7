/*
 * Shows one day's reconciliation bill: a date header, a money total, a description of counts and
 * one row per business type. initData defaults the date to one day before now, shows it and loads;
 * picking a new date in the title bar stores it and loads again. loadReconcile fetches the bill
 * for dateStr, fills the summary views and passes parsed ReconcileItem rows to ReconcileAdapter.
 * dateStr is the one piece of state shared by the picker callback and the request.
 */
package com.galnovia.jcnsyh.seller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerYearReconcileActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;// 标题栏
	private LoadFrameLayout loadFrame;//加载框

	private TextView typeText;  //类型
	private TextView totalMoneyText;  //合计
	private TextView totalNumberText;  //合计笔数
	private LinearLayout listHead;  
	private ListView listView;
	private ReconcileAdapter adapter; //数据适配

	/**
	 * Query date in yyyy-MM-dd form; null only until initData first fills it.
	 */
	private String dateStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_year_reconcile);
		initViews();
		initData();
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.tit);
		loadFrame = (LoadFrameLayout) findViewById(R.id.lfl);
		loadFrame.setEmptyView(R.layout.load_empty);
		
		typeText = (TextView) findViewById(R.id.tv_type);
		totalMoneyText = (TextView) findViewById(R.id.tv_total_money);
		totalNumberText = (TextView) findViewById(R.id.tv_total_number);
		listHead = (LinearLayout) findViewById(R.id.ll_list_head);
		listView = (ListView) findViewById(R.id.lv);
	}

	private void initData() {
		adapter = new ReconcileAdapter(context);
		listView.setAdapter(adapter);
		
		if (dateStr == null) {
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int, so the
			// default date is the day before the current time.
			long now = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
			dateStr = DateUtil.format(now, "yyyy-MM-dd");
			// The header shows the same date rewritten from yyyy-MM-dd into the year/month/day
			// pattern.
			typeText.setText(DateUtil.convert(dateStr, "yyyy-MM-dd", "yyyy年MM月dd日"));
		}
		// The title bar gets the raw yyyy-MM-dd string, the same value that is sent to the server.
		titleView.setSearchText(dateStr);
		loadReconcile();

		// The picker reports "cancel" when no date was chosen; any other value becomes the new
		// query date and triggers a reload.
		titleView.setDateBackListener(new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if (!"cancel".equals(value)) {
					dateStr = value;
					typeText.setText(DateUtil.convert(dateStr, "yyyy-MM-dd", "yyyy年MM月dd日"));
					loadReconcile();
				}
			}
		});

	}

	private void loadReconcile() {
		// The date goes in as the dateStr query parameter; each call reads the field at call time,
		// so it always uses the latest picked date.
		HttpHelper.get(ServerUrls.OrderUrls.queryOrderDetailRequestV2 + "?dateStr=" + dateStr, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject respObj) throws JSONException {
				// A missing rltCode defaults to 0 and is treated the same as "bill not generated
				// yet": the count text says so and the empty view is shown.
				int rltCode = getValue(0, respObj, "rltCode");
				if (rltCode == 0) {
					totalMoneyText.setVisibility(View.GONE);
					totalNumberText.setText("当日账单尚未生成");
					loadFrame.showEmpty();
				} else {
					totalMoneyText.setVisibility(View.GONE);
					// The text is cleared before append so repeated loads do not stack totals; a
					// missing totalTradeMoney falls back to "0.00" before formatting.
					totalMoneyText.setText("");
					totalMoneyText.append(FormatUtils.formatMoney(getValue("0.00", respObj, "totalTradeMoney"))); //总额
					// Full-width semicolons in billDesc become line breaks, so a description with
					// two segments shows on two lines.
					totalNumberText.setText(getString(respObj, "billDesc").replace("；", "\n")); //笔数

					JSONArray json = getArray(respObj, "billList");
					// An empty billList shows the empty view instead of the list.
					if (json.length() == 0) {
						loadFrame.showEmpty();
					} else {
						loadFrame.showContent();
						List<ReconcileItem> items = new ArrayList<ReconcileItem>();
						
						// Each bill entry keeps its four fields as the server's strings; nothing
						// is parsed as a number here.
						for (int i = 0; i < json.length(); i++) {
							JSONObject obj = json.getJSONObject(i);
							ReconcileItem item = new ReconcileItem();
							item.bizType = getString(obj, "bizType"); //交易类型
							item.num = getString(obj, "num"); //笔数
							item.money = getString(obj, "money"); //金额
							item.serverFee = getString(obj, "serverFee"); //服务费
							items.add(item);
						}
						adapter.setItems(items);
					}
				}
			}

			@Override
			public void handleError(String rltCode, String rltMsg) {
				// The base error handling runs first, then the empty view replaces any list.
				super.handleError(rltCode, rltMsg);
				loadFrame.showEmpty();
			}
		});
	}
	
	/**
	 * Binds one ReconcileItem per row into the four text views of the row layout.
	 */
	private class ReconcileAdapter extends BaseListAdapter<ReconcileItem> {

		public ReconcileAdapter(Context context) {
			super(context, R.layout.seller_year_reconcile_item);
		}

		@Override
		public void bindView(View view, List<ReconcileItem> items, int position) {
			TextView typeText = (TextView) findCachedView(view, R.id.tv_type);
			TextView numText = (TextView) findCachedView(view, R.id.tv_num);
			TextView moneyText = (TextView) findCachedView(view, R.id.tv_money);
			TextView feeText = (TextView) findCachedView(view, R.id.tv_fee);

			typeText.setText(((ReconcileItem) getItem(position)).bizType); //交易类型
			numText.setText(((ReconcileItem) getItem(position)).num); //交易笔数
			String money = ((ReconcileItem) getItem(position)).money;
			// Sign is read from the text: "-12.00" starts with "-" and is shown in textgreen,
			// "12.00" in mainColor.
			if(money.startsWith("-")){
				moneyText.setTextColor(ColorUtils.getColorCompat(R.color.textgreen)); //交易总额
			}else{
				moneyText.setTextColor(ColorUtils.getColorCompat(R.color.mainColor)); //交易总额
			}
			moneyText.setText(money);
			feeText.setText(((ReconcileItem) getItem(position)).serverFee); //手续费
		}
	}

	/**
	 * One bill row exactly as received; all four values are displayed verbatim.
	 */
	private class ReconcileItem {
		String bizType;
		String num;
		String money;
		String serverFee;
	}

}

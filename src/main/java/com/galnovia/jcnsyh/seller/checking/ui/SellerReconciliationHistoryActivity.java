/*
 * Lists the seller's bill history for a chosen date. loadData builds the adapter and a
 * PagedListLoader against queryOrderDetailSubItemRequest with type 1 and today's date, then starts
 * it. initListeners makes the title's right button toggle a CalendarPopup, and picking a date
 * points the same loader at the new dateStr and restarts it. Each row shows two amounts, the bill
 * date and a status icon, and a tap opens SellerReconciliationDetailActivity with the bill code.
 * Parsed rows are stored in SettingItem fields reused for these meanings.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.entity.SettingItem;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerReconciliationHistoryActivity extends com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity {

    /**
     * Keeps a reference to the activity for the anonymous listeners, where this refers to the
     * listener.
     */
    private SellerReconciliationHistoryActivity activity = this;
    private PullToRefreshListView listView;
    private HistoryAdapter historyAdapter;
    private LoadFrameLayout loadFrame;
    private TitleView titleView;
    /**
     * Set when the activity object is created, so the first load always asks for that day.
     */
    private String selectedDate = DateUtil.formatNow("yyyy-MM-dd");
    private CalendarPopup dropdown;
    private PagedListLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_reconciliation_history);

        initViews();
        // loadData runs before initListeners, so loader already exists when a date can be picked.
        // The title listener uses dropdown, which is assigned later in the same method, before any
        // click can happen.
        loadData();
        initListeners();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.tit);
        listView = (PullToRefreshListView) findViewById(R.id.seller_reconcile_history_lv);
        loadFrame = (LoadFrameLayout) findViewById(R.id.lfl);
    }

    private void initListeners() {
        titleView.setListener(new TitleView.TitleListener() {

            @Override
            public void onRightClick(Context context) {
                // Each right click either shows the calendar under the title or dismisses it if it
                // is already open.
                if (!dropdown.isShowing()) {
                    dropdown.showAsDropDown(titleView);
                } else {
                    dropdown.dismiss();
                }
            }

        });

        dropdown = new CalendarPopup(activity, new OnDateSelectListener() {

            @Override
            public void onDateSelected(String date) {
                // Stores the picked date and reuses the existing loader with the same type and URL
                // as the first load, changing only dateStr.
                selectedDate = date;

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "1");
                params.put("dateStr", selectedDate);
                loader.setUrlAndParams(ServerUrls.OrderUrls.queryOrderDetailSubItemRequest, params);
                loader.start();
            }

        });
    }

    private void loadData() {

        historyAdapter = new HistoryAdapter(context);
        listView.setAdapter(historyAdapter);

        loader = PagedListLoader.create(listView, historyAdapter, new PageDataSource() {

            @Override
            public List parseList(JSONObject resultObj) throws JSONException {
                // Maps each "billList" element onto SettingItem fields. label is the formatted
                // tradeMoney, category is the formatted squareMoney, defaultValue is billDate, key
                // is billCode, currentValue is tradeNum and hint is status.
                JSONArray array = ResponseCallback.getArray(resultObj, "billList");
                List<SettingItem> itemList = new ArrayList<SettingItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    SettingItem item = new SettingItem();
                    item.label = "" + FormatUtils.formatMoney(ResponseCallback.getString(jsonObject, "tradeMoney"));
                    item.category = "" + FormatUtils.formatMoney(ResponseCallback.getString(jsonObject, "squareMoney"));
                    // Any exception while reading billDate leaves the date empty and keeps the
                    // row, instead of failing the whole page.
                    try {
                        item.defaultValue = ResponseCallback.getString(jsonObject, "billDate");
                    } catch (Exception e) {
                        item.defaultValue = "";
                    }
                    item.key = ResponseCallback.getString(jsonObject, "billCode");
                    item.currentValue = ResponseCallback.getString(jsonObject, "tradeNum");
                    // Passes "03" as the default status. The adapter treats "03" as the checked
                    // state.
                    item.hint = ResponseCallback.getValue("03", jsonObject, "status");
                    itemList.add(item);
                }
                return itemList;
            }

        });

        loader.setLoadFrame(loadFrame);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("dateStr", selectedDate);
        loader.setUrlAndParams(ServerUrls.OrderUrls.queryOrderDetailSubItemRequest, params);
        loader.start();
    }

    /**
     * Finishes the activity. It takes a View parameter so it can act as a click handler.
     */
    public void back(View v) {
        finish();
    }

    private class HistoryAdapter extends com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter<SettingItem> {

        public HistoryAdapter(Context context) {
            super(context, R.layout.item_seller_reconciliation_history);
        }

        @Override
        public void bindView(View convertView, List<SettingItem> list, final int position) {

            TextView sellMoneyView = (TextView) findCachedView(convertView, R.id.item_seller_reconcile_sellmoney);
            TextView receiveMoneyView = (TextView) findCachedView(convertView, R.id.item_seller_reconcile_receivemoney);
            TextView dateView = (TextView) findCachedView(convertView, R.id.item_seller_reconcile_date);
            ImageView ivOk = (ImageView) findCachedView(convertView, R.id.iv_ok);
            ImageView ivNotOk = (ImageView) findCachedView(convertView, R.id.iv_not_ok);

            sellMoneyView.setText(((SettingItem) getItem(position)).label);
            receiveMoneyView.setText(((SettingItem) getItem(position)).category);
            dateView.setText(((SettingItem) getItem(position)).defaultValue);
            String status = ((SettingItem) getItem(position)).hint;
            ivOk.setVisibility("03".equals(status) ? View.VISIBLE : View.GONE);
            ivNotOk.setVisibility("03".equals(status) ? View.GONE : View.VISIBLE);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends the row's bill code as "code" and the fixed type 1 to the detail
                    // screen.
                    Intent intent = new Intent(context, SellerReconciliationDetailActivity.class);
                    intent.putExtra("code", ((SettingItem) getItem(position)).key);
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                }
            });
        }
    }
}

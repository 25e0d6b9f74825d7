/*
 * Shows the trade flows of one bill in a pull-to-refresh list. loadTradeFlows takes the bill code
 * from the arguments and attaches a TradeFlowAdapter to the list. It then gives the list, the
 * adapter and a JSON parser to PagedListLoader. The loader requests queryOrderDetailNoTrueRequest
 * with billCode and fills the adapter with each parsed page. TradeFlowItem holds already formatted
 * strings, so the adapter only copies text into views.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReconcileTradeFragment extends BaseFragment2 {

    private PullToRefreshListView listView;
    private BaseListAdapter<TradeFlowItem> tradeFlowAdapter;
    private LoadFrameLayout loadFrame;
    private PagedListLoader loader;

    /** 账单编号 */
    private String billCode;

    @Override
    public int getLayoutId() {
        return R.layout.tab_seller_reconciliation_bc;
    }

    @Override
    public void initView() {
        bindViews();

        // Needs bindViews first, because the loader is created around the bound list view and load
        // frame.
        loadTradeFlows();
    }

    private void bindViews() {
        listView = (PullToRefreshListView) findView(R.id.tab_seller_reconciliation_bc_lv);
        loadFrame = (LoadFrameLayout) findView(R.id.lfl);
    }

    private void loadTradeFlows() {
        // Reads the key "code". SellerReconcileBillFragment sends the same key when it opens the
        // error screen.
        billCode = getArguments().getString("code");
        tradeFlowAdapter = new TradeFlowAdapter(context);
        listView.setAdapter(tradeFlowAdapter);

        // Setup happens in a fixed order: the adapter is set on the list, the loader is created,
        // the load frame is attached, the URL and params are set, and only then is start called.
        loader = PagedListLoader.create(listView, tradeFlowAdapter, new PageDataSource() {

            @Override
            public List parseList(JSONObject resultObj) throws JSONException {
                JSONArray array = ResponseCallback.getArray(resultObj, "tradeFlowList");
                List<TradeFlowItem> itemList = new ArrayList<TradeFlowItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    String tradeDesc = ResponseCallback.getString(jsonObject, "tradeDesc");
                    String tradeDate = ResponseCallback.getString(jsonObject, "tradeDate");
                    // Passes 0.0 as the default for "tradeMoney", so the amount is always a number
                    // before it is formatted.
                    double tradeMoney = ResponseCallback.getValue(Double.valueOf(0.0), jsonObject, "tradeMoney")
                            .doubleValue();

                    TradeFlowItem item = new TradeFlowItem();
                    item.desc = tradeDesc;
                    item.date = tradeDate;
                    // Formats the amount once, while parsing. The leading "" + turns whatever
                    // formatMoney returns into the String that the row shows.
                    item.money = "" + FormatUtils.formatMoney(Double.valueOf(tradeMoney));
                    itemList.add(item);
                }
                return itemList;
            }

        });

        loader.setLoadFrame(loadFrame);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("billCode", billCode);
        loader.setUrlAndParams(ServerUrls.OrderUrls.queryOrderDetailNoTrueRequest, params);
        loader.start();
    }

    /**
     * 交易流水项
     */
    private class TradeFlowItem {
        /**
         * desc goes to tv_name, date to tv_time and the formatted money to tv_money in each row.
         */
        String desc;
        String date;
        String money;
    }

    /**
     * 自定义TradeFlowAdapter
     */
    public class TradeFlowAdapter extends BaseListAdapter<TradeFlowItem> {

        public TradeFlowAdapter(Context context) {
            // Every row is inflated from item_seller_bill_detail_list1.
            super(context, R.layout.item_seller_bill_detail_list1);
        }

        @Override
        public void bindView(View convertView, List<TradeFlowItem> list, int position) {
            TextView nameView = (TextView) findCachedView(convertView, R.id.tv_name);
            TextView timeView = (TextView) findCachedView(convertView, R.id.tv_time);
            TextView moneyView = (TextView) findCachedView(convertView, R.id.tv_money);

            nameView.setText(((TradeFlowItem) getItem(position)).desc);
            timeView.setText(((TradeFlowItem) getItem(position)).date);
            moneyView.setText(((TradeFlowItem) getItem(position)).money);
        }
    }
}
